/*
 * Runs uploads on the IntentService worker thread. Each intent gives its "upload_file_url" and
 * "folder_id" extras to a new FileUploader.
 */
package com.drarovan.android.uploader;

import android.app.IntentService;
import android.content.Intent;

public class Uploader extends IntentService {

    public Uploader() {
        super("upload_file_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filePath = intent.getStringExtra("upload_file_url");
        String folderId = intent.getStringExtra("folder_id");
        FileUploader manager = new FileUploader();
        manager.upload(getApplicationContext(), filePath, folderId);
    }
}
