package com.drarovan.android.model.apirequest.instant;

import java.util.List;

/**
 * Chat creation payload: an opening message and the member ids.
 */
public class CreateChatRequest {

    private List<String> members;

    private String message;

    /**
     * Parameterised Constructor
     *
     * @param message message string
     * @param members the list of members
     */
    public CreateChatRequest(String message, List<String> members) {
        // The members list is kept by reference and not copied.
        this.members = members;
        this.message = message;
    }

    /**
     * Return String List of User ID
     *
     * @return String List
     */
    public List<String> getMembers() {
        return members;
    }

    /**
     * Return String message
     *
     * @return String
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set the user id list
     *
     * @param members String Object
     */
    public void setMembers(List<String> members) {
        this.members = members;
    }

    /**
     * Set the message
     *
     * @param message String Object
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
