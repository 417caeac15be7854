/*
 * Gson-mapped reply that lists who an item is shared with under "data.shared".
 * getNotNullSharedUsers turns those raw entries into ConnectionGroup-backed contacts ready for
 * display.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CloudSharedUserResponse extends BaseResponse {

    public CloudSharedUserData getData() {
        return mData;
    }

    @SerializedName("data")
    private CloudSharedUserData mData = new CloudSharedUserData();

    public static class CloudSharedUserData {
        public List<CloudSharedContact> getSharedUserList() {
            return mSharedUserList;
        }

        @SerializedName("shared")
        private List<CloudSharedContact> mSharedUserList = new ArrayList<>();

        /**
         * Builds a fresh list and leaves the raw list unchanged. Each present user or group
         * becomes its own new contact wrapping a ConnectionGroup, so an entry with both adds two
         * and an entry with neither adds none. For example, raw entries [user, group, empty] give
         * two contacts. A null or empty raw list gives an empty list.
         */
        public List<CloudSharedContact> getNotNullSharedUsers() {
            List<CloudSharedContact> list = new ArrayList<>();

            if (mSharedUserList == null || mSharedUserList.isEmpty()) {
                return list;
            }

            for (CloudSharedContact cloudSharedContact : mSharedUserList) {
                if (cloudSharedContact.getCloudUser() != null) {
                    list.add(new CloudSharedContact(new ConnectionGroup(cloudSharedContact.getCloudUser())));
                }
                if (cloudSharedContact.getGroup() != null) {
                    list.add(new CloudSharedContact(new ConnectionGroup(cloudSharedContact.getGroup())));
                }
            }
            return list;
        }

    }
}
