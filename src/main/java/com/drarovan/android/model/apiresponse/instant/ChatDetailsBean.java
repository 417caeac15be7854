/*
 * Maps the chat details answer into nested classes: a top-level data object that holds the
 * participant list, the attachment list wrapper and the user's settings. Every nested field starts
 * with an empty list or a new object, so once data itself is set a caller can reach the attachment
 * list or the muted flag without null checks for keys the JSON leaves out.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one chat group: its participants, its attachments and the user's settings for it.
 */
public class ChatDetailsBean extends BaseResponse {

    /**
     * Has no initializer, unlike the nested fields, so getData() returns null when the answer has
     * no data key.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("participants")
        private List<Participants> participants = new ArrayList<>();

        @SerializedName("attachmentData")
        private AttachmentData attachmentData = new AttachmentData();

        @SerializedName("settings")
        private Settings settings = new Settings();

        public List<Participants> getParticipants() {
            return participants;
        }

        public AttachmentData getAttachmentData() {
            return attachmentData;
        }

        public Settings getSettings() {
            return settings;
        }
    }

    public static class AttachmentData {
        /**
         * The JSON places the attachment array one level down under "list", so the path is data,
         * then attachmentData, then list.
         */
        @SerializedName("list")
        private List<Attachment> list = new ArrayList<>();

        public List<Attachment> getList() {
            return list;
        }
    }

    public static class Settings {
        @SerializedName("notification")
        private Notification notification = new Notification();

        public Notification getNotification() {
            return notification;
        }
    }

    public static class Notification {
        /**
         * False when the key is absent, since a boolean field defaults to false.
         */
        @SerializedName("muted")
        private boolean muted;

        public boolean isMuted() {
            return muted;
        }
    }

    /**
     * A file, image or note sent in the chat.
     */
    public static class Attachment {
        @SerializedName("messageId")
        private String messageId = "";

        @SerializedName("url")
        private String url = "";

        @SerializedName("filename")
        private String filename = "";

        @SerializedName("mediaType")
        private String mediaType = "";

        @SerializedName("nature")
        private String nature = "";

        @SerializedName("cloudId")
        private String cloudId = "";

        @SerializedName("noteId")
        private String noteId = "";

        /**
         * Zero when the JSON has no size key.
         */
        @SerializedName("size")
        private long size;

        public String getMessageId() {
            return messageId;
        }

        public String getUrl() {
            return url;
        }

        public String getFilename() {
            return filename;
        }

        public String getMediaType() {
            return mediaType;
        }

        public String getNature() {
            return nature;
        }

        public String getCloudId() {
            return cloudId;
        }

        public String getNoteId() {
            return noteId;
        }

        public long getSize() {
            return size;
        }
    }
}
