// Stand-in for seatgeek placesautocomplete's AutocompleteResultType (not served here): only the members this app calls.
package com.seatgeek.placesautocomplete.model;

public enum AutocompleteResultType {
    GEOCODE, ADDRESS, ESTABLISHMENT
}
