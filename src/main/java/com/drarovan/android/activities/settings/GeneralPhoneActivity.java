/*
 * Lets the user edit a primary phone number and up to two secondary numbers received as intent
 * extras, and returns them as an activity result. bindViews builds the primary field from the same
 * row layout used for the secondary rows and places it in its own container; populateFields then
 * fills it and adds one row per secondary number, at most two, or one blank row. A shared watcher
 * reruns updateSaveState on every change, comparing trimmed contents with the originals. save
 * validates non-empty entries with isValidPhone and returns result code 45 with the primary string
 * and the non-blank secondaries.
 */
package com.drarovan.android.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.utilities.InputValidator;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ToastHelper;

import java.util.ArrayList;

public class GeneralPhoneActivity extends BaseActivity {

    /**
     * primaryContainer holds the single primary row, and secondaryContainer holds the secondary
     * rows.
     */
    private LinearLayout secondaryContainer, primaryContainer;
    private EditText primaryPhoneField;
    private Toolbar toolbar;
    private Context context;
    private TextView saveButton;
    /**
     * Secondary row fields in display order; populateFields leaves one or two, so index 0 is
     * always present.
     */
    private ArrayList<EditText> secondaryFields;
    /**
     * Null when extras or the list are absent, which selects the second branch of updateSaveState.
     */
    ArrayList<String> originalSecondaryPhones;
    /**
     * Primary number as received, compared with the trimmed field text in updateSaveState.
     */
    String originalPrimaryPhone = "";


    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == saveButton)
                save();

        }
    };

    /**
     * Shared by the primary field and every secondary row, so any edit recomputes the save state.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSaveState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Each field gets the watcher only after its text is set, so the initial fill does not run
     * updateSaveState. Example: three stored secondaries produce two rows because the loop breaks
     * after index 1, and the third is absent from a later save result.
     */
    private void populateFields(String primaryPhone, ArrayList<String> secondaryPhones) {

        //Primary Phone
        if (primaryPhone != null && primaryPhone.length() > 0) {
            primaryPhoneField.setText(primaryPhone);
        }

        // The primary field is explicitly enabled for editing.
        primaryPhoneField.setEnabled(true);

        secondaryFields = new ArrayList<>();

        if (secondaryPhones != null && secondaryPhones.size() > 0) {
            for (int i = 0; i < secondaryPhones.size(); i++) {
                View view = createSecondaryField();
                EditText editPhoneNumber = view.findViewById(R.id.edt);
                editPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
                // Caps each secondary number at 15 characters; setFilters replaces any filters the
                // row layout declared.
                editPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                editPhoneNumber.setText(secondaryPhones.get(i));
                editPhoneNumber.setSelection(secondaryPhones.get(i).length());
                secondaryContainer.addView(view);
                secondaryFields.add(editPhoneNumber);
                primaryPhoneField.addTextChangedListener(textWatcher);
                editPhoneNumber.addTextChangedListener(textWatcher);
                if (i == 1)
                    break;
            }
        } else {
            // With no original secondaries, one blank phone row is offered.
            View view = createSecondaryField();
            EditText editPhoneNumber = view.findViewById(R.id.edt);
            editPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
            editPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            secondaryFields.add(editPhoneNumber);
            secondaryContainer.addView(view);
            primaryPhoneField.addTextChangedListener(textWatcher);
            editPhoneNumber.addTextChangedListener(textWatcher);
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        TextView textTitle = toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView imgNavRight = toolbar.findViewById(R.id.ivNavigation);
        textTitle.setText(R.string.label_phone_low);
        toolbar.setContentInsetStartWithNavigation(0);
        textTitle.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        imgNavRight.setImageResource(R.drawable.ic_left);
        imgNavRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(context);
                finish();
            }
        });
    }


    /**
     * primaryPhoneField is inflated from the row layout with its divider hidden and added to
     * primaryContainer. This must run after context is set, since createSecondaryField uses it,
     * and before populateFields, which fills the field.
     */
    private void bindViews() {

        primaryContainer = findViewById(R.id.ll_primary_phone);
        saveButton = findViewById(R.id.tv_save);
        secondaryContainer = findViewById(R.id.ll_secondary_phone);

        View view = createSecondaryField();
        primaryPhoneField = view.findViewById(R.id.edt);
        primaryPhoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        primaryPhoneField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        view.findViewById(R.id.divider).setVisibility(View.GONE);
        primaryContainer.addView(view);
    }

    private void setListeners() {
        saveButton.setOnClickListener(saveClickListener);
    }

    /**
     * With original secondaries, save is disabled only when the primary, the first row and, if
     * present, the second row all equal their originals after trimming. A second row exists only
     * when at least two originals were received, so get(1) is in range.
     */
    private void updateSaveState() {

        EditText newPhoneNumber = secondaryFields.get(0);

        if (originalSecondaryPhones != null && !originalSecondaryPhones.isEmpty()) {
            String secondaryPhone = originalSecondaryPhones.get(0);
            if (primaryPhoneField.getText().toString().trim().equals("")) {
                saveButton.setEnabled(false);
            }

            if (originalPrimaryPhone.equals(primaryPhoneField.getText().toString().trim())
                    && secondaryPhone.equals(newPhoneNumber.getText().toString().trim())
                    && (secondaryFields.size() < 2 || originalSecondaryPhones.get(1)
                    .equals(secondaryFields.get(1).getText().toString().trim()))) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        } else {
            if (primaryPhoneField.getText().toString().trim().equals("")) {
                saveButton.setEnabled(false);
            }

            // Example: with no original secondaries and the primary unchanged, typing 7 into the
            // row enables save, and clearing the row disables it again.
            if (originalPrimaryPhone.equals(primaryPhoneField.getText().toString().trim())
                    && newPhoneNumber.getText().toString().trim().equals("")) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        }


    }

    /**
     * Inflates one phone row without a parent; it is used for both the primary and the secondary
     * rows.
     */
    private View createSecondaryField() {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.view_settings_edittext, null);
    }

    private void save() {

        // An empty primary field skips validation and is returned as an empty string; a non-empty
        // value must pass isValidPhone after trimming.
        if (!primaryPhoneField.getText().toString().isEmpty() &&
                !InputValidator.getInstance().isValidPhone(primaryPhoneField.getText().toString().
                        trim())) {
            ToastHelper.getInstance().showToast(context, R.string.validation_setting_primary_phone);
            return;
        }

        // Blank rows are skipped and the first invalid non-blank row aborts with a toast. Example:
        // rows 111 and blank give [111].
        ArrayList<String> listSecondaryEmails = new ArrayList<>();

        for (EditText editText : secondaryFields) {
            if (editText.getText().toString().trim().length() > 0) {
                if (InputValidator.getInstance().isValidPhone(editText.getText().toString().trim())) {
                    listSecondaryEmails.add(editText.getText().toString().trim());
                } else {
                    ToastHelper.getInstance().showToast(context,
                            R.string.validation_setting_secondary_phone);
                    return;
                }
            }
        }


        Intent intent = new Intent();
        intent.putExtra("primary_phone", primaryPhoneField.getText().
                toString().trim());
        intent.putStringArrayListExtra("secondary_phone", listSecondaryEmails);
        // Result code 45 carries only the phone keys.
        setResult(45, intent);
        finish();

    }

    /**
     * Back hides the keyboard and closes without a result.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(context);
        finish();
    }

    /**
     * setContentView precedes every lookup, context is set before bindViews inflates rows, and
     * populateFields runs last because it needs primaryPhoneField and secondaryContainer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_general_phonenum);
        context = this;
        initToolbar();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            originalPrimaryPhone = bundle.getString("primary_phone");
            originalSecondaryPhones = bundle.
                    getStringArrayList("secondary_phone");
        } else {
            originalPrimaryPhone = "";
        }

        bindViews();
        setListeners();
        populateFields(originalPrimaryPhone, originalSecondaryPhones);
    }

}
