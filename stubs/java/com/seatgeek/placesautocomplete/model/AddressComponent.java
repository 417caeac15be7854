// Stand-in for seatgeek placesautocomplete's AddressComponent (not served here): only the members this app calls.
package com.seatgeek.placesautocomplete.model;

import java.util.List;

public class AddressComponent {
    public final String long_name;
    public final List<AddressComponentType> types;

    public AddressComponent(String longName, List<AddressComponentType> types) {
        this.long_name = longName;
        this.types = types;
    }
}
