// Stand-in for lamudi phone-field's Country (not served here): only the members this app calls.
package com.lamudi.phonefield;

public class Country {
    private final String code;
    private final String name;
    private final int dialCode;

    public Country(String code, String name, int dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getDialCode() {
        return dialCode;
    }

    @Override
    public String toString() {
        return name + " (+" + dialCode + ")";
    }
}
