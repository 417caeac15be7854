package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.a.a.c_2;

import java.util.ArrayList;

/**
 * Recent files and images, each carrying its own server total and list.
 */
public class CloudRecentFileResponse extends BaseResponse {

    @c_2(a = "data")
    private CloudRecentData data;

    public CloudRecentData getData() {
        return data;
    }

    public static class CloudRecentData {
        @c_2(a = "files")
        CloudRecentFile cloudRecentFile;

        public CloudRecentFile getCloudRecentFile() {
            return cloudRecentFile;
        }

        @c_2(a = "images")
        CloudRecentImage cloudRecentImage;

        public CloudRecentImage getCloudRecentImage() {
            return cloudRecentImage;
        }
    }

    /**
     * total comes from the server and need not equal list.size(). list is null when "list" is
     * missing.
     */
    public static class CloudRecentFile {

        @c_2(a = "total")
        int total;

        public int getTotal() {
            return total;
        }

        @c_2(a = "list")
        ArrayList<CloudFile> list;

        public ArrayList<CloudFile> getList() {
            return list;
        }
    }

    public static class CloudRecentImage {

        @c_2(a = "total")
        int total;

        public int getTotal() {
            return total;
        }

        @c_2(a = "list")
        ArrayList<CloudFile> list;

        public ArrayList<CloudFile> getList() {
            return list;
        }
    }
}
