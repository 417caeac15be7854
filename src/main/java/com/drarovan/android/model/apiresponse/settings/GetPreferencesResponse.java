/*
 * Maps an answer whose "data" object holds a "preferences" object; the constructor and the field
 * initializer give both levels a default, so getData().getPreferences() is not null when the keys
 * are missing.
 */
package com.drarovan.android.model.apiresponse.settings;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The saved privacy preferences of the user.
 */
public class GetPreferencesResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public GetPreferencesResponse() {
        this.data = new Data();
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("preferences")
        private Preferences preferences = new Preferences();

        public Preferences getPreferences() {
            return preferences;
        }
    }
}
