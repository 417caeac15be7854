/*
 * Wraps the reaction list that the server returns under the data key, alongside the fields
 * inherited from BaseResponse.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.ReactionCode;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReactionMessageResponse extends BaseResponse {

    /**
     * No constructor sets this, so getData returns null when the JSON has no data key; reactions
     * likewise stays null when its key is absent.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return this.data;
    }

    public static class Data {

        @SerializedName("reactions")
        List<ReactionCode> reactions;

        public Data() {
        }

        public List<ReactionCode> getReactions() {
            return this.reactions;
        }
    }
}
