/*
 * Entry screen for the location step of profile setup. Start opens LocationFragment through the
 * parent flow, and skip asks the parent to skip the step.
 */
package com.drarovan.android.fragments.profilesetup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.fragments.location.LocationFragment;

public class LocationIntroFragment extends Fragment{

    private View rootView;
    private AddressReceiverFragment flowFragment;

    private void bindViews(){
        rootView.findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flowFragment.navigateTo(new LocationFragment());
            }
        });
        rootView.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flowFragment.skipStep();
            }
        });
    }

    /**
     * The parent flow is resolved after onCreateView has attached the listeners, and the listeners
     * read it only when a click happens. The cast fails unless this fragment is a child of an
     * AddressReceiverFragment.
     */
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        this.flowFragment = (AddressReceiverFragment)getParentFragment();
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_setup_location_intro, null);
        bindViews();

        return this.rootView;
    }
}
