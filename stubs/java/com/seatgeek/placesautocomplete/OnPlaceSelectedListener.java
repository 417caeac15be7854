// Stand-in for seatgeek placesautocomplete's OnPlaceSelectedListener (not served here): only the members this app calls.
package com.seatgeek.placesautocomplete;

import com.seatgeek.placesautocomplete.model.Place;

public interface OnPlaceSelectedListener {
    void onPlaceSelected(Place place);
}
