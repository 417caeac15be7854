/*
 * Models one notification: its id, category, activity, creation and modification times, lists of
 * ActionBy, NotifyTo and Message entries, and a Metadata object with the items it refers to. Gson
 * fills it from the list in GetNotification, and it can be parcelled; the nested Metadata is
 * written as a Parcelable, while the ActionBy, NotifyTo and Message lists go through their CREATOR
 * objects.
 */
package com.drarovan.android.model.apiresponse.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotificationData implements Parcelable {

    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        @Override
        public NotificationData createFromParcel(Parcel in) {
            return new NotificationData(in);
        }

        @Override
        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };

    @SerializedName("metaData")
    private Metadata metaData;
    @SerializedName("category")
    private String category;
    @SerializedName("createdOn")
    private long createdOn;
    @SerializedName("modifiedOn")
    private long modifiedOn;
    @SerializedName("actionBy")
    private List<ActionBy> actionBy;
    @SerializedName("_id")
    private String id;
    @SerializedName("notifyTo")
    private List<NotifyTo> notifyTo;
    @SerializedName("messages")
    private List<Message> messages;
    @SerializedName("activity")
    private String activity;

    /**
     * Every field gets a non-null default (empty strings, empty lists, a fresh Metadata and zero
     * times), so an item with missing keys can be read without null checks.
     */
    public NotificationData() {
        this.id = "";
        this.metaData = new Metadata();
        this.category = "";
        this.createdOn = 0;
        this.modifiedOn = 0;
        this.actionBy = new ArrayList<>();
        this.notifyTo = new ArrayList<>();
        this.messages = new ArrayList<>();
        this.activity = "";
    }

    /**
     * The order must match writeToParcel: id, metaData, category, createdOn, modifiedOn, actionBy,
     * notifyTo, messages, activity. readParcelable needs Metadata's class loader to find its
     * CREATOR; the typed lists come back null if null lists were written.
     */
    protected NotificationData(Parcel in) {
        this.id = in.readString();
        this.metaData = in.readParcelable(Metadata.class.getClassLoader());
        this.category = in.readString();
        this.createdOn = in.readLong();
        this.modifiedOn = in.readLong();
        this.actionBy = in.createTypedArrayList(ActionBy.CREATOR);
        this.notifyTo = in.createTypedArrayList(NotifyTo.CREATOR);
        this.messages = in.createTypedArrayList(Message.CREATOR);
        this.activity = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records the Metadata class name before its fields so the reader can recreate
     * it; writeTypedList writes a length and then each element without class names, which is why
     * the reader must name each CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.metaData, flags);
        dest.writeString(this.category);
        dest.writeLong(this.createdOn);
        dest.writeLong(this.modifiedOn);
        dest.writeTypedList(this.actionBy);
        dest.writeTypedList(this.notifyTo);
        dest.writeTypedList(this.messages);
        dest.writeString(this.activity);
    }

    /**
     * Getters hand back the stored lists themselves, so changes through them affect this
     * notification.
     */
    public List<ActionBy> getActionBy() {
        return actionBy;
    }

    public void setActionBy(List<ActionBy> actionBy) {
        this.actionBy = actionBy;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public Metadata getMetaData() {
        return metaData;
    }

    public void setMetaData(Metadata metaData) {
        this.metaData = metaData;
    }

    public long getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(long modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public List<NotifyTo> getNotifyTo() {
        return notifyTo;
    }

    public void setNotifyTo(List<NotifyTo> notifyTo) {
        this.notifyTo = notifyTo;
    }
}
