/*
 * First profile-setup screen: start opens SetupChoiceFragment through the parent flow, and skip
 * asks the parent to skip the step.
 */
package com.drarovan.android.fragments.profilesetup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;

public class SetupIntroFragment extends Fragment{
    private View rootView;
    private AddressReceiverFragment flowFragment;

    private void bindViews(){
        rootView.findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flowFragment.navigateTo(new SetupChoiceFragment());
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
     * Casting the parent fragment fails with ClassCastException unless this fragment is hosted as
     * a child of an AddressReceiverFragment. The button handlers use it only when clicked.
     */
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        this.flowFragment = (AddressReceiverFragment)getParentFragment();
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_setup_intro, null);
        bindViews();

        return this.rootView;
    }
}
