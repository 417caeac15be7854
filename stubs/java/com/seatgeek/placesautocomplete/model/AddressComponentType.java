// Stand-in for seatgeek placesautocomplete's AddressComponentType (not served here): only the members this app calls.
package com.seatgeek.placesautocomplete.model;

public enum AddressComponentType {
    ADMINISTRATIVE_AREA_LEVEL_1, LOCALITY, SUBLOCALITY_LEVEL_1, SUBLOCALITY, COUNTRY
}
