/*
 * Confirms switching the account between active and inactive. The is_activated extra picks the
 * title, the prompt and the final action. Tapping yes opens a password dialog, whose OK sends the
 * negated flag and the password to SettingsDataManager. On an accepted response an active account
 * is fully logged out: service singletons, the socket, stored preferences and the Facebook session
 * are cleared before returning to login. An inactive account is instead sent to the main drawer
 * screen if a bearer token is stored.
 */
package com.drarovan.android.activities.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.auth.LoginActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.api.service.ExploreService;
import com.drarovan.android.api.service.FriendService;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.api.service.PushDeviceApi;
import com.drarovan.android.api.service.SettingsDataManager;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.api.service.VimeoClient;
import com.drarovan.android.api.service.AuthService;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.chat.SocketManager;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.android.model.apiresponse.push.UserDeviceResponse;
import com.drarovan.android.model.apiresponse.settings.DeactivateAccountResponse;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.FacebookHelper;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

/**
 * Deactivate Account Activity
 */
public class DeactivateAccountActivity extends BaseActivity {

    private Context context;
    /**
     * Read from the is_activated extra in onCreate and false when no extras are passed. It decides
     * the texts in setupViews, the status sent by applyStatusBarForActivity and the branch taken
     * after success.
     */
    private boolean isActivated;

    // Click listener for UI interactions
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                case R.id.iv_close:
                case R.id.tv_no:
                    DeactivateAccountActivity.this.finish();
                    break;

                case R.id.tv_yes:
                    showPasswordDialog();
                    break;

                default:
                    break;
            }
        }
    };

    private ApiCallback<DeactivateAccountResponse> deactivateCallback = new ApiCallback<DeactivateAccountResponse>() {
        @Override
        public void onSuccess(DeactivateAccountResponse response) {
            if (response != null && ErrorHandler.getInstance().handleError(DeactivateAccountActivity.this, response)) {
                ToastHelper.getInstance().showMessage(DeactivateAccountActivity.this, response.getData().getMsg());
                // The flag still holds the state from before the request, so true here means the
                // account was active and the session is now torn down.
                if (isActivated) {
                    logout();
                } else {
                    activateAccount();
                }
            }
            // Runs after either branch, so the dialog is hidden even when logout or
            // activateAccount has already started another activity.
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(DeactivateAccountResponse response) {
            if (response != null && ErrorHandler.getInstance().handleNetworkError(DeactivateAccountActivity.this, response)) {
                ToastHelper.getInstance().showToast(DeactivateAccountActivity.this, response.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Both outcomes are ignored, so the device request's result does not affect the flow.
     */
    private ApiCallback<UserDeviceResponse> deviceCallback = new ApiCallback<UserDeviceResponse>() {
        @Override
        public void onSuccess(UserDeviceResponse response) {
        }

        @Override
        public void onFailure(UserDeviceResponse response) {
        }
    };

    /**
     * Calls the release, reset or clearInstance method on each service singleton with the given
     * context, before logout wipes the stored preferences.
     */
    private void clearAllCaches(Context context) {
        UserProfileApi.getInstance(context).release();
        AuthService.getInstance(context).clearInstance();
        CloudApiClient.getInstance(context).reset();
        ConnectionService.getInstance(context).clearInstance();
        ExploreService.getInstance(context).reset();
        ChatService.getInstance(context).reset();
        FriendService.getInstance(context).reset();
        NotesApi.getInstance(context).clearInstance();
        PushDeviceApi.getInstance(context).clearInstance();
        SettingsDataManager.getInstance(context).clearInstance();
        SocialDataManager.getInstance(context).clearInstance();
        VimeoClient.getInstance().clearInstance();
    }

    /**
     * Sends the opposite of isActivated as the requested status, so an active account asks for
     * false and an inactive one for true. The password is sent exactly as typed, untrimmed.
     */
    private void applyStatusBarForActivity(String password) {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        boolean status = !isActivated;
        SettingsDataManager.getInstance(this).deactivateAccount(status, password, deactivateCallback);
    }

    private void setupViews() {
        findViewById(R.id.tv_yes).setOnClickListener(clickListener);
        findViewById(R.id.tv_no).setOnClickListener(clickListener);
        ImageView userImageView = (ImageView) findViewById(R.id.image_view_circle);
        TextView tvNameInitial = (TextView) findViewById(R.id.tv_name_initials);
        String imageUrl = AppPreferences.getInstance(this).getString("user_img_url");
        UserProfile userProfile = AppPreferences.getInstance(this).getUserProfile();
        // Initials and the profile picture are set only when the stored first name is non-null and
        // longer than one character; otherwise both views keep their layout defaults.
        if (userProfile.getName().getFirstName() != null && userProfile.getName().getFirstName().length() > 1) {
            String initials = AppUtils.getInitials(userProfile.getName());
            tvNameInitial.setText(initials);
            ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic, userImageView);
            // A stored image URL hides the initials and loads the picture, with the default
            // profile image as both placeholder and error image. Without a URL the initials are
            // shown over the blue background.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                tvNameInitial.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsert(this, imageUrl, R.mipmap.default_profile_pic, R.mipmap.default_profile_pic, userImageView, ImageOptions.getInstance(this).getLargeUrl());
            } else {
                tvNameInitial.setVisibility(View.VISIBLE);
                tvNameInitial.setText(initials);
                ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic, userImageView);
            }
        }
        TextView tvContactName = (TextView) findViewById(R.id.tvContactName);
        TextView tvDesignation = (TextView) findViewById(R.id.tvContactTitle);
        tvContactName.setText(userProfile.getName().getUserFullName());
        tvDesignation.setText(userProfile.getExperience());
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        String messageContent;
        // The same flag that picks the request status chooses these texts, so the wording matches
        // the action that yes will perform.
        if (isActivated) {
            tvTitle.setText("Deactivate My Account");
            messageContent = "Are you sure want to deactivate your account?";
        } else {
            tvTitle.setText("Activate My Account");
            messageContent = "Are you sure want to activate your account?";
        }
        tvContent.setText(messageContent);
        tvContent.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
    }

    /**
     * Service state, the socket and preferences are cleared and Facebook is logged out first.
     * LoginActivity then starts with clear-task flags, which leaves it as the only screen in the
     * new task.
     */
    private void logout() {
        clearAllCaches(context);
        SocketManager.getInstance(this).disconnect();
        AppPreferences.getInstance(this).clear();
        FacebookHelper.logOut();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void activateAccount() {
        // With an empty bearer token nothing happens, and the screen stays open after the success
        // toast.
        if (AppPreferences.getInstance(context).getBearerToken().length() > 0) {
            // Stores the activate flag and fires the device request, then opens
            // NavigationDrawerActivity in a cleared task with no transition animation.
            AppPreferences.getInstance(context).putBoolean("activate", true);
            unregisterDevice();
            Intent i = new Intent(this, NavigationDrawerActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * Back and outside touches cannot dismiss the dialog; only OK, which starts the request, or
     * Cancel closes it.
     */
    private void showPasswordDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_input_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setView(dialogView);
        final EditText passwordField = (EditText) dialogView.findViewById(R.id.edtPassword);
        builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                applyStatusBarForActivity(passwordField.getText().toString());
            }
        }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void unregisterDevice() {
        // Sends the device request with deviceCallback, which discards the result.
        PushDeviceApi.getInstance(this).registerDevice(this.deviceCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deactive_account);
        context = this;
        Bundle bundle = getIntent().getExtras();
        // The extra is read before setupViews, which depends on it for the texts.
        if (bundle != null) isActivated = bundle.getBoolean("is_activated", false);
        setupViews();
    }
}
