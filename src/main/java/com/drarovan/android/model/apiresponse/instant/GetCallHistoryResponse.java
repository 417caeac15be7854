/*
 * Call history reply: "data.list" becomes a list of ChatMessageThread entries, which hold the
 * status, type and callId keys.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetCallHistoryResponse extends BaseResponse {

  /**
   * No constructor sets this, so for a reply without "data", getData() returns null.
   */
  @SerializedName(value = "data") private GetCallHistoryData data;

  public GetCallHistoryData getData() {
    return data;
  }

  public static class GetCallHistoryData {
    /**
     * Starts empty, so a "data" object without "list" gives an empty list.
     */
    @SerializedName("list") List<ChatMessageThread> historyList = new ArrayList<>();

    public List<ChatMessageThread> getHistoryList() {
      return historyList;
    }
  }
}
