// Stand-in for seatgeek placesautocomplete's PlacesAutocompleteTextView (not served here): only the members this app calls.
// The Google Places service cannot be reached: the typed text, confirmed with the keyboard's
// action, is the chosen place, and its details are read from it as "city, state, country".
package com.seatgeek.placesautocomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.seatgeek.placesautocomplete.model.AddressComponent;
import com.seatgeek.placesautocomplete.model.AddressComponentType;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.model.PlaceDetails;

import java.util.Collections;

public class PlacesAutocompleteTextView extends AutoCompleteTextView {
    private OnPlaceSelectedListener listener;

    public PlacesAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here, while the library keeps this setting for its Places requests.
     */
    public void setHistoryManager(Object historyManager) {
    }

    public void setResultType(AutocompleteResultType resultType) {
    }

    public void setLocationBiasEnabled(boolean enabled) {
    }

    public void setOnPlaceSelectedListener(OnPlaceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        String text = getText().toString().trim();
        if (listener != null && !text.isEmpty()) {
            listener.onPlaceSelected(new Place(text, text));
        }
    }

    /**
     * Unlike the library's Places request, this answers at once, never calls onFailure and leaves
     * the location at 0,0; "a, b, c, d" yields b, c, d.
     */
    public void getDetailsFor(Place place, DetailsCallback callback) {
        String[] parts = place.description.split(",");
        PlaceDetails details = new PlaceDetails();
        AddressComponentType[] types = parts.length >= 3
                ? new AddressComponentType[]{AddressComponentType.LOCALITY, AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_1, AddressComponentType.COUNTRY}
                : new AddressComponentType[]{AddressComponentType.LOCALITY, AddressComponentType.COUNTRY};
        for (int i = 0; i < parts.length && i < types.length; i++) {
            int index = parts.length - Math.min(parts.length, types.length) + i;
            details.address_components.add(new AddressComponent(parts[index].trim(), Collections.singletonList(types[i])));
        }
        callback.onSuccess(details);
    }
}
