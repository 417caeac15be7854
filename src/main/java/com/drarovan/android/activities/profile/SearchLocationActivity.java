/*
 * Lets the user pick a zone from a name list passed in the launch intent, filtering the list as
 * they type, and returns the chosen zone's index. onCreate reads the extras, and setupViews wraps
 * each name with its index for LocationSearchAdapter. The text watcher feeds each edit to the
 * adapter's filter, and a row click ends the activity with the index under "POSITION".
 */
package com.drarovan.android.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.adapters.picker.LocationSearchAdapter;
import com.drarovan.android.model.apiresponse.profile.Country;
import com.drarovan.android.model.apiresponse.settings.SearchItemShareConnectionDAO;
import com.drarovan.android.utilities.KeyboardUtils;

import java.util.ArrayList;

public class SearchLocationActivity extends BaseActivity {

    private EditText searchInput;
    private ListView locationList;
    private LocationSearchAdapter adapter;
    private ArrayList<Country> countries;
    private ArrayList<String> zoneNames;
    /**
     * Index of the currently chosen zone, handed to the adapter; 0 when the caller omits
     * SELECTED_ZONE.
     */
    private int selectedZone;

    private void setupViews() {
        searchInput = (EditText) findViewById(R.id.edt_search_location);
        locationList = (ListView) findViewById(R.id.lv_search_location);

        ArrayList<SearchItemShareConnectionDAO> zones = new ArrayList<>();
        // Each name is paired with its index in zoneNames, so ["North", "South"] becomes ("North",
        // 0, "") and ("South", 1, "").
        for (int i = 0; i < zoneNames.size(); i++) {
            SearchItemShareConnectionDAO zone = new SearchItemShareConnectionDAO(zoneNames.get(i), i, "");
            zones.add(zone);
        }
        adapter = new LocationSearchAdapter(selectedZone, this, zones);
        locationList.setAdapter(adapter);

        locationList.setOnItemClickListener(itemClickListener);
        searchInput.addTextChangedListener(searchWatcher);
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change refilters with the whole current text; Filter works asynchronously and
            // updates the list when it finishes.
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent();
            // The returned index is read from the row's tag, which must be an Integer; the click
            // position would instead count rows of the filtered list.
            int zone = ((Integer) view.getTag()).intValue();
            intent.putExtra("POSITION", zone);
            setResult(RESULT_OK,intent);
            finish();
        }
    };

    /**
     * Finishes first and then hides the soft keyboard, returning no result, so the caller gets
     * RESULT_CANCELED.
     */
    public void onBack(View view){
        finish();
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        // The launch intent must carry extras, since the bundle is used without a null check.
        Bundle bundle = getIntent().getExtras();
        countries = bundle.getParcelableArrayList("search_location");
        zoneNames = bundle.getStringArrayList("search_location_zone");
        selectedZone = getIntent().getIntExtra("SELECTED_ZONE",0);
        setupViews();
    }
}
