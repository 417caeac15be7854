/*
 * Shows a profile's phone, email and location in three text views. onCreateView inflates the
 * layout and binds the views through initViews, so showProfile may only be called once the view
 * exists; before that the text view fields are still null. Each view is filled only when its data
 * is present, so missing fields leave whatever text the view already held.
 */
package com.drarovan.android.fragments.connection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.utilities.DateUtils2;

public class ConnectionContactFragment extends Fragment {

    View rootView;
    private TextView phoneText;
    private TextView emailText;
    private TextView locationText;

    private void initViews() {
        phoneText = (TextView)rootView.findViewById(R.id.tvPhone);
        emailText = (TextView)rootView.findViewById(R.id.tvEmail);
        locationText = (TextView)rootView.findViewById(R.id.tvLocation);
    }

    /**
     * getData() is dereferenced with no null check, so the response must carry data, while contact
     * info and address may each be null and are then skipped.
     */
    public void showProfile(MyProfileResponse profileResponse) {
        // The phone is written only when contact info exists and the number is non-null and
        // non-empty. The email below uses the same rule, with an equals("") check in place of a
        // length check.
        if(profileResponse.getData().getContactInfo() != null && profileResponse.getData().getContactInfo().getPrimaryPhoneNumber() != null &&
                profileResponse.getData().getContactInfo().getPrimaryPhoneNumber().length() > 0){
            phoneText.setText(profileResponse.getData().getContactInfo().getPrimaryPhoneNumber());
        }

        if(profileResponse.getData().getContactInfo() != null && profileResponse.getData().getContactInfo().getPrimaryEmail() != null &&
                !profileResponse.getData().getContactInfo().getPrimaryEmail().equals("")){
            emailText.setText(profileResponse.getData().getContactInfo().getPrimaryEmail());
        }

        // Location text is built as city, then ", state", then ", country", each part added only
        // when it is non-null and non-empty. For example, city Austin, state TX and no country
        // give "Austin, TX".
        if(profileResponse.getData().getAddress() != null && profileResponse.getData().getAddress().getCurrent() != null){

            String cityState = "";

            if(profileResponse.getData().getAddress().getCurrent().getCity() != null && profileResponse.getData().getAddress().getCurrent().getCity().length() > 0){
                cityState = profileResponse.getData().getAddress().getCurrent().getCity();
            }

            if(profileResponse.getData().getAddress().getCurrent().getState() != null && profileResponse.getData().getAddress().getCurrent().getState().length() > 0){
                cityState += ", " + profileResponse.getData().getAddress().getCurrent().getState();
            }

            if(profileResponse.getData().getAddress().getCurrent().getCountry() != null && profileResponse.getData().getAddress().getCurrent().getCountry().length() > 0){
                cityState += ", " + profileResponse.getData().getAddress().getCurrent().getCountry();
            }

            locationText.setText(cityState);

            // The zone's current time from DateUtils2 is appended after the location. The " - "
            // separator is used only when cityState has text, so an address with only a zone shows
            // just the time, and "Austin, TX" becomes "Austin, TX - " followed by the time.
            if(profileResponse.getData().getAddress().getCurrent().getZone() != null){
                if(cityState.equals("")){
                    locationText.append(DateUtils2.getCurrentTime(profileResponse.getData().getAddress().getCurrent().getZone()));
                }else{
                    locationText.append(" - " + DateUtils2.getCurrentTime(profileResponse.getData().getAddress().getCurrent().getZone()));
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run after inflation because it looks its views up inside rootView.
        rootView = inflater.inflate(R.layout.fragment_connection_detail_contact, null);

        initViews();
        return rootView;
    }


}
