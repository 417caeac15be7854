/*
 * Lets the user edit a first and last name received as intent extras and returns them as an
 * activity result. onCreate stores the originals, binds the two fields and the save button,
 * attaches a watcher to each field and only then fills them, so the initial fill already runs
 * updateSaveState. updateSaveState enables save once either trimmed name differs from its
 * original, and save checks both names before returning result code 43 with the trimmed values.
 */
package com.drarovan.android.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.utilities.InputValidator;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ToastHelper;

public class GeneralNameActivity extends BaseActivity {

    private EditText firstNameField;
    private EditText lastNameField;
    private TextView saveButton;
    private Toolbar toolbar;
    private Context context;
    /**
     * Names as received, compared with the trimmed field text on each edit; set to empty when
     * there are no extras.
     */
    String originalFirstName;
    String originalLastName;


    /**
     * Runs save only for clicks on the save button itself.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == saveButton)
                save();

        }
    };


    /**
     * Empty values leave the field untouched, and non-empty ones are set with the cursor moved to
     * the end. Because setListeners has already run, each setText here triggers updateSaveState,
     * which disables save while the text equals the original.
     */
    private void populateFields(String firstName, String lastName) {
        if (firstName.length() > 0) {
            firstNameField.setText(firstName);
            firstNameField.setSelection(firstName.length());
        }
        if (lastName != null && lastName.length() > 0) {
            lastNameField.setText(lastName);
            lastNameField.setSelection(lastName.length());
        }
    }

    /**
     * The toolbar's back icon hides the keyboard and finishes without a result.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        TextView textTitle = toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView imgNavRight = toolbar.findViewById(R.id.ivNavigation);
        textTitle.setText(R.string.label_name_low);
        toolbar.setContentInsetStartWithNavigation(0);
        textTitle.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        imgNavRight.setImageResource(R.drawable.ic_left);
        imgNavRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(GeneralNameActivity.this);
                finish();
            }
        });
    }

    private void bindViews() {
        firstNameField = findViewById(R.id.edt_first_name);
        lastNameField = findViewById(R.id.edt_last_name);
        saveButton = findViewById(R.id.tv_save);
    }

    /**
     * Each name field gets its own watcher calling updateSaveState, so editing either name
     * re-evaluates the button.
     */
    private void setListeners() {
        saveButton.setOnClickListener(saveClickListener);

        firstNameField.addTextChangedListener(new TextWatcher() {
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
        });
        lastNameField.addTextChangedListener(new TextWatcher() {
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
        });
    }

    /**
     * The final enabled state comes from the comparison below: save is disabled only while both
     * trimmed names equal their originals. Example: with originals Ann and Lee, changing the last
     * name to Li enables save, and changing it back to Lee disables it again.
     */
    private void updateSaveState() {

        if (firstNameField.getText().toString().trim().equals("")
                || lastNameField.getText().toString().trim().equals("")) {
            saveButton.setEnabled(false);
        }

        if (originalFirstName.equals(firstNameField.getText().toString().trim())
                && originalLastName.equals(lastNameField.getText().toString().trim())) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    /**
     * Both trimmed names must be non-empty and both untrimmed names must pass isValidName;
     * otherwise a toast is shown and the screen stays open. On success, result code 43 carries the
     * trimmed names.
     */
    private void save() {
        if ((firstNameField.getText().toString().trim().length() > 0 &&
                lastNameField.getText().toString().trim().length() > 0 &&
                InputValidator.getInstance().isValidName(lastNameField.getText().toString()) && InputValidator.getInstance().isValidName(firstNameField.getText().toString()))) {
            Intent intent = new Intent();
            intent.putExtra("first_name", firstNameField.getText().toString().trim());
            intent.putExtra("last_name", lastNameField.getText().toString().trim());
            setResult(43, intent);
            finish();
        } else {
            ToastHelper.getInstance().showToast(context, R.string.validation_setting_name);
        }
    }

    /**
     * Back hides the keyboard and closes without a result.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(GeneralNameActivity.this);
        finish();
    }

    /**
     * The layout is set before the toolbar and fields are looked up, and populateFields runs last
     * so the fields it fills are already bound and watched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_general_name);
        context = this;
        initToolbar();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            originalFirstName = bundle.getString("first_name");
            originalLastName = bundle.getString("last_name");
        } else {
            originalFirstName = "";
            originalLastName = "";
        }
        bindViews();
        setListeners();
        populateFields(originalFirstName, originalLastName);
    }
}
