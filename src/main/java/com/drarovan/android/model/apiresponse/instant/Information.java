/*
 * Extra details attached to a chat message: an "action" string and a "members" list, each member
 * holding an "_id" and a structured Name. ChatMessage exposes this through getInformation but does
 * not parcel it. The constructor supplies "" and an empty list when the keys are absent.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Information {

    @SerializedName(value = "action")
    private String action;

    @SerializedName(value = "members")
    private List<Member> members;

    public Information() {
        this.action = "";
        this.members = new ArrayList<>();
    }

    public String getAction() {
        return action;
    }

    public List<Member> getMembers() {
        return members;
    }

    public static class Member {

        @SerializedName(value = "_id")
        private String id;

        @SerializedName(value = "name")
        private Name name;

        public Name getName() {
            return this.name;
        }

    }

}
