package com.drarovan.android.utilities;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lazily created single instance with format checks; each check needs a non-null string.
 */
public class InputValidator {

    private static InputValidator instance;

    private InputValidator() {}

    public static InputValidator getInstance() {
        if (instance == null) {
            instance = new InputValidator();
        }
        return instance;
    }

    public boolean isValidName(String name) {
        // The name must be letters in words joined by single spaces: "Ann Lee" passes, but "Ann
        // Lee" and "Ann " fail.
        String NAME_PATTERN = "[a-zA-Z]+([ ][a-zA-Z]+)*";
        Pattern pattern = Pattern.compile(NAME_PATTERN);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    public boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isValidPhone(String phone) {
        // The length bounds of 6 to 13 come first, then the Android phone pattern must match the
        // whole string.
        return phone.length() >= 6 && phone.length() <= 13 && Patterns.PHONE.matcher(phone).matches();
    }

    public boolean isValidPassword(String password) {
        return password.length() >= 8;
    }
}
