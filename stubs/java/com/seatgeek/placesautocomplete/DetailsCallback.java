// Stand-in for seatgeek placesautocomplete's DetailsCallback (not served here): only the members this app calls.
package com.seatgeek.placesautocomplete;

import com.seatgeek.placesautocomplete.model.PlaceDetails;

public interface DetailsCallback {
    void onSuccess(PlaceDetails details);

    void onFailure(Throwable failure);
}
