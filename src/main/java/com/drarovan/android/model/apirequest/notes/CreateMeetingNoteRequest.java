package com.drarovan.android.model.apirequest.notes;

import com.google.gson.annotations.Expose;

/**
 * Meeting note payload: a note name plus its MeetingRequest body.
 */
public class CreateMeetingNoteRequest {

    @Expose
    private MeetingRequest meeting;

    @Expose
    private String name;

    public MeetingRequest getMeeting() {
        return meeting;
    }

    public String getName() {
        return name;
    }

    /**
     * Set the meeting object
     *
     * @param meeting MeetingRequest Object
     */
    public void setMeeting(MeetingRequest meeting) {
        // The object is stored by reference, so later edits to it show up in this request.
        this.meeting = meeting;
    }

    /**
     * Set the note name
     *
     * @param name String Object
     */
    public void setName(String name) {
        this.name = name;
    }

}
