package com.drarovan.android.utilities;

import com.scottyab.aescrypt.AESCrypt;

/**
 * Thin wrappers over AESCrypt that turn any exception into a printed stack trace and an empty
 * result.
 */
public class CryptoUtils {
    public static String encrypt(String secret, String text) {
        String encoded;
        try {
            encoded = AESCrypt.encrypt(secret, text);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, callers get "" instead of an exception.
            encoded = "";
        }
        return encoded;
    }

    public static String decrypt(String secret, String text) {
        String decoded;
        try {
            decoded = AESCrypt.decrypt(secret, text);

        } catch (Exception e) {
            e.printStackTrace();
            decoded = "";
        }
        return decoded;
    }
}
