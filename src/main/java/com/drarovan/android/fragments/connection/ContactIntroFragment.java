/*
 * Shows the contacts intro screen with a single start button that closes it. On the first visit
 * the button reports completion to the server. When that request either succeeds or fails, the
 * callback sets the contact_intro_visited preference and pops the back stack. Once the preference
 * is set, the button pops the back stack directly without another request.
 */
package com.drarovan.android.fragments.connection;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;

public class ContactIntroFragment extends BaseLoadFragment
{

    private View rootView;

    /**
     * Both outcomes do the same thing, so a failed request still marks the intro as seen and
     * closes the screen. A detached fragment does nothing.
     */
    private ApiCallback<BaseResponse> introCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse baseResponse)
        {
            if (getActivity() == null)
            {
                return;
            }
            AppPreferences.getInstance(getActivity()).putBoolean("contact_intro_visited", true);
            getFragmentManager().popBackStack();
        }

        @Override
        public void onFailure(BaseResponse baseResponse)
        {
            if (getActivity() == null)
            {
                return;
            }
            AppPreferences.getInstance(getActivity()).putBoolean("contact_intro_visited", true);
            getFragmentManager().popBackStack();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept in rootView because setupStartButton looks up the button through it
        // before onCreateView returns.
        rootView = inflater.inflate(R.layout.activity_intro_contacts, null);
        setupStartButton();
        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Don't add any menu items
        menu.clear();
    }



    private void setupStartButton() {
        rootView.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first tap the screen closes only when introCallback fires, so the close
                // waits for the server response.
                if (!AppPreferences.getInstance(getActivity()).getBoolean("contact_intro_visited"))
                {
                    markIntroVisited();
                } else
                {
                    getFragmentManager().popBackStack();
                }

            }
        });
    }

    private void markIntroVisited()
    {
        UserProfileApi.getInstance(getActivity()).completeDigidexIntro(introCallback);
    }

    @Override
    public void loadData()
    {
        ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity("");
        ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.drawable.ic_back_arrow);
    }

}
