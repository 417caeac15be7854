/*
 * Uploads one file to a cloud folder once it has a MIME type for it, then reports the result on
 * the EventBus. upload first asks FileHelper for the type, then falls back to the extension. With
 * no type, it shows a toast on the main thread, hides the shared progress dialog and stops.
 * Otherwise CloudApiClient runs the request with the callback field, which posts a code-102
 * UploadFileMessageEvent marked "success" or "failure".
 */
package com.drarovan.android.uploader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.events.UploadFileMessageEvent;
import com.drarovan.android.utilities.FileHelper;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class FileUploader {

    /**
     * upload sets this before starting a request, and onFailure reads it for its toast, so upload
     * must run first.
     */
    private Context context;

    private ApiCallback<BaseResponse> callback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse response) {
            EventBus.getDefault().post(new UploadFileMessageEvent(102, "success", response));
        }

        @Override
        public void onFailure(BaseResponse response) {
            // On failure the server's error text is shown, and the event carries a null response.
            ToastHelper.getInstance().showToast(context, response.getStatusErrorMessage());
            EventBus.getDefault().post(new UploadFileMessageEvent(102, "failure", null));
        }
    };

    public void upload(Context context, String filePath, String folderId) {
        this.context = context;
        String type = FileHelper.getInstance().getMimeType(filePath, context);
        if (TextUtils.isEmpty(type)) {
            // The extension is the text after the last dot, so "notes.pdf" gives "pdf". With no
            // dot, lastIndexOf gives −1 and the whole path is used.
            int dotPosition = filePath.lastIndexOf(".");
            String extension = filePath.substring(dotPosition + 1);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (type == null || type.length() <= 0) {
            // The toast is posted to the main looper because upload can run on a worker thread,
            // for example from Uploader's onHandleIntent.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), "Unsupported File Found !", Toast.LENGTH_SHORT).show();
                }
            });

            // No request starts in this case, so no callback will come to hide the dialog.
            ProgressDialogManager.getInstance().hideProgress();
            return;
        }

        CloudApiClient.getInstance(context).uploadFile(filePath, folderId, callback, type);
    }
}
