/*
 * Carries only the fields inherited from BaseResponse; the follow answer adds none.
 */
package com.drarovan.android.model.apiresponse.explore;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

public class FollowResponse extends BaseResponse {
}
