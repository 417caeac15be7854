/*
 * Shows the intro screen for either the education step or the work step of profile setup, picked
 * by the "detail" argument. Its add button opens EducationExperienceFragment with the same type.
 * Skip moves on: education leads to the work version of this screen, and work leads to
 * LocationIntroFragment. The title, the images and the add-button width change with the type.
 */
package com.drarovan.android.fragments.profilesetup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.utilities.AppUtils;

import pl.droidsonroids.gif.GifImageView;

public class EducationSummaryFragment extends Fragment{

    private View rootView;
    private NavigationDrawerActivity activity;
    private AddressReceiverFragment flowFragment;
    private GifImageView introImage;
    private TextView titleView;
    private GifImageView addImage;
    private String formType;

    /**
     * Stores the type under "detail". "education" gives the education screen and any other value
     * gives the work screen.
     */
    public static EducationSummaryFragment
    newInstance(String detatil){
        Bundle args = new Bundle();
        args.putString("detail", detatil);
        EducationSummaryFragment fragment = new EducationSummaryFragment();
        fragment.setArguments(args);

        return  fragment;
    }

    private void bindViews() {
        rootView.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any type other than "education" opens the work form.
                EducationExperienceFragment fragment = EducationExperienceFragment.newInstance(formType.equals("education") ? "education" : "work");
                flowFragment.navigateTo(fragment);
            }
        });
        rootView.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(formType.equals("education")){
                    flowFragment.navigateTo(EducationSummaryFragment.newInstance("work"));
                } else {
                    flowFragment.navigateTo(new LocationIntroFragment());
                }
            }
        });

        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        introImage=(GifImageView)rootView.findViewById(R.id.iv_intro);
        addImage=(GifImageView)rootView.findViewById(R.id.iv_add);
        // The add image is cast to sit in a FrameLayout. Its width becomes 170 for education and
        // 220 for work, each passed through AppUtils.dpToPixels.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) addImage.getLayoutParams();
        if(formType.equals("education")) {
            titleView.setText("Add Your Education");
            introImage.setImageResource(R.mipmap.profile_setup_education_gif);
            layoutParams.width = AppUtils.dpToPixels(activity, 170);
            addImage.setLayoutParams(layoutParams);
            addImage.setImageResource(R.mipmap.profile_setup_add_education);
        } else {
            titleView.setText("Add Your Occupation");
            introImage.setImageResource(R.mipmap.profile_setup_experience_gif);
            layoutParams.width = AppUtils.dpToPixels(activity, 220);
            addImage.setLayoutParams(layoutParams);
            addImage.setImageResource(R.mipmap.profile_setup_add_experience);
        }
    }



    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
    }

    /**
     * Unlike the other steps, the parent flow and the activity are taken here, before bindViews,
     * because bindViews needs activity for the width calculation. The listeners use flowFragment
     * only later, on click.
     */
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_setup_education, null);
        flowFragment = (AddressReceiverFragment)getParentFragment();
        activity = (NavigationDrawerActivity) getActivity();
        formType = getArguments().getString("detail");
        bindViews();

        return this.rootView;
    }
}
