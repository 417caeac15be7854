/*
 * Checks the typed email and password locally, then calls AuthService.login with the shared
 * loginCallback. On an accepted reply it stores the profile, token and two flags, rebuilds the
 * services and opens the navigation drawer as a fresh task. The forgotten-password path checks
 * only the email and reports through its own inline callback. Each request shows a progress dialog
 * before the call, and both branches of every callback hide it before anything else.
 */
package com.drarovan.android.activities.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.settings.LogoutActivity;
import com.drarovan.android.api.service.AuthService;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.auth.LoginResponse;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.InputValidator;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

/**
 * Log-in form: email and password open a session and the navigation drawer; the forgotten
 * password link asks the server to send a reset link to the typed email.
 */
public class LoginActivity extends BaseActivity {

    private EditText emailField;
    private EditText passwordField;

    /**
     * One listener serves the three views wired in onCreate and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_login:
                    login();
                    break;
                case R.id.tv_forgot_password:
                    requestPasswordReset();
                    break;
                case R.id.tv_sign_up:
                    startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
                    break;
            }
        }
    };

    private void login() {
        // The email is trimmed but the password is not, so leading or trailing spaces in a
        // password are sent as typed.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // The email is checked before the password, and only the first failing check is shown.
        if (!InputValidator.getInstance().isValidEmail(email)) {
            ToastHelper.getInstance().showToast(this, R.string.validation_email);
            return;
        }
        if (password.isEmpty()) {
            ToastHelper.getInstance().showToast(this, R.string.validation_password);
            return;
        }
        // The keyboard is hidden before the progress dialog appears.
        KeyboardUtils.hideKeyboard(this);
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        AuthService.getInstance(this).login(email, password, loginCallback);
    }

    private void requestPasswordReset() {
        // The reset request reuses the log-in email field and needs no password.
        String email = emailField.getText().toString().trim();
        if (!InputValidator.getInstance().isValidEmail(email)) {
            ToastHelper.getInstance().showToast(this, R.string.validation_email);
            return;
        }
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        AuthService.getInstance(this).requestPasswordReset(email, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                ProgressDialogManager.getInstance().hideProgress();
                // The confirmation toast appears only for a non-null reply that handleError
                // accepts; a null reply just closes the dialog.
                if (response != null && ErrorHandler.getInstance().handleError(LoginActivity.this, response)) {
                    ToastHelper.getInstance().showToast(LoginActivity.this, R.string.message_reset_link_sent);
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                ProgressDialogManager.getInstance().hideProgress();
                // An error toast is shown only when the reply is non-null and handleNetworkError
                // returns true.
                if (response != null && ErrorHandler.getInstance().handleNetworkError(LoginActivity.this, response)) {
                    ToastHelper.getInstance().showToast(LoginActivity.this, response.getErrorMsg());
                }
            }
        });
    }

    private ApiCallback<LoginResponse> loginCallback = new ApiCallback<LoginResponse>() {
        @Override
        public void onSuccess(LoginResponse response) {
            ProgressDialogManager.getInstance().hideProgress();
            // A null reply, or one that handleError rejects, stops here and leaves the user on the
            // form.
            if (response == null || !ErrorHandler.getInstance().handleError(LoginActivity.this, response)) {
                return;
            }
            AppPreferences preferences = AppPreferences.getInstance(LoginActivity.this);
            // The profile goes first: the token is encrypted with the stored user id.
            preferences.saveUserProfile(response.getData().getUser());
            preferences.setUserToken(response.getData().getToken());
            // Both flags are written as true on every successful log-in.
            preferences.putBoolean("activate", true);
            preferences.putBoolean("first_login", true);
            // The services read the token when they are built, so they are built again for the
            // new session.
            LogoutActivity.clearLocalData(LoginActivity.this);

            Intent intent = new Intent(LoginActivity.this, NavigationDrawerActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so
            // Back from the drawer does not return to this form.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFailure(LoginResponse response) {
            ProgressDialogManager.getInstance().hideProgress();
            if (response != null && ErrorHandler.getInstance().handleNetworkError(LoginActivity.this, response)) {
                ToastHelper.getInstance().showToast(LoginActivity.this, response.getErrorMsg());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailField = (EditText) findViewById(R.id.et_email);
        passwordField = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(clickListener);
        findViewById(R.id.tv_forgot_password).setOnClickListener(clickListener);
        findViewById(R.id.tv_sign_up).setOnClickListener(clickListener);
    }
}
