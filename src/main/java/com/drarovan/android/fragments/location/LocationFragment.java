/*
 * Lets the user pick a location and save it as an Address. A Places autocomplete view fills state,
 * city and country, and a background task then looks up the time zone for the chosen point. A
 * country list fetched from the profile API feeds a separate search screen. All these paths write
 * into one static Address: onCreateView creates it, the place listener, onActivityResult and
 * TimeZoneTask update it, the save click finalizes it and onDestroy clears it. When the fragment
 * is hosted in NavigationDrawerActivity, saving either posts the address as JSON on the EventBus
 * and pops the back stack, or hands it to the parent fragment.
 */
package com.drarovan.android.fragments.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.profile.SearchLocationActivity;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.profilesetup.AddressReceiverFragment;
import com.drarovan.android.model.Address;
import com.drarovan.android.model.apiresponse.profile.Country;
import com.drarovan.android.model.apiresponse.profile.GetCountriesListResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.google.gson.Gson;
import com.seatgeek.placesautocomplete.DetailsCallback;
import com.seatgeek.placesautocomplete.OnPlaceSelectedListener;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;
import com.seatgeek.placesautocomplete.model.AddressComponent;
import com.seatgeek.placesautocomplete.model.AddressComponentType;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.model.PlaceDetails;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LocationFragment extends BaseLoadFragment {
    /**
     * Static so that the static TimeZoneTask can write the looked-up zone into it. One instance is
     * shared by every LocationFragment; each onCreateView replaces it and onDestroy sets it to
     * null.
     */
    private static Address address;
    private PlacesAutocompleteTextView placesView;
    private LinearLayout countryLayout, timezoneLayout;
    /**
     * Full country records from the API, searched by name in onActivityResult to find an
     * abbreviation.
     */
    private ArrayList<Country> countries;
    private TextView countryText, saveText;
    /**
     * Deduplicated country names in first-seen order. The field stays null until the countries
     * callback succeeds, which keeps openLocationSearch inert.
     */
    private ArrayList<String> countryNames;
    private Context context;
    /**
     * Held so onDestroy can cancel a lookup that is still in flight.
     */
    private TimeZoneTask timezoneTask;

    private View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openLocationSearch();
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the time zone row only warns when no country has been chosen yet; it changes
            // nothing else.
            if (view == timezoneLayout) {
                if (countryText.getText().length() <= 0) {
                    Toast.makeText(context, R.string.message_selcet_country,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (view == saveText) {
                // A zone that is still empty at save time falls back to the device's default zone
                // ID and that zone's display name.
                if (address.getCurrent().getZone() == null || address.getCurrent().getZone().equals("")) {
                    TimeZone timeZone = TimeZone.getDefault();
                    String timeZoneId = timeZone.getID();
                    address.getCurrent().setZone(timeZoneId);
                    address.getCurrent().setZoneAbbreviation(timeZone.getDisplayName());
                }

                // City and state back each other up: with city "" and state "X", city becomes "X",
                // and with state empty the reverse happens. When both are empty or both are set,
                // neither changes.
                if (address.getCurrent().getCity().equals("") &&
                        !address.getCurrent().getState().equals("")) {
                    address.getCurrent().setCity(address.getCurrent().getState());
                }

                if (!address.getCurrent().getCity().equals("") &&
                        address.getCurrent().getState().equals("")) {
                    address.getCurrent().setState(address.getCurrent().getCity());
                }

                // Results are delivered only under NavigationDrawerActivity. As a top-level
                // fragment, the address goes out as Gson JSON in a MessageEvent with request code
                // 74 and the fragment leaves the back stack. When nested, the parent must be an
                // AddressReceiverFragment, which receives the Address object itself and nothing is
                // popped.
                if(getActivity() instanceof NavigationDrawerActivity) {
                    if(getParentFragment() == null) {
                        EventBus.getDefault().post(new MessageEvent(74, new Gson().toJson(address)));
                        getFragmentManager().popBackStack();
                    } else {
                        AddressReceiverFragment addressReceiverFragment = (AddressReceiverFragment) getParentFragment();
                        addressReceiverFragment.setAddress(address);
                    }
                }
            }
        }
    };

    private ApiCallback<GetCountriesListResponse> countriesCallback = new ApiCallback<GetCountriesListResponse>() {
        @Override
        public void onSuccess(GetCountriesListResponse response) {
            // Results are dropped when the fragment is detached or ErrorHandler reports an error.
            // In that case countryNames stays null and the country picker stays closed.
            if(response != null) {
                if (getActivity() != null) {
                    if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                        countries = new ArrayList<Country>();
                        countries.addAll(response.getData().getCountriesList());
                        countryNames = new ArrayList<String>();

                        // Deduplicates by name while keeping first-seen order, so the index the
                        // search screen returns lines up with countryNames. For example, countries
                        // A, B, A give the names [A, B].
                        for (Country country : countries) {
                            if (!countryNames.contains(country.getCountry())) {
                                countryNames.add(country.getCountry());
                            }

                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(GetCountriesListResponse response) {
        }
    };

    public static LocationFragment newInstance(String detail) {

        Bundle args = new Bundle();
        args.putString("detail", detail);
        LocationFragment fragment = new LocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Blocking GET that returns the response body with its line breaks removed, since readLine
     * strips them and the lines are joined directly. Any non-200 status or any exception yields
     * "", so a failure looks the same as an empty body. It must run off the main thread, as
     * TimeZoneTask does.
     */
    public static String downloadUrl(String myurl) {
        String result = "";
        try {
            URL url = new URL(myurl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setDoOutput(false);

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));

                while ((line = br.readLine()) != null) {
                    result += line;
                }
            }

            else {
                result = "";

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * The names go to SearchLocationActivity. Request code 52 is what onActivityResult matches
     * when the picked position comes back.
     */
    private void openLocationSearch() {
        if (countryNames != null) {

            Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
            intent.putExtra("SELECTED_ZONE", 0);
            intent.putStringArrayListExtra("search_location_zone", countryNames);
            startActivityForResult(intent, 52);

        }
    }

    /**
     * Configures the autocomplete for geocode results with no history, no location bias and a Done
     * key. Both the country label and the icon beside it open the country search.
     */
    public void initViews(View rootView) {
        placesView = (PlacesAutocompleteTextView) rootView.findViewById(R.id.places_autocomplete);
        placesView.setHistoryManager(null);
        placesView.setResultType(AutocompleteResultType.GEOCODE);
        placesView.setLocationBiasEnabled(false);
        placesView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        placesView.setRawInputType(InputType.TYPE_CLASS_TEXT);
        countryLayout = (LinearLayout) rootView.findViewById(R.id.ll_country);
        timezoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_timezone);
        countryText = (TextView) rootView.findViewById(R.id.tv_country);
        saveText = (TextView) rootView.findViewById(R.id.tv_save);

        rootView.findViewById(R.id.tv_country).setOnClickListener(countryClickListener);
        rootView.findViewById(R.id.imageView8).setOnClickListener(countryClickListener);
    }

    @Override
    public void loadData() {
        // The toolbar is styled only when the host is NavigationDrawerActivity; other hosts are
        // left untouched.
        if (getActivity() instanceof NavigationDrawerActivity) {
            ((NavigationDrawerActivity) getActivity()).showToolbar();
            ((NavigationDrawerActivity) getActivity()).setToolbarColor(
                    R.color.white);
            ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity("Location");
            ((NavigationDrawerActivity) getActivity())
                    .setTitleColor(R.color.profile_tool_bar);
            ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.drawable.ic_left);
        }
    }

    /**
     * Must run after initViews, which assigns every view used here.
     */
    public void setupListeners() {
        timezoneLayout.setOnClickListener(saveClickListener);
        saveText.setOnClickListener(saveClickListener);

        placesView.setOnPlaceSelectedListener(
                new OnPlaceSelectedListener() {
                    @Override public void onPlaceSelected(final Place place) {
                        // A selected suggestion carries no address parts, so a details request
                        // fetches them before anything is written.
                        placesView.getDetailsFor(place, new DetailsCallback() {
                            @Override public void onSuccess(PlaceDetails details) {
                                Log.d("test", "details " + details);
                                // Skips all updates when the fragment has been detached by the
                                // time the details arrive.
                                if(getActivity() != null) {
                                    // The save button becomes enabled as soon as any place's
                                    // details arrive.
                                    saveText.setEnabled(true);
                                    // Each component may carry several types. State comes from the
                                    // first-level administrative area, and city comes from the
                                    // locality or either sublocality type. Because each of those
                                    // overwrites the city, whichever comes last in the list wins.
                                    for (AddressComponent address_component : details.address_components) {
                                        for (AddressComponentType type : address_component.types) {
                                            if (type != null) {
                                                switch (type) {
                                                    case ADMINISTRATIVE_AREA_LEVEL_1:
                                                        address.getCurrent().setState(
                                                                address_component.long_name);
                                                        break;
                                                    case LOCALITY:
                                                        address.getCurrent().setCity(
                                                                address_component.long_name);
                                                        break;
                                                    case SUBLOCALITY_LEVEL_1:
                                                        address.getCurrent().setCity(
                                                                address_component.long_name);
                                                        break;
                                                    case SUBLOCALITY:
                                                        address.getCurrent().setCity(
                                                                address_component.long_name);
                                                        break;
                                                    case COUNTRY:
                                                        address.getCurrent().setCountry(
                                                                address_component.long_name);
                                                        break;
                                                }
                                            }
                                        }
                                    }

                                    // The point is formatted as "lat,lng"; for example, 48.1 and
                                    // 11.5 give "48.1,11.5", which the time zone request embeds.
                                    double lat = details.geometry.location.lat;
                                    double lng = details.geometry.location.lng;
                                    String location = String.valueOf(lat) + "," + String.valueOf(
                                            lng);
                                    timezoneTask = new TimeZoneTask();
                                    // Wrapping the string in a String[] makes it the varargs array
                                    // itself, so the cast to String[] in doInBackground succeeds.
                                    // A bare string would arrive inside an Object[] and fail that
                                    // cast.
                                    timezoneTask.execute(new String[]{location});
                                }
                            }

                            @Override public void onFailure(Throwable failure) {
                                Log.d("test", "failure " + failure);
                            }
                        });
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pan mode applies while this screen is shown; onDestroy switches the window back to
        // resize mode.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Kept for the toast that the save listener shows.
        context = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // POSITION is used as an index into countryNames; the country entry is found by name.
        if (requestCode == 52 && resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();

            // Example: POSITION 1 with names [A, B] selects B.
            int from = b.getInt("POSITION");

            String countryName = countryNames.get(from);
            countryText.setText(countryName);
            // The shared static may have been cleared by an onDestroy, so it is recreated before
            // being written.
            if (address == null) {
                address = new Address();
            }
            // Choosing a country sets the zone to the device's default ID. Only the abbreviation
            // comes from the first Country whose name matches, and it stays null if none does.
            String timezoneId = TimeZone.getDefault().getID();
            address.getCurrent().setZone(timezoneId);
            String abbre = null;
            for (Country country : countries) {
                if (TextUtils.equals(countryName, country.getCountry())) {
                    abbre = country.getAbbreviation();
                    break;
                }
            }
            address.getCurrent().setZoneAbbreviation(abbre);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location, null);
        // Each new view starts from an empty Address, discarding whatever the shared static held
        // before.
        address = new Address();
        initViews(rootView);
        setupListeners();
        // Countries load asynchronously, and the country picker does nothing until they arrive.
        UserProfileApi.getInstance(getActivity()).getCountries(countriesCallback);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes this screen's toolbar and input-mode changes. It cancels a pending lookup so its
        // onPostExecute never runs, then drops the shared address.
        if (getActivity() instanceof NavigationDrawerActivity) {
            ((NavigationDrawerActivity) getActivity()).hideToolbar();
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (timezoneTask != null)
            timezoneTask.cancel(true);
        address = null;
    }

    /**
     * Runs downloadUrl on a background thread and applies the parsed zone on the main thread.
     * Being static, it reaches the address only through the static field.
     */
    private static class TimeZoneTask extends AsyncTask {

        protected String fetchTimeZone(String... params) {
            try {
                String responseString = null;

                // params[0] is the "lat,lng" string from the place listener. format fills the
                // location, timestamp and key query values in that order.
                String urlString = String.format("https://maps.googleapis.com/maps/api/timezone/json?location=%s&timestamp=%s&key=%s", params[0], "0000000000", "YOUR_API_KEY");
                responseString = downloadUrl(urlString);
                return responseString;

            } catch (Exception e) {
                e.printStackTrace();
                // An exception here returns its message, which applyTimeZone passes to the JSON
                // parser; any parse failure there is caught and logged.
                return e.getMessage();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String[] stringParams = (String[]) params;
            return fetchTimeZone(stringParams);
        }

        protected void applyTimeZone(String server_response) {
            try {
                Log.d("response", ""+server_response);
                // Each field is applied only if present, so a response without timeZoneId keeps
                // the earlier zone. An empty body from a failed download makes the JSONObject
                // constructor throw, which is caught and leaves the address unchanged.
                JSONObject jsonResponse = new JSONObject(server_response);
                if(jsonResponse.has("timeZoneId"))
                    address.getCurrent().setZone(jsonResponse.getString("timeZoneId"));
                if(jsonResponse.has("timeZoneName"))
                    address.getCurrent().setZoneAbbreviation(jsonResponse.getString("timeZoneName"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread with the body that doInBackground returned.
            applyTimeZone((String) o);
        }
    }
}
