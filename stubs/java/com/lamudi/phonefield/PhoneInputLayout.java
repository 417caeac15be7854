// Stand-in for lamudi phone-field's PhoneInputLayout (not served here): only the members this app calls.
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class PhoneInputLayout extends LinearLayout {
    private final Spinner spinner;
    private final EditText editText;

    public PhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        spinner = new Spinner(context);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public EditText getEditText() {
        return editText;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    /** selects the country with this ISO code in the spinner */
    public void setDefaultCountry(String code) {
        // The library fills the spinner with countries itself; here it stays empty until an
        // adapter is set, and setDefaultCountry does nothing before that.
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (code.equalsIgnoreCase(((Country) adapter.getItem(i)).getCode())) {
                spinner.setSelection(i);
                return;
            }
        }
    }
}
