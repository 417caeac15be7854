/*
 * Gson-mapped reply that returns a user's groups and connections together under "data". The lists
 * can be read and replaced through the Data accessors.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetConnectionGroupResponse extends BaseResponse {

    @SerializedName("data")
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    /**
     * Both lists start empty so missing keys leave usable lists. The setters replace the list
     * objects rather than copying into them.
     */
    public static class Data {
        @SerializedName("groups")
        List<Group> groups = new ArrayList<>();

        @SerializedName("connections")
        List<GetConnectionListResponse.MyConnection> connections = new ArrayList<>();

        public List<GetConnectionListResponse.MyConnection> getConnections() {
            return connections;
        }

        public List<Group> getGroups() {
            return groups;
        }

        public void setConnections(List<GetConnectionListResponse.MyConnection> connections) {
            this.connections = connections;
        }

        public void setGroups(List<Group> groups) {
            this.groups = groups;
        }
    }
}
