/*
 * Hosts the social setup steps as child fragments in its own container, and ends the setup by
 * popping itself off the host's back stack. onCreateView shows the landing step, and each step
 * calls showChildFragment to move on or closeSetup to leave. checkSetupVisited leaves at once if
 * the "social_setup_visited" preference is already set. Otherwise it first reports completion to
 * the server and leaves from the callback.
 */
package com.drarovan.android.fragments.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.UserProfileApi;

public class SocialSetupFragment extends BaseLoadFragment {
    private View rootView;
    private NavigationDrawerActivity activity;

    /**
     * Success and failure do the same thing: store the visited flag and close the setup, so a
     * failed report still marks the setup as seen. The getActivity check skips both once the
     * fragment is detached.
     */
    private ApiCallback<BaseResponse> setupCallback = new ApiCallback<BaseResponse>() {

        public void handleSuccess(BaseResponse baseResponse) {
            if (getActivity() != null) {
                AppPreferences.getInstance(getActivity()).putBoolean("social_setup_visited", true);
                getFragmentManager().popBackStack();
            }
        }

        @Override
        public void onSuccess(BaseResponse baseResponse) {
            handleSuccess(baseResponse);
        }

        public void handleFailure(BaseResponse baseResponse) {
            if (getActivity() != null) {
                AppPreferences.getInstance(getActivity()).putBoolean("social_setup_visited", true);
                getFragmentManager().popBackStack();
            }
        }

        @Override
        public void onFailure(BaseResponse baseResponse) {
            handleFailure(baseResponse);

        }
    };

    private void showLandingPage() {
        SetupLandingFragment setupLandingFragment = new SetupLandingFragment();
        showChildFragment(setupLandingFragment);
    }

    private void requestSetupStatus() {
        UserProfileApi.getInstance(getActivity()).completeSocialIntro(setupCallback);
    }

    /**
     * replace drops the previous step, and nothing is added to the child back stack, so only the
     * current step is kept in the container.
     */
    public void showChildFragment(Fragment childFragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, childFragment, "");
        transaction.commit();
    }

    @Override
    public void loadData() {
        ((NavigationDrawerActivity) getActivity()).showToolbar();
        ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity("");
        ((NavigationDrawerActivity) getActivity()).setTitleColor(R.color.setting_tool_bar);
        ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.drawable.ic_left);
    }

    public void closeSetup() {
        // Pops the fragment manager this fragment belongs to, not its child manager, so the whole
        // setup goes away rather than a single step.
        getFragmentManager().popBackStack();
    }

    public void checkSetupVisited() {
        boolean visited = AppPreferences.getInstance(getActivity()).getBoolean("social_setup_visited");
        if (visited) {
            closeSetup();
        } else {
            requestSetupStatus();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Clearing after super leaves no items from the base class in the context menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_profile_setup, null);
        activity = (NavigationDrawerActivity) getActivity();

        // Runs on every view creation, so a recreated view starts again at the landing step.
        showLandingPage();
        return rootView;
    }
}
