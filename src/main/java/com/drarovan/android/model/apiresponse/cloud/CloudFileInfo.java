/*
 * Lightweight cloud file record that can be passed between Android components as a Parcelable. It
 * can be built from JSON, from a CloudFile, from six explicit strings or from a Parcel. It keeps
 * id, type, name, nature, link, MIME type and size, and CREATOR rebuilds it through the Parcel
 * constructor. writeToParcel and that constructor must handle the same fields in the same order.
 */
package com.drarovan.android.model.apiresponse.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CloudFileInfo implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel and to size arrays
     * of them.
     */
    public static final Parcelable.Creator<CloudFileInfo> CREATOR = new Parcelable.Creator<CloudFileInfo>() {
        @Override
        public CloudFileInfo createFromParcel(Parcel source) {
            return new CloudFileInfo(source);
        }

        @Override
        public CloudFileInfo[] newArray(int size) {
            return new CloudFileInfo[size];
        }
    };

    @SerializedName("_id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("name")
    private String name;

    @SerializedName("nature")
    private String nature;

    @SerializedName("link")
    private String sourcePath;

    @SerializedName("mimeType")
    private String mimeType;

    @SerializedName("size")
    private long size;

    public CloudFileInfo() {
        id = "";
        type = "";
        name = "";
        nature = "";
        sourcePath = "";
        mimeType = "";
        size = 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes: six strings, then the size as a long.
     * Adding or moving a field on one side only would shift every later value.
     */
    protected CloudFileInfo(Parcel in) {
        id = in.readString();
        type = in.readString();
        name = in.readString();
        nature = in.readString();
        sourcePath = in.readString();
        mimeType = in.readString();
        size = in.readLong();
    }

    /**
     * A null source leaves every string null and the size 0, because no field has an initializer.
     */
    public CloudFileInfo(CloudFile cloudFile) {
        if (cloudFile != null) {
            id = cloudFile.getId();
            type = cloudFile.getType();
            name = cloudFile.getName();
            nature = cloudFile.getNature();
            sourcePath = cloudFile.getSourcePath();
            mimeType = cloudFile.getMimeType();
            size = cloudFile.getFileSize();
        }
    }

    /**
     * size is not a parameter, so it stays 0 on this path.
     */
    public CloudFileInfo(String _id, String _type, String _name, String _nature, String _url, String _mimeType) {
        this.id = _id;
        this.type = _type;
        this.name = _name;
        this.nature = _nature;
        this.sourcePath = _url;
        this.mimeType = _mimeType;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Same rule as in CloudFile: the text from the last dot onward is cut, but a name starting
     * with a dot, such as ".env.bak", comes back whole.
     */
    public String filewithoutExtension() {
        if (this.name.indexOf(".") > 0) {
            return this.name.substring(0, this.name.lastIndexOf("."));
        }
        return this.name;
    }

    public String getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getNature() {
        return nature;
    }

    public long getSize() {
        return size;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public void setSourcePath(String path) {
        this.sourcePath = path;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.nature);
        dest.writeString(this.sourcePath);
        dest.writeString(this.mimeType);
        dest.writeLong(this.size);
    }
}
