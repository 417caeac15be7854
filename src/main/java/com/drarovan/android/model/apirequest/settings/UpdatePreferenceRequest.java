/*
 * Request body that puts a Preferences object under the "preferences" key. The field stays null
 * until setPreferences is called.
 */
package com.drarovan.android.model.apirequest.settings;

import com.drarovan.android.model.apiresponse.settings.Preferences;
import com.google.gson.annotations.SerializedName;

/**
 * The privacy preferences to save.
 */
public class UpdatePreferenceRequest {

    @SerializedName("preferences")
    private Preferences preferences;

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }
}
