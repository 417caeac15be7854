/*
 * Reply to a folder delete, which has only the fields inherited from BaseResponse.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

public class DeleteFolderResponse extends BaseResponse {
}
