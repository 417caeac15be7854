/*
 * Reads the mode flags from the intent, sets the title and, when renaming, the current name. On
 * Create it sends either renameFile or createFolder with type "album" or "multimedia". Both
 * requests use one generic callback, which hides the progress dialog and, on success, returns the
 * trimmed name.
 */
package com.drarovan.android.activities.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

/**
 * Creates a cloud folder ("multimedia") or album ("isAlbum"), or renames one when "isEditMode" is
 * set with its "id" and "SELECTED_FOLDER_NAME". Finishes with RESULT_OK and the name as "detail" on success.
 */
public class CreateFolderActivity extends BaseActivity {
    private EditText nameInput;
    private boolean isAlbum;
    private boolean isEditMode;
    private String folderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_folder);

        isAlbum = getIntent().getBooleanExtra("isAlbum", false);
        isEditMode = getIntent().getBooleanExtra("isEditMode", false);
        // folderId is used only in edit mode and may be null otherwise.
        folderId = getIntent().getStringExtra("id");

        nameInput = (EditText) findViewById(R.id.et_folder_name);
        TextView title = (TextView) findViewById(R.id.tv_title);
        // Four titles come from the two flags; for example isEditMode true with isAlbum false
        // gives "Rename Folder".
        title.setText(isEditMode ? (isAlbum ? "Rename Album" : "Rename Folder") : (isAlbum ? "New Album" : "New Folder"));
        if (isEditMode)
            nameInput.setText(getIntent().getStringExtra("SELECTED_FOLDER_NAME"));

        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString().trim();
                // A name that is empty after trimming shows a toast and sends no request.
                if (name.isEmpty()) {
                    ToastHelper.getInstance().showToast(CreateFolderActivity.this, "Please enter a name");
                    return;
                }
                ProgressDialogManager.getInstance().showProgressWithResource(CreateFolderActivity.this, R.string.message_loading);
                // In edit mode isAlbum affects only the title; renameFile is sent the id and the
                // new name.
                if (isEditMode)
                    CloudApiClient.getInstance(CreateFolderActivity.this).renameFile(folderId, name, callback());
                else
                    CloudApiClient.getInstance(CreateFolderActivity.this).createFolder(name, isAlbum ? "album" : "multimedia", null, callback());
            }
        });
    }

    /**
     * Generic, so one callback builder serves both requests; T is inferred from the callback type
     * each request expects.
     */
    private <T extends BaseResponse> ApiCallback<T> callback() {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                ProgressDialogManager.getInstance().hideProgress();
                if (response != null && ErrorHandler.getInstance().handleError(CreateFolderActivity.this, response)) {
                    // The returned name is read again from the input when the reply arrives.
                    setResult(RESULT_OK, new Intent().putExtra("detail", nameInput.getText().toString().trim()));
                    finish();
                }
            }

            @Override
            public void onFailure(T response) {
                ProgressDialogManager.getInstance().hideProgress();
                // A null failure reply closes the dialog and shows nothing.
                if (response != null && ErrorHandler.getInstance().handleNetworkError(CreateFolderActivity.this, response))
                    ToastHelper.getInstance().showToast(CreateFolderActivity.this, response.getErrorMsg());
            }
        };
    }
}
