/*
 * Holds a note that Gson fills from JSON and Android passes between components as a Parcelable.
 * The no-arg constructor starts every field as an empty string. The Parcel constructor and
 * writeToParcel must handle id, name and nature in the same order, and CREATOR uses that
 * constructor to rebuild instances.
 */
package com.drarovan.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A note attached to a chat message.
 */
public class Note implements Parcelable {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("nature")
    private String nature;

    public Note() {
        this.id = "";
        this.name = "";
        this.nature = "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one without the other silently
     * swaps field values.
     */
    protected Note(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.nature = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.nature);
    }

    /**
     * Android finds this public static field by name when it unparcels a Note.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
