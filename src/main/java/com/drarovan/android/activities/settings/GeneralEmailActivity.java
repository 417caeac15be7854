/*
 * Lets the user edit one primary and up to two secondary email addresses received through the
 * launching intent's extras, and returns them as an activity result. onCreate reads the originals,
 * binds the views and builds one editable row per secondary address, or one blank row, inside
 * secondaryContainer, collecting those rows in secondaryFields. Every text change runs
 * updateSaveState, which compares the trimmed field contents with the originals to enable or
 * disable the save button. save validates the addresses and on success returns result code 44 with
 * the primary string and the list of non-blank secondaries before finishing.
 */
package com.drarovan.android.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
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
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.InputValidator;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import java.util.ArrayList;

public class GeneralEmailActivity extends BaseActivity {

    private LinearLayout secondaryContainer;
    private EditText primaryEmailField;
    private Toolbar toolbar;
    private Context context;
    private TextView saveButton;
    /**
     * Primary address as received, compared against the trimmed field text in updateSaveState; set
     * to empty when the intent carries no extras.
     */
    String originalPrimaryEmail;
    /**
     * Secondary row fields in display order; populateFields leaves one or two entries here, so
     * updateSaveState can always read index 0.
     */
    private ArrayList<EditText> secondaryFields;
    /**
     * Secondary addresses as received; stays null when there are no extras or no such list, which
     * selects the second branch of updateSaveState.
     */
    ArrayList<String> originalSecondaryEmails = null;


    /**
     * Runs save only when the clicked view is the save button itself.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == saveButton)
                save();

        }
    };

    /**
     * One watcher instance is shared by the primary field and every secondary row, so a change in
     * any of them recomputes the save state.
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
     * When the response is non-null and ErrorHandler.handleError returns true, returns result code
     * 44 carrying both the email and the phone contact data from the response and finishes; the
     * progress dialog is hidden in every case.
     */
    private ApiCallback<MyProfileResponse> profileCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onSuccess(MyProfileResponse response) {
            if (response != null && ErrorHandler.getInstance().handleError(GeneralEmailActivity.this, response)) {
                Intent intent = new Intent();
                intent.putExtra("primary_email", response.getData().getContactInfo().getPrimaryEmail());
                intent.putStringArrayListExtra("secondary_email",
                        response.getData().getContactInfo().getSecondaryEmails());
                intent.putExtra("primary_phone", response.getData().getContactInfo().getPrimaryPhoneNumber());
                intent.putStringArrayListExtra("secondary_phone",
                        response.getData().getContactInfo().getSecondaryPhoneNumbers());
                setResult(44, intent);
                finish();
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        // Shows the response's error message only when handleNetworkError returns true, then hides
        // progress and closes the screen whether or not a message was shown.
        @Override
        public void onFailure(MyProfileResponse response) {
            if (response != null && ErrorHandler.getInstance().handleNetworkError(GeneralEmailActivity.this, response)) {
                ToastHelper.getInstance().showToast(GeneralEmailActivity.this, response.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
            finish();
        }
    };


    private void populateFields(String primaryEmail, ArrayList<String> secondaryEmails) {

        //Primary Email
        primaryEmailField.setText(primaryEmail);

        // Recreated on each call; updateSaveState and save both read this list.
        secondaryFields = new ArrayList<>();

        if (secondaryEmails != null && secondaryEmails.size() > 0) {
            for (int i = 0; i < secondaryEmails.size(); i++) {
                View view = createSecondaryField();
                EditText editEmail = view.findViewById(R.id.edt);
                editEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                editEmail.setText(secondaryEmails.get(i));
                // Puts the cursor after the existing text.
                editEmail.setSelection(secondaryEmails.get(i).length());
                secondaryContainer.addView(view);
                secondaryFields.add(editEmail);
                // Attached only after the row is in secondaryFields, so updateSaveState never runs
                // against an empty list.
                editEmail.addTextChangedListener(textWatcher);
                primaryEmailField.addTextChangedListener(textWatcher);
                if (i == 1)
                    break;
            }
        } else {
            // With no original secondaries, one blank row is offered so a secondary address can be
            // added.
            View view = createSecondaryField();
            EditText editEmail = view.findViewById(R.id.edt);
            editEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            secondaryFields.add(editEmail);
            secondaryContainer.addView(view);

            editEmail.addTextChangedListener(textWatcher);
            primaryEmailField.addTextChangedListener(textWatcher);
        }
    }

    /**
     * The toolbar's navigation icon hides the keyboard and finishes without setting a result, as
     * onBackPressed does.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        TextView textTitle = toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView imgNavRight = toolbar.findViewById(R.id.ivNavigation);
        textTitle.setText(R.string.label_email_low);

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

    private void bindViews() {
        primaryEmailField = findViewById(R.id.tv_primary_email_value);
        saveButton = findViewById(R.id.tv_save);
        secondaryContainer = findViewById(R.id.ll_secondary_email);
    }

    private void setListeners() {
        saveButton.setOnClickListener(saveClickListener);
    }


    /**
     * Both secondary fields are compared. The primary-empty check is overwritten by the
     * comparison that follows, so an empty primary that differs from the original still enables
     * save.
     */
    private void updateSaveState() {

        EditText newEmail = secondaryFields.get(0);

        if (originalSecondaryEmails != null && !originalSecondaryEmails.isEmpty()) {
            String secondaryEmail = originalSecondaryEmails.get(0);
            if (primaryEmailField.getText().toString().trim().equals("")) {
                saveButton.setEnabled(false);
            }

            // A second row exists only when at least two originals were received, so get(1) is
            // within range here.
            if (originalPrimaryEmail.equals(primaryEmailField.getText().toString().trim())
                    && secondaryEmail.equals(newEmail.getText().toString().trim())
                    && (secondaryFields.size() < 2 || originalSecondaryEmails.get(1)
                    .equals(secondaryFields.get(1).getText().toString().trim()))) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        } else {
            // With no original secondaries, save stays disabled only while the primary equals its
            // original and the single row is blank.
            if (primaryEmailField.getText().toString().trim().equals("")) {
                saveButton.setEnabled(false);
            }

            if (originalPrimaryEmail.equals(primaryEmailField.getText().toString().trim())
                    && newEmail.getText().toString().trim().equals("")) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        }

    }

    /**
     * Inflates one row without a parent, so the row's root layout attributes are not applied and
     * addView gives it default parameters; context must already be set.
     */
    private View createSecondaryField() {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.view_settings_edittext, null);
    }

    private void save() {

        // The trimmed primary must pass isValidEmail; a failure stops here with a toast and leaves
        // the screen open.
        if (!InputValidator.getInstance().isValidEmail(primaryEmailField.getText().toString().trim())) {
            ToastHelper.getInstance().showToast(context, "Enter a valid Primary Email!");
            return;
        }

        ArrayList<String> listSecondaryEmails = new ArrayList<>();

        for (EditText editText : secondaryFields) {
            if (editText.getText().toString().trim().length() > 0) {
                if (InputValidator.getInstance().isValidEmail(editText.getText().toString().trim())) {
                    listSecondaryEmails.add(editText.getText().toString().trim());
                } else {
                    ToastHelper.getInstance().showToast(context, R.string.validation_setting_secondary_email);
                    return;
                }
            }
        }


        Intent intent = new Intent();
        intent.putExtra("primary_email", primaryEmailField.getText().toString().
                trim());
        intent.putStringArrayListExtra("secondary_email", listSecondaryEmails);
        // This result carries only the email keys, unlike the one built in profileCallback.
        setResult(44, intent);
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
     * setContentView must precede every lookup, context must be set before createSecondaryField
     * inflates rows, and bindViews must run before populateFields uses the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_general_email);
        context = this;
        initToolbar();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            originalPrimaryEmail = bundle.getString("primary_email");
            originalSecondaryEmails = bundle.getStringArrayList("secondary_email");
        } else {
            // originalSecondaryEmails stays null here, which gives one blank secondary row.
            originalPrimaryEmail = "";
        }

        bindViews();
        setListeners();
        populateFields(originalPrimaryEmail, originalSecondaryEmails);
    }
}
