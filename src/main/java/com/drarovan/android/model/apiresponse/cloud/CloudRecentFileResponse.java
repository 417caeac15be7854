/*
 * Gson-mapped reply for recently used cloud content, with a "files" section and an "images"
 * section under "data". Each section carries a server total and a list of CloudFile entries.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CloudRecentFileResponse extends BaseResponse {

    @SerializedName("data")
    private CloudRecentData data;

    public CloudRecentData getData() {
        return data;
    }

    /**
     * Either section is null when its key is missing, because neither field has a default.
     */
    public static class CloudRecentData {
        @SerializedName("files")
        CloudRecentFile cloudRecentFile;

        public CloudRecentFile getCloudRecentFile() {
            return cloudRecentFile;
        }

        @SerializedName("images")
        CloudRecentImage cloudRecentImage;

        public CloudRecentImage getCloudRecentImage() {
            return cloudRecentImage;
        }
    }

    public static class CloudRecentFile {

        @SerializedName("total")
        int total;

        public int getTotal() {
            return total;
        }

        @SerializedName("list")
        ArrayList<CloudFile> list;

        public ArrayList<CloudFile> getList() {
            return list;
        }
    }

    public static class CloudRecentImage {

        @SerializedName("total")
        int total;

        public int getTotal() {
            return total;
        }

        @SerializedName("list")
        ArrayList<CloudFile> list;

        public ArrayList<CloudFile> getList() {
            return list;
        }
    }
}
