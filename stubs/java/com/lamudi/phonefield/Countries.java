// Stand-in for lamudi phone-field's Countries (not served here): only the members this app calls.
// The list is every ISO region with its calling code from libphonenumber, sorted by name.
package com.lamudi.phonefield;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Countries {
    public static final List<Country> COUNTRIES = new ArrayList<>();

    static {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (String region : util.getSupportedRegions()) {
            COUNTRIES.add(new Country(region, new Locale("", region).getDisplayCountry(Locale.ENGLISH),
                    util.getCountryCodeForRegion(region)));
        }
        Collections.sort(COUNTRIES, (a, b) -> a.getName().compareTo(b.getName()));
    }
}
