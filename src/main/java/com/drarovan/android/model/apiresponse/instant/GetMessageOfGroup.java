/*
 * Message listing for a group. With no SerializedName annotations, Gson matches the field names,
 * so the JSON must use "data" and, inside it, "messages". Both levels start with empty defaults.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

import java.util.ArrayList;

public class GetMessageOfGroup extends BaseResponse {

  private Data data;

  public GetMessageOfGroup() {
    this.data = new Data();
  }

  public Data getData() {
    return data;
  }

  public static class Data {

    private ArrayList<ChatMessage> messages;

    public Data() {
      this.messages = new ArrayList<>();
    }

    public ArrayList<ChatMessage> getMessages() {
      return messages;
    }

  }
}
