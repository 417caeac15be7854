/*
 * Lets a user set a new password with a reset token taken from the starting intent. On creation
 * the token is first checked with the server, and depending on the reply the screen either stays
 * open for input or goes to the login screen. Two fields are checked as the user types, showing
 * inline errors and enabling save only when the new password passes both format checks and the
 * confirmation matches. Saving sends the token and the trimmed password, and the back arrow, back
 * key, success and several error paths all end in navigateToLogin, which starts the login screen
 * and finishes this one.
 */
package com.drarovan.android.activities.auth;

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
import com.drarovan.android.model.apiresponse.base.BaseDataResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.AuthService;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.InputValidator;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.NetworkUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private TextView saveButton;

    /**
     * Read from the "TOKEN_RESET_PASS" extra with "" as default, and sent with both the token
     * check and the reset request.
     */
    private String resetToken;

    // 8 to 20 characters with at least one lowercase letter and one digit
    private boolean isPasswordFormatValid(String password) {
        // The two lookaheads need at least one a-z letter and one digit anywhere, and matches()
        // needs the whole string to be 8 to 20 characters: "abcdefg1" passes, "ABCDEFG1" fails for
        // lack of a lowercase letter, "abc1" fails on length.
        Pattern pattern = Pattern.compile("((?=.*[a-z])(?=.*\\d).{8,20})");
        Matcher mather = pattern.matcher(password);
        return mather.matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        resetToken = getIntent().getExtras().getString("TOKEN_RESET_PASS", "");
        setupToolbar();
        bindViews();
        setupListeners();
        // The check runs last, after the views and listeners are set up, with a progress dialog
        // shown until a callback hides it.
        validateToken(resetToken);
    }

    private ApiCallback<BaseDataResponse> tokenCallback = new ApiCallback<BaseDataResponse>() {
        @Override
        public void onSuccess(BaseDataResponse baseDataResponse) {
            handleSuccess(baseDataResponse);
        }

        @Override
        public void onFailure(BaseDataResponse baseDataResponse) {
            handleFailure(baseDataResponse);
        }

        // Progress is hidden first in every case. If handleError returns true, the screen goes to
        // login only when the data status is false; if it returns false, only for error code 422;
        // a null response leaves the screen as it is.
        public void handleSuccess(BaseDataResponse response) {
            ProgressDialogManager.getInstance().hideProgress();
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(ResetPasswordActivity.this, response)) {
                    if (!response.getData().getStatus()) {
                        navigateToLogin();
                    }
                } else {
                    if (response.getErrorCode() == 422) {
                        navigateToLogin();
                    }
                }
            }
        }


        public void handleFailure(BaseDataResponse response) {
            ProgressDialogManager.getInstance().hideProgress();
            if (response != null) {
                // On a network failure the server's message is shown and the screen goes to login,
                // both only when handleNetworkError returns true.
                if (ErrorHandler.getInstance().handleNetworkError(ResetPasswordActivity.this, response)) {
                    ToastHelper.getInstance().showToast(ResetPasswordActivity.this, response.getErrorMsg());
                    ResetPasswordActivity.this.navigateToLogin();
                }
            }
        }
    };

    private ApiCallback<BaseDataResponse> resetCallback = new ApiCallback<BaseDataResponse>() {
        @Override
        public void onSuccess(BaseDataResponse baseDataResponse) {
            handleSuccess(baseDataResponse);
        }

        @Override
        public void onFailure(BaseDataResponse baseDataResponse) {
            handleFailure(baseDataResponse);
        }

        public void handleSuccess(BaseDataResponse response) {
            ProgressDialogManager.getInstance().hideProgress();
            if (response != null) {
                // A successful reset shows the server's message and returns to login; error code
                // 422 also returns, and other errors keep the screen open for another attempt.
                if (ErrorHandler.getInstance().handleError(ResetPasswordActivity.this, response)) {
                    ToastHelper.getInstance().showMessage(ResetPasswordActivity.this, response.getData().getMessage());
                    ResetPasswordActivity.this.navigateToLogin();
                } else {
                    if (response.getErrorCode() == 422)
                        ResetPasswordActivity.this.navigateToLogin();
                }
            }
        }


        public void handleFailure(BaseDataResponse response) {
            ProgressDialogManager.getInstance().hideProgress();
            if (response != null) {
                // Unlike the token check, a failed reset shows a message but does not leave the
                // screen.
                if (ErrorHandler.getInstance().handleNetworkError(ResetPasswordActivity.this, response)) {
                    ToastHelper.getInstance().showToast(ResetPasswordActivity.this, response.getErrorMsg());
                }
            }
        }
    };

    private void validateToken(String token) {
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        AuthService.getInstance(ResetPasswordActivity.this).authorize(token, tokenCallback);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView imageViewBack = (ImageView) toolbar.findViewById(R.id.ivNavigation);

        title.setText(R.string.label_settings_reset_password);
        toolbar.setContentInsetStartWithNavigation(0);

        title.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);

        imageViewBack.setImageResource(R.drawable.ic_left);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(ResetPasswordActivity.this);
                navigateToLogin();
            }
        });
    }

    private void bindViews() {
        newPasswordEdit = (EditText) findViewById(R.id.edt_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.edt_confirm_password);
        saveButton = (TextView) findViewById(R.id.tv_save);
    }

    private void setupListeners() {
        saveButton.setOnClickListener(saveClickListener);
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The error and red divider appear only for a non-empty new password that fails
                // the format check; an empty field hides them. The confirm field's error is only
                // refreshed by edits to that field, while the save button is re-checked on every
                // edit to either.
                if (!AppUtils.isEmpty(newPasswordEdit)
                        && !isPasswordFormatValid(newPasswordEdit.getText().toString().trim())) {
                    findViewById(R.id.tv_error_password).setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_password)
                            .setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.social_tool_bar));
                } else {
                    findViewById(R.id.tv_error_password).setVisibility(View.GONE);
                    findViewById(R.id.divider_password)
                            .setBackgroundColor(Color.parseColor("#2E979797"));
                }
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Matching compares the trimmed texts, so "abcdefg1" and "abcdefg1 " count as
                // equal.
                if (!AppUtils.isEmpty(confirmPasswordEdit) && !passwordsMatch()) {
                    findViewById(R.id.tv_error_re_password).setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_re_password)
                            .setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.social_tool_bar));
                } else {
                    findViewById(R.id.tv_error_re_password).setVisibility(View.GONE);
                    findViewById(R.id.divider_re_password)
                            .setBackgroundColor(Color.parseColor("#2E979797"));
                }
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void updateSaveButton() {
        // Save is enabled only when both trimmed fields are non-empty, InputValidator and the
        // local regex both accept the new password, and the confirmation matches; any other state
        // disables it.
        if (!newPasswordEdit.getText().toString().trim().isEmpty()
                && !confirmPasswordEdit.getText().toString().trim().isEmpty()) {
            if (InputValidator.getInstance().isValidPassword(newPasswordEdit.getText().toString().trim())
                    && isPasswordFormatValid(newPasswordEdit.getText().toString().trim())
                    && passwordsMatch()) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        } else {
            saveButton.setEnabled(false);
        }
    }

    private boolean passwordsMatch() {
        return newPasswordEdit.getText().toString().trim().
                equals(confirmPasswordEdit.getText().toString().trim());
    }

    private void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is attached only to saveButton, so this check passes for every click it
            // receives.
            if (view == saveButton) {
                submitNewPassword();
            }
        }
    };

    private void submitNewPassword() {
        // Offline, only a toast is shown and no progress dialog or request is started.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
            AuthService.getInstance(ResetPasswordActivity.this).resetPassword(
                    resetToken,
                    newPasswordEdit.getText().toString().trim(),
                    resetCallback
            );
        } else {
            ToastHelper.getInstance().showToast(this, "Network Error Occurred!");
        }
    }

    @Override
    public void onBackPressed() {
        // The inherited back handling runs first, then the login screen is started and finish is
        // called.
        super.onBackPressed();
        navigateToLogin();
    }
}
