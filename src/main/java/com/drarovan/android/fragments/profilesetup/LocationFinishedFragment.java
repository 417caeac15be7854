/*
 * Final location step: shows the chosen location text and a static map image for it. The image is
 * loaded by URL through ImageLoader, with a placeholder for both loading and error. Both buttons
 * end the step through the parent flow's skipStep.
 */
package com.drarovan.android.fragments.profilesetup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.utilities.ImageLoader;

public class LocationFinishedFragment extends Fragment{

    private View rootView;
    private AddressReceiverFragment flowFragment;

    ImageView mapImage;
    TextView locationText;

    String location;

    /**
     * The location string is kept under "detail" and reused both as the displayed text and inside
     * the map request.
     */
    public static LocationFinishedFragment
    newInstance(String location){
        Bundle args = new Bundle();
        args.putString("detail", location);
        LocationFinishedFragment fragment = new LocationFinishedFragment();
        fragment.setArguments(args);

        return  fragment;
    }

    private void bindViews(){
        rootView.findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flowFragment.skipStep();
            }
        });
        rootView.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flowFragment.skipStep();
            }
        });
        mapImage = (ImageView)rootView.findViewById(R.id.iv_location);
        locationText = (TextView) rootView.findViewById(R.id.tv_location);
        // The location text is appended directly after the marker parameters of the map request.
        locationText.setText(this.location);
        // loading mapimage
        String urlBase = "https://maps.googleapis.com/maps/api/staticmap?&markers=size:mid|color:red|";
        String zoom = "&zoom=13";
        // 1080 * 1.045 is 1128.6, which truncates to 1128, so the size parameter reads
        // "&size=1128x654".
        int width = (int) (1080 * 1.045);
        int height = 654;
        String size = "&size=%sx%s";
        size = String.format(size, String.valueOf(width), String.valueOf(height));
        String key = "&key=YOUR_API_KEY";
        String url =urlBase + this.location + zoom + size + key;

        ImageLoader.getInstance().loadUrlWithSize(getActivity(), url, R.drawable.placeholder_icon, R.drawable.placeholder_icon, mapImage);
    }

    /**
     * flowFragment is only resolved here, after bindViews has already run in onCreateView. The
     * button handlers read it when clicked.
     */
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        this.flowFragment = (AddressReceiverFragment)getParentFragment();
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_setup_location_finished, null);
        this.location = getArguments().getString("detail");
        bindViews();

        return this.rootView;
    }
}
