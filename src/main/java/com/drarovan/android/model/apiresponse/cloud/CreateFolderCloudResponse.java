package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

/**
 * The answer to creating a folder. The app reads only the base response fields.
 */
public class CreateFolderCloudResponse extends BaseResponse {
}
