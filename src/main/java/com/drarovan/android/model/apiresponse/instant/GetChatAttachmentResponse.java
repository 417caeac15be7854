/*
 * Attachment listing: "data.list" becomes a list of ChatDetailsBean.Attachment.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetChatAttachmentResponse extends BaseResponse {
  /**
   * Nothing sets this, so it stays null when "data" is absent; the list inside defaults to empty.
   */
  @SerializedName("data") private Data data;

  public Data getData() {
    return data;
  }

  public static class Data {
    @SerializedName("list") List<ChatDetailsBean.Attachment> list;

    public Data() {
      list = new ArrayList<>();
    }

    public List<ChatDetailsBean.Attachment> getList() {
      return list;
    }
  }
}
