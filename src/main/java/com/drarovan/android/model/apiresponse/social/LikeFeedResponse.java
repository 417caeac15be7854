/*
 * Like request response with no fields beyond those of BaseResponse.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

public class LikeFeedResponse extends BaseResponse{
}
