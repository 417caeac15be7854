/*
 * Holds the session id, API key and token that Gson parses from JSON, and lets them travel between
 * Android components as a Parcel. The no-arg constructor gives empty strings for absent keys. The
 * Parcel constructor reads the three strings back in the same order that writeToParcel writes
 * them: session id, API key, token.
 */
package com.drarovan.android.model.apiresponse.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OpenTokDetail implements Parcelable {
    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray only allocates
     * an array of the given size, with every slot null.
     */
    public static final Creator<OpenTokDetail> CREATOR = new Creator<OpenTokDetail>() {
        @Override
        public OpenTokDetail createFromParcel(Parcel in) {
            return new OpenTokDetail(in);
        }
        @Override
        public OpenTokDetail[] newArray(int size) {
            return new OpenTokDetail[size];
        }
    };
    @SerializedName("sessionId")
    private String sessionId;
    @SerializedName("apiKey")
    private String apiKey;
    @SerializedName("token")
    private String token;

    public OpenTokDetail() {
        this.sessionId = "";
        this.apiKey = "";
        this.token = "";
    }

    protected OpenTokDetail(Parcel in) {
        this.sessionId = in.readString();
        this.apiKey = in.readString();
        this.token = in.readString();
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getToken() {
        return this.token;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        dest.writeString(this.apiKey);
        dest.writeString(this.token);
    }
}
