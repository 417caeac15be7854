/*
 * Confirmation screen for signing out. It shows the user's picture or initials, name and title
 * from the profile cached in preferences. Yes calls the logout endpoint, and only when the reply
 * passes ErrorHandler does logoutAndRestart clear the service singletons, chat socket and threads,
 * preferences and Facebook session. It then opens the login screen in a fresh task. No returns
 * RESULT_CANCELED, and the close and back icons just finish.
 */
package com.drarovan.android.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.activities.auth.LoginActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.AuthService;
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
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.chat.ChatThreadManager;
import com.drarovan.android.chat.SocketManager;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.FacebookHelper;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

/**
 * Activity that asks for confirmation and performs the logout
 */

public class LogoutActivity extends BaseActivity {

    /**
     * Shared by the yes, no, back and close views and dispatched on the view id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_yes:
                    requestLogout();
                    break;
                case R.id.tv_no:
                    cancelLogout();
                    break;
                // Both icons finish without setting a result.
                case R.id.iv_close:
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Resets the cached state of each API service singleton so the next login starts empty. Log-in
     * calls it too: the services read the token when they are built.
     */
    public static void clearLocalData(Context context) {
        UserProfileApi.getInstance(context).clearInstance();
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
     * Local state is kept until the server answers, and logoutCallback decides whether to clear
     * it.
     */
    private void requestLogout() {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        SettingsDataManager.getInstance(this).logout(logoutCallback);
    }

    /**
     * Resets the listed services first, then the socket, chat threads, preferences and Facebook
     * session. After that it starts LoginActivity and finishes this screen.
     */
    public void logoutAndRestart() {
        clearLocalData(this);
        SocketManager.getInstance(this).disconnect();
        ChatThreadManager.getInstance(this).clear();
        // Erases stored preferences, including the cached user profile that onCreate reads.
        AppPreferences.getInstance(this).clear();
        FacebookHelper.logOut();
        Intent i = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login screen cannot
        // return to signed-in screens.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Reports RESULT_CANCELED with an empty Intent to a caller that started this screen for a
     * result.
     */
    public void cancelLogout() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    private ApiCallback<BaseResponse> logoutCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse b) {
            // Local data is cleared only after a non-null reply that ErrorHandler accepts; a
            // rejected reply leaves the user signed in.
            if (b != null && ErrorHandler.getInstance().handleError(LogoutActivity.this, b)) {
                ToastHelper.getInstance().showMessage(LogoutActivity.this, R.string.label_auth_logout_successfully);
                logoutAndRestart();

            }
            // Runs on every path, including after logoutAndRestart has already called finish.
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(BaseResponse b) {
            // A toast with the server message appears only when the handler returns true.
            if (b != null && ErrorHandler.getInstance().handleNetworkError(LogoutActivity.this, b)) {
                ToastHelper.getInstance().showToast(LogoutActivity.this, b.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        findViewById(R.id.tv_yes).setOnClickListener(buttonClickListener);
        findViewById(R.id.tv_no).setOnClickListener(buttonClickListener);

        ImageView profileImage = (ImageView) findViewById(R.id.image_view_circle);
        TextView initialsText = (TextView) findViewById(R.id.tv_name_initials);
        String imageUrl = AppPreferences.getInstance(this).getString(
                "user_img_url");

        // The views below call methods on this profile, its name, image object and experience
        // without null checks.
        UserProfile mUserProfile = AppPreferences.getInstance(this).getUserProfile();

        String initials = AppUtils.getInitials(mUserProfile.getName());
        initialsText.setText(initials);
        ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_rect, profileImage);

        // A non-blank image URL hides the initials and loads the picture, with the default profile
        // drawable as placeholder and error image. A null or blank URL shows the initials over the
        // blue background instead.
        if (mUserProfile.getMainImageUrl().getUrl() != null && !mUserProfile.getMainImageUrl().getUrl().trim()
                .equals("")) {
            initialsText.setVisibility(View.GONE);
            ImageLoader.getInstance().loadUrlWithSize(this, mUserProfile.getMainImageUrl().getUrl(), R.drawable.ic_profile_picture,
                    R.drawable.ic_profile_picture, profileImage);
        } else {
            initialsText.setVisibility(View.VISIBLE);
            initialsText.setText(initials);
            ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_rect, profileImage);
        }

        TextView contactName = (TextView) findViewById(R.id.tvContactName);
        TextView contactTitle = (TextView) findViewById(R.id.tvContactTitle);

        contactName.setText(mUserProfile.getName().getUserFullName());
        // The title is the experience in upper case, plus " @ " and the upper-cased job title when
        // one is set. For example, "senior" and "designer" give "SENIOR @ DESIGNER".
        contactTitle.setText(mUserProfile.getExperience().toUpperCase());
        if (mUserProfile.getJobTitle() != null && !mUserProfile.getJobTitle().equals("")) {
            contactTitle.append(" @ " + mUserProfile.getJobTitle().toUpperCase());
        }

        findViewById(R.id.iv_back).setOnClickListener(buttonClickListener);
        findViewById(R.id.iv_close).setOnClickListener(buttonClickListener);
    }
}
