// Stand-in for seatgeek placesautocomplete's Place (not served here): only the members this app calls.
package com.seatgeek.placesautocomplete.model;

public class Place {
    public final String description;
    public final String place_id;

    public Place(String description, String placeId) {
        this.description = description;
        this.place_id = placeId;
    }
}
