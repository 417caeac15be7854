/*
 * Gson model of an address that wraps one Current location. The field initializers give a non-null
 * Current whose strings are all empty when the JSON leaves those keys out. Callers such as the
 * setup wizard can therefore join city and country without null checks.
 */
package com.drarovan.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user's address. Only the current location is kept; it starts non-null with empty fields.
 */
public class Address {

    /**
     * There is no setter, so callers change the location by editing the object that getCurrent
     * returns.
     */
    @SerializedName("current")
    private Current current = new Current();

    public Current getCurrent() {
        return current;
    }

    /**
     * Static nested, so Gson can create it without an enclosing Address instance.
     */
    public static class Current {
        @SerializedName("city")
        private String city = "";
        @SerializedName("state")
        private String state = "";
        @SerializedName("country")
        private String country = "";
        @SerializedName("zone")
        private String zone = "";
        @SerializedName("zoneAbbreviation")
        private String zoneAbbreviation = "";

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getCountry() {
            return country;
        }

        public String getZone() {
            return zone;
        }

        public String getZoneAbbreviation() {
            return zoneAbbreviation;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public void setZoneAbbreviation(String zoneAbbreviation) {
            this.zoneAbbreviation = zoneAbbreviation;
        }
    }
}
