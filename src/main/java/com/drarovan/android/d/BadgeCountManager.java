package com.drarovan.android.d;

import android.content.Context;

import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.notification.NotificationBadgeCountSocketResponse;

public class BadgeCountManager {
    private static BadgeCountManager instance = null;

    /*
     * Private constructor for singleton class
     * */
    private BadgeCountManager() {
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static BadgeCountManager getInstance() {
        if (instance == null)
            instance = new BadgeCountManager();
        return instance;
    }

    /*
     * Stores all badge counts of the response in the app preferences
     * @param badgeCountResponse Response containing all badge values
     * @param context Context to access the preferences
     * */
    public void updateBadgeCounts(NotificationBadgeCountSocketResponse badgeCountResponse, Context context) {

            // Each count is stored under a fixed preference key. Code that reads the badges must
            // use the same key strings.
            int notes=badgeCountResponse.getSocial();
            AppPreferences.getInstance(context).putInt("social_count", notes);

            int notecount=badgeCountResponse.getInstant();
            AppPreferences.getInstance(context).putInt("instant_count", notecount);

            int odigidex_count=badgeCountResponse.getDigidex();
            AppPreferences.getInstance(context).putInt("digidex_count", odigidex_count);

            int cloud_count=badgeCountResponse.getCloud();
            AppPreferences.getInstance(context).putInt("cloud_count", cloud_count);

            int notes_count=badgeCountResponse.getNotes();
            AppPreferences.getInstance(context).putInt("notes_count", notes_count);
    }
}
