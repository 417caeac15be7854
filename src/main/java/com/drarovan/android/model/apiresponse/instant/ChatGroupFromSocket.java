package com.drarovan.android.model.apiresponse.instant;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the socket events "group:created" and "member:added": the group and, for a new
 * group, its first message.
 */
public class ChatGroupFromSocket {
    @SerializedName("group")
    private ChatMessageThread chatMessageThread;
    /**
     * Neither field has a default; either one is null when its key is missing from the event
     * payload.
     */
    @SerializedName("message")
    private ChatMessage message;

    public ChatMessageThread getChatMessageThread() {
        return chatMessageThread;
    }

    public ChatMessage getMessage() {
        return message;
    }
}
