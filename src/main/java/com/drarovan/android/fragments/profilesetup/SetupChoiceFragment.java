/*
 * Offers four buttons that share one click listener, which maps the tapped view's id to a step on
 * the parent wizard. The parent is looked up in onActivityCreated, so clicks rely on that having
 * run first. The education and work buttons open the same summary fragment, told apart only by its
 * argument.
 */
package com.drarovan.android.fragments.profilesetup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;

/**
 * Second step of the setup flow: the user picks the part to fill in first (education, work or
 * location), or skips the setup.
 */
public class SetupChoiceFragment extends Fragment {

    /**
     * Set by casting getParentFragment, which is valid only while this fragment is a child of
     * AddressReceiverFragment.
     */
    private AddressReceiverFragment flowFragment;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_education:
                    flowFragment.navigateTo(EducationSummaryFragment.newInstance("education"));
                    break;
                case R.id.tv_work:
                    flowFragment.navigateTo(EducationSummaryFragment.newInstance("work"));
                    break;
                case R.id.tv_location:
                    flowFragment.navigateTo(new LocationIntroFragment());
                    break;
                // Any other id ends the wizard. Among the views given this listener, that is only
                // tv_skip.
                default:
                    flowFragment.skipStep();
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        flowFragment = (AddressReceiverFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_choice, container, false);
        rootView.findViewById(R.id.tv_education).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_work).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_location).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_skip).setOnClickListener(clickListener);
        return rootView;
    }
}
