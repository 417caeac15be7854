/*
 * Reply to creating a chat: BaseResponse plus a "data" object that carries the new group thread
 * and its message. Every level defaults to an empty instance through the no-arg constructors Gson
 * calls, so for a reply without the "data" key, getData().getGroup().getId() returns "" instead of
 * throwing.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class CreateChatResponse extends BaseResponse {

    @SerializedName("data")
    private Data data;

    public CreateChatResponse() {
        this.data = new Data();
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("group")
        private ChatMessageThread group;

        @SerializedName("message")
        private ChatMessage message;

        /**
         * Both parts start as empty objects, so callers can read them before checking what the
         * server sent.
         */
        public Data() {
            this.group = new ChatMessageThread();
            this.message = new ChatMessage();
        }

        public ChatMessageThread getGroup() {
            return group;
        }

        public void setGroup(ChatMessageThread group) {
            this.group = group;
        }

        public ChatMessage getMessage() {
            return message;
        }

        public void setMessage(ChatMessage message) {
            this.message = message;
        }

    }

}
