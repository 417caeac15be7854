package com.drarovan.android.utilities;

public class CryptoUtils {
    /**
     * Returns an empty string on any exception, so callers cannot tell a failure apart from an
     * empty result.
     */
    public static String encrypt(String text, String secret) {
        String encoded;
        try {
            encoded = com.e.a.a_2.a(text, secret);
        } catch (Exception e) {
            e.printStackTrace();
            encoded = "";
        }
        return encoded;
    }

    /**
     * Like encrypt, this returns an empty string when anything goes wrong.
     */
    public static String decrypt(String text, String secret) {
        String decoded;
        try {
            decoded = com.e.a.a_2.b(text, secret);

        } catch (Exception e) {
            e.printStackTrace();
            decoded = "";
        }
        return decoded;
    }
}
