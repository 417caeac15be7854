/*
 * Runs a multi-step profile setup inside one container by swapping child fragments through
 * navigateTo. On view creation it fetches the user's profile into the profile field and shows the
 * intro step, unless state is being restored; if that fetch fails or is rejected, the wizard pops
 * itself off the back stack. The step fragments call saveEducation, saveExperience and setAddress.
 * Each builds a payload from the cached profile plus the new entry and sends it through the shared
 * save helper. Only after a successful response does the helper replace profile with the server's
 * copy and move to the next step.
 */
package com.drarovan.android.fragments.profilesetup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.Address;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.profile.Education;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile setup wizard: hosts its steps as child fragments (intro, choice, education, work,
 * location, finish), saves what each step gives, and ends back on the profile.
 */
public class AddressReceiverFragment extends Fragment {

    /**
     * Null until getMyProfile answers. Replaced after each successful save so later steps append
     * to the lists the server last returned.
     */
    private MyProfileResponse profile;

    /**
     * Replaces rather than adds, so the container holds one step at a time and steps never go on a
     * back stack. commitAllowingStateLoss lets the network callbacks navigate even after the
     * host's state has been saved.
     */
    public void navigateTo(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.setup_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Ends the wizard: it is marked as visited (here and on the server) and the profile shows again,
     * reloaded (event 75) with what the wizard saved.
     */
    public void skipStep() {
        // The local flag is set before the server call, so it holds even if that request fails.
        AppPreferences.getInstance(getActivity()).putBoolean("profile_setup_visited", true);
        // Both callbacks are empty: the server's answer is ignored and the wizard closes whatever
        // it is.
        UserProfileApi.getInstance(getActivity()).completeProfileIntro(new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void onFailure(BaseResponse response) {
            }
        });
        // getFragmentManager returns null once this fragment is detached, so the pop is skipped
        // then.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
        EventBus.getDefault().post(new MessageEvent(75, ""));
    }

    /**
     * Copies the saved educations into a new list before appending, so the request carries the
     * whole list. For example, two saved entries plus the new one sends three. If the profile has
     * not loaded yet, only the new entry is sent.
     */
    public void saveEducation(Education education) {
        List<Education> educations = new ArrayList<>();
        if (profile != null && profile.getData().getEducations() != null) {
            educations.addAll(profile.getData().getEducations());
        }
        educations.add(education);
        save(new MyProfileResponse.EducationData(educations), EducationSummaryFragment.newInstance("work"));
    }

    public void saveExperience(Experience experience) {
        List<Experience> experiences = new ArrayList<>();
        if (profile != null && profile.getData().getExperience() != null) {
            experiences.addAll(profile.getData().getExperience());
        }
        experiences.add(experience);
        // After work experience is saved, the flow continues to the location step.
        save(new MyProfileResponse.ExperienceData(experiences), new LocationIntroFragment());
    }

    public void setAddress(Address address) {
        // Reuses the loaded profile's Data object, so the address is set on it in place. Without a
        // loaded profile, a fresh Data holding only the address is sent.
        MyProfileResponse.Data data = profile != null ? profile.getData() : new MyProfileResponse.Data();
        data.setAddress(address);
        Address.Current current = address.getCurrent();
        // For example, city "Lyon" and country "France" gives "Lyon, France". With Address's empty
        // defaults the result is ", ".
        String location = current.getCity() + ", " + current.getCountry();
        save(data, LocationFinishedFragment.newInstance(location));
    }

    /**
     * data is passed as-is to updateProfileData, so any of the three payload types above can share
     * this path.
     */
    private void save(Object data, final Fragment next) {
        // The progress dialog is shown before the request and hidden first thing in both
        // callbacks, so it closes on every outcome.
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        UserProfileApi.getInstance(getActivity()).updateProfileData(data, new ApiCallback<MyProfileResponse>() {
            @Override
            public void onSuccess(MyProfileResponse response) {
                ProgressDialogManager.getInstance().hideProgress();
                // Navigates only while the activity is attached and ErrorHandler accepts the
                // response. Otherwise the user stays on the current step and can retry.
                if (getActivity() != null && response != null && ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    profile = response;
                    navigateTo(next);
                }
            }

            @Override
            public void onFailure(MyProfileResponse response) {
                ProgressDialogManager.getInstance().hideProgress();
                // The server's error text is toasted only when handleNetworkError returns true.
                // Navigation never happens on failure.
                if (getActivity() != null && response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_setup_flow, container, false);
        // The request fires on every view creation, including recreation after a configuration
        // change.
        UserProfileApi.getInstance(getActivity()).getMyProfile(new ApiCallback<MyProfileResponse>() {
            @Override
            public void onSuccess(MyProfileResponse response) {
                if (getActivity() != null && response != null && ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    profile = response;
                } else if (getActivity() != null && getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onFailure(MyProfileResponse response) {
                if (getActivity() == null) {
                    return;
                }
                if (response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
                // The wizard closes on failure whether or not a toast was shown.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        // On restore, the child fragment manager already holds the step that was showing, and
        // navigating here would replace it with the intro.
        if (savedInstanceState == null) {
            navigateTo(new SetupIntroFragment());
        }
        return rootView;
    }
}
