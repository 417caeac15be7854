package com.drarovan.android.model.apirequest.notes;

import java.util.List;

/**
 * Meeting body that is sent. Attendees are plain id strings, unlike Meeting, which holds Attendees
 * objects.
 */
public class MeetingRequest {

    private String agenda;

    private List<String> attendees;

    private String discussions;

    private List<ToDoItem> action;

    public List<ToDoItem> getAction() {
        return action;
    }

    public String getAgenda() {
        return agenda;
    }

    public List<String> getAttendees() {
        return attendees;
    }

    public String getDiscussions() {
        return discussions;
    }

    /**
     * Set List of action items
     *
     * @param action Item List
     */
    public void setAction(List<ToDoItem> action) {
        this.action = action;
    }

    /**
     * Set the Agenda of the event
     *
     * @param agenda Agenda title
     */
    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    /**
     * Set the attendees of the event
     *
     * @param attendees Attendees List
     */
    public void setAttendees(List<String> attendees) {
        // The list is kept by reference and not copied.
        this.attendees = attendees;
    }

    /**
     * Set the Discussion happened in event
     *
     * @param discussions String Object
     */
    public void setDiscussions(String discussions) {
        this.discussions = discussions;
    }


}
