package com.drarovan.android.utilities;

import android.content.Context;

import com.drarovan.android.cache.AppPreferences;

/**
 * Gives the services the signed-in user's token, as kept by AppPreferences.
 */
public class SessionManager {

    private static SessionManager instance;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * The value of the "Authorization" header: "Bearer " and the token. Without a token it is
     * only "Bearer ", which ApiFactory leaves out of the request.
     */
    public String getAuthToken(Context context) {
        // Read from AppPreferences on each call; nothing is kept here, so a new sign-in shows at
        // once.
        return AppPreferences.getInstance(context).getBearerToken();
    }
}
