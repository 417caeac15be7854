/*
 * Reply whose "data" object holds a "list" of albums. getAlbumList reaches through Data, so
 * callers need not touch the wrapper.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CloudAlbumResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public CloudAlbumResponse() {
        // Both this Data and its list are created up front, so a reply without "data" yields an
        // empty list.
        data = new Data();
    }

    public List<CloudAlbum> getAlbumList() {
        return data.getAlbumList();
    }

    public static class Data {
        @SerializedName("list")
        private List<CloudAlbum> albumList;

        public Data() {
            albumList = new ArrayList<>();
        }

        public List<CloudAlbum> getAlbumList() {
            return albumList;
        }
    }
}
