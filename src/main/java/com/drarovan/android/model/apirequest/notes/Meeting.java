package com.drarovan.android.model.apirequest.notes;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Meeting as read back, with full Attendees objects. MeetingRequest sends the attendees only as id
 * strings.
 */
public class Meeting {

    @c_2(a = "agenda")
    private String agenda;

    @c_2(a = "discussions")
    private String discussions;

    @c_2(a = "attendees")
    private List<Attendees> attendees;

    @c_2(a = "action")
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
