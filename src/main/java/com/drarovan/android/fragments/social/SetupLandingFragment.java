/*
 * First step of the social setup: start shows CategorySelectionFragment inside the parent
 * SocialSetupFragment, and skip closes the whole setup.
 */
package com.drarovan.android.fragments.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;

public class SetupLandingFragment extends Fragment {
    private View rootView;
    private SocialSetupFragment parentFragment;

    private void initViews() {
        rootView.findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentFragment.showChildFragment(new com.drarovan.android.fragments.social.CategorySelectionFragment());
            }
        });
        rootView.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentFragment.closeSetup();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_setup_landing, null);
        // Assigned here, before initViews attaches the click handlers that use it; the cast
        // requires this fragment to be a child of a SocialSetupFragment.
        parentFragment = (SocialSetupFragment) getParentFragment();
        initViews();
        return rootView;
    }
}
