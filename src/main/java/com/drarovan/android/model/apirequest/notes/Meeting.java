package com.drarovan.android.model.apirequest.notes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Meeting {

    @SerializedName("agenda")
    private String agenda;

    @SerializedName("discussions")
    private String discussions;

    /**
     * Each attendee here is a full record, while MeetingRequest sends attendees as plain strings.
     */
    @SerializedName("attendees")
    private List<Attendees> attendees;

    @SerializedName("action")
    private List<ToDoItem> action;

    public List<ToDoItem> getAction() {
        return action;
    }

    public String getAgenda() {
        return agenda;
    }

    public List<Attendees> getAttendees() {
        return attendees;
    }

    public String getDiscussions() {
        return discussions;
    }
}
