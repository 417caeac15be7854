package com.drarovan.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Preview data of a web link in a chat message. The app reads none of its fields yet.
 */
public class WebLinkPreviewDataBean implements Parcelable {

    public WebLinkPreviewDataBean() {
    }

    /**
     * Nothing is read or written, so a copy made through a parcel always comes back empty. Any
     * field added later must be written and read here in the same order.
     */
    protected WebLinkPreviewDataBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<WebLinkPreviewDataBean> CREATOR = new Parcelable.Creator<WebLinkPreviewDataBean>() {
        @Override
        public WebLinkPreviewDataBean createFromParcel(Parcel source) {
            return new WebLinkPreviewDataBean(source);
        }

        @Override
        public WebLinkPreviewDataBean[] newArray(int size) {
            return new WebLinkPreviewDataBean[size];
        }
    };
}
