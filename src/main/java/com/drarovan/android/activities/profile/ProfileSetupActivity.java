/*
 * Hosts the profile setup flow in a single fragment container. onCreate starts an asynchronous
 * profile fetch and shows the intro fragment at once, without waiting for it. Both callbacks store
 * an accepted MyProfileResponse in profile. The save callback also hides the progress dialog and
 * switches to the education summary, whether the call succeeded or failed.
 */
package com.drarovan.android.activities.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.fragments.profilesetup.EducationSummaryFragment;
import com.drarovan.android.fragments.profilesetup.SetupIntroFragment;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

public class ProfileSetupActivity extends BaseActivity {

    /**
     * Last profile a callback accepted; null until one succeeds, so it may not be loaded yet when
     * the intro fragment first shows.
     */
    MyProfileResponse profile;
    private void loadProfile() {
        UserProfileApi userProfileApi = UserProfileApi.getInstance(this);
        userProfileApi.getMyProfile(profileCallback);
    }

    /**
     * The failure branch does nothing with the response, so profile is set only by the success
     * handler below.
     */
    private ApiCallback<MyProfileResponse> profileCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onFailure(MyProfileResponse response) {
        }

        @Override
        public void onSuccess(MyProfileResponse response) {
            // A response is kept only when it is non-null and ErrorHandler.handleError returns
            // true for it.
            if (response != null && ErrorHandler.getInstance().handleError(ProfileSetupActivity.this, response)) {
                profile = response;
            }
        }
    };

    /**
     * Replaces whatever fragment is in fragment_container without adding a back-stack entry, so
     * back does not return to the previous fragment.
     */
    public void showFragment(Fragment frag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, frag, "");
        transaction.commit();
    }

    private ApiCallback<MyProfileResponse> saveCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onFailure(MyProfileResponse response) {
            // The error text is shown only when handleNetworkError returns true; the dialog is
            // hidden and the summary shown either way.
            if (response != null && ErrorHandler.getInstance().handleNetworkError(ProfileSetupActivity.this, response)) {
                ToastHelper.getInstance().showToast(ProfileSetupActivity.this, response.getErrorMsg());
            }

            ProgressDialogManager.getInstance().hideProgress();
            showFragment(EducationSummaryFragment.newInstance("education"));
        }

        @Override
        public void onSuccess(MyProfileResponse response) {
            if (response != null && ErrorHandler.getInstance().handleError(ProfileSetupActivity.this, response)) {
                profile = response;
            }

            ProgressDialogManager.getInstance().hideProgress();
            showFragment(EducationSummaryFragment.newInstance("education"));
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setup);
        loadProfile();

        SetupIntroFragment fragment = new SetupIntroFragment();
        showFragment(fragment);
    }
}
