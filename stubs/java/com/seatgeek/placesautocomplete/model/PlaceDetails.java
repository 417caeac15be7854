// Stand-in for seatgeek placesautocomplete's PlaceDetails (not served here): only the members this app calls.
package com.seatgeek.placesautocomplete.model;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetails {
    public final List<AddressComponent> address_components = new ArrayList<>();
    public final Geometry geometry = new Geometry();

    public static class Geometry {
        public final Location location = new Location();
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}
