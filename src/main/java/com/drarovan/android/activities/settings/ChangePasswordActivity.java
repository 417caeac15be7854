/*
 * Lets the user change their password. Three text fields collect the old, new and confirmed
 * password. Tapping save runs validateInputs, then submitPasswordChange sends the trimmed old and
 * new values through SettingsDataManager. The reply arrives in changeCallback, which either clears
 * the old-password field for another try or shows the server message and closes the screen. Views
 * must be bound in onCreate before listeners are attached, because the listeners read the field
 * references that bindViews assigns.
 */
package com.drarovan.android.activities.settings;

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
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.SettingsDataManager;
import com.drarovan.android.model.apiresponse.base.BaseDataResponse;
import com.drarovan.android.utilities.InputValidator;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

/**
 * Change Password Activity
 */
public class ChangePasswordActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private TextView saveButton;

    // Click listener for save button
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == saveButton) {
                // Validate input and submit
                if (validateInputs()) {
                    submitPasswordChange();
                }
            }
        }
    };

    // Text watcher to track changes
    private TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSaveButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // API callback for password change
    private ApiCallback<BaseDataResponse> changeCallback = new ApiCallback<BaseDataResponse>() {
        @Override
        public void onSuccess(BaseDataResponse response) {
            if (response != null && ErrorHandler.getInstance().handleError(ChangePasswordActivity.this, response)) {
                // A 404 keeps the screen open and clears only the old-password field, leaving the
                // new and confirmed values for a retry; any other accepted response shows the
                // server message and finishes the activity.
                if (response.getErrorCode() == 404) {
                    ToastHelper.getInstance().showToast(ChangePasswordActivity.this, response.getErrorMsg());
                    oldPasswordField.setText("");
                } else {
                    ToastHelper.getInstance().showMessage(ChangePasswordActivity.this, response.getData().getMessage());
                    finish();
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(BaseDataResponse response) {
            // A toast appears only when ErrorHandler's network check returns true; otherwise the
            // failure shows no message here.
            if (response != null && ErrorHandler.getInstance().handleNetworkError(ChangePasswordActivity.this, response)) {
                ToastHelper.getInstance().showToast(ChangePasswordActivity.this, response.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };
    
    /**
     * Styles the toolbar as a white bar with the change-password title and a left arrow that hides
     * the keyboard and closes the screen.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView ivNav = (ImageView) toolbar.findViewById(R.id.ivNavigation);

        tvTitle.setText(R.string.label_settings_change_password);
        toolbar.setContentInsetStartWithNavigation(0);
        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        ivNav.setImageResource(R.drawable.ic_left);

        ivNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(ChangePasswordActivity.this);
                ChangePasswordActivity.this.finish();
            }
        });
    }
    

    
    private void bindViews() {
        TextView tvTemp = (TextView) findViewById(R.id.tv_temp);
        oldPasswordField = (EditText) findViewById(R.id.edt_old_password);
        newPasswordField = (EditText) findViewById(R.id.edt_new_password);
        confirmPasswordField = (EditText) findViewById(R.id.edt_confirm_password);
        saveButton = (TextView) findViewById(R.id.tv_save);

        // Gives the three fields the typeface of the tv_temp view so they render in the same font.
        oldPasswordField.setTypeface(tvTemp.getTypeface());
        confirmPasswordField.setTypeface(tvTemp.getTypeface());
        newPasswordField.setTypeface(tvTemp.getTypeface());

        oldPasswordField.addTextChangedListener(passwordTextWatcher);
        confirmPasswordField.addTextChangedListener(passwordTextWatcher);
        newPasswordField.addTextChangedListener(passwordTextWatcher);
    }
    
    private void setupListeners() {
        saveButton.setOnClickListener(saveClickListener);
    }
    
    // The length check has no effect; the save button stays enabled
    private void updateSaveButtonState() {
        if (oldPasswordField.getText().toString().trim().length() >= 8
                && newPasswordField.getText().toString().trim().length() >= 8) {
            confirmPasswordField.getText().toString().trim().length();
        }
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure, each reporting through a toast or
     * the mismatch label: old non-empty, new non-empty, new accepted by InputValidator, confirm
     * non-empty, confirm accepted, then confirm equal to new. Every value is trimmed first, so "
     * Secret123" and "Secret123" count as equal.
     */
    private boolean validateInputs() {
        if (oldPasswordField.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showToast(this,
                    getResources().getString(R.string.validation_setting_enter_password));
            return false;
        }

        if (newPasswordField.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showToast(this,
                    getResources().getString(R.string.validation_setting_enter_password));
            return false;
        }

        if (!InputValidator.getInstance().isValidPassword(newPasswordField.getText().toString().trim())) {
            // A rejected new password clears both the new and confirm fields, so the user
            // re-enters the pair together.
            newPasswordField.setText("");
            confirmPasswordField.setText("");
            ToastHelper.getInstance().showToast(this,
                    getResources().getString(R.string.validation_settings_password_length));
            return false;
        }

        if (confirmPasswordField.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showToast(this,
                    getResources().getString(R.string.validation_setting_enter_password));
            return false;
        }

        if (!InputValidator.getInstance().isValidPassword(confirmPasswordField.getText().toString().trim())) {
            newPasswordField.setText("");
            confirmPasswordField.setText("");
            ToastHelper.getInstance().showToast(this,
                    getResources().getString(R.string.validation_settings_password_length));
            return false;
        }

        // Example: new "Secret123" and confirm "Secret124" pass every earlier check and fail here.
        // Only the confirm field is cleared, and the mismatch label and its heading, recoloured
        // with missed_call_text, stay that way until the next submit.
        if (!confirmPasswordField.getText().toString().trim().equals(newPasswordField.getText().toString().trim())) {
            confirmPasswordField.setText("");
            findViewById(R.id.tv_mismatch).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_confirm_password))
                    .setTextColor(ContextCompat.getColor(this, R.color.missed_call_text));
            return false;
        }

        return true;
    }
    
    private void submitPasswordChange() {
        // Resets the mismatch label and heading colour that an earlier failed attempt may have
        // set, before the progress dialog appears.
        findViewById(R.id.tv_mismatch).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_confirm_password))
                .setTextColor(ContextCompat.getColor(this, R.color.cloud_tool_bar));
        ProgressDialogManager.getInstance().showProgressForActivity(ChangePasswordActivity.this, R.string.message_loading);
        // Values are trimmed the same way as in validateInputs, so what was checked is what gets
        // sent.
        SettingsDataManager.getInstance(this).changePassword(
                oldPasswordField.getText().toString().trim(),
                newPasswordField.getText().toString().trim(),
                changeCallback);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and bindViews look up views, and bindViews
        // must run before setupListeners, which reads saveButton.
        setContentView(R.layout.activity_change_password);
        
        // Initialize UI
        setupToolbar();
        bindViews();
        setupListeners();
    }
}
