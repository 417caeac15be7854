/*
 * Shows the cloud introduction screen. On first use its start button reports completion through
 * UserProfileApi, and when that call returns, whether it succeeded or failed,
 * "cloud_intro_visited" is set and the back stack popped. Once the flag is set, the button only
 * pops. CloudHomeFragment reads the same flag to decide whether to stack this screen.
 */
package com.drarovan.android.fragments.cloud;

import android.os.Bundle;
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

public class CloudIntroFragment extends BaseLoadFragment{

    private View rootView;

    private void bindStartButton(){
        rootView.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again at tap time, so a screen opened before the flag was set
                // still skips the request once it has been set.
                if (!AppPreferences.getInstance(getActivity()).getBoolean("cloud_intro_visited")){
                    sendIntroRequest();
                }else
                    getFragmentManager().popBackStack();
            }
        });
    }

    private void sendIntroRequest(){
        UserProfileApi.getInstance(getActivity()).completeCloudIntro(introCallback);
    }

    // the intro is marked as visited whether the request succeeds or not
    private ApiCallback<BaseResponse> introCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse response) {
            // The reply may arrive after the fragment has left its activity; in that case neither
            // the flag nor the back stack is touched.
            if(getActivity() != null){
                AppPreferences.getInstance(getActivity()).putBoolean("cloud_intro_visited", true);
                getFragmentManager().popBackStack();
            }
        }

        @Override
        public void onFailure(BaseResponse response) {
            if(getActivity() != null){
                AppPreferences.getInstance(getActivity()).putBoolean("cloud_intro_visited", true);
                getFragmentManager().popBackStack();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout root's params are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.activity_intro_cloud, null);

        bindStartButton();
        return rootView;

    }

    /**
     * Styles the host toolbar white with the menu icon; unlike CloudHomeFragment it does not first
     * check which fragment is current.
     */
    @Override
    public void loadData() {


        ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity("");
        ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.mipmap.menu_alt);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Clearing after the superclass has filled the menu leaves it with no entries.
        menu.clear();
    }
}
