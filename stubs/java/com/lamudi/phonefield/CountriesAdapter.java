// Stand-in for lamudi phone-field's CountriesAdapter (not served here): only the members this app calls.
package com.lamudi.phonefield;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class CountriesAdapter extends ArrayAdapter<Country> {
    public CountriesAdapter(Context context, List<Country> countries) {
        super(context, android.R.layout.simple_spinner_item, countries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
