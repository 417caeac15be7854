/*
 * Shows one cloud file's details and the actions allowed on it. onCreate parses the CloudFile from
 * the "detail" JSON extra. setupViews then binds the views, fills the name and a "size | comment
 * count" line, and shows the share, send and move actions according to ownership and counts stored
 * in AppPreferences. Child screens are started for a result, and onActivityResult handles each
 * one: move, share, send-message and comment. The comment, move and photo-message screens get the
 * file through a sticky EventBus post made just before they start. Delete goes through a
 * confirmation dialog, then deleteCallback.
 */
package com.drarovan.android.activities.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.cloud.adapter.SharedContactAdapter;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.activities.social.ShareActivity;
import com.drarovan.android.fragments.cloud.DeleteItemDialogFragment;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedContact;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedUserResponse;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.model.apiresponse.instant.CreateChatResponse;
import com.drarovan.android.model.apiresponse.instant.SendMessageResponse;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.cache.AppPreferences;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CloudFileDetailsActivity extends BaseActivity {

    private CloudFile file;
    TextView nameView, detailView, shareView, deleteView, moveView, commentView, sendMessageView;
    LinearLayout sharedUsersLayout;
    RecyclerView sharedUsersRecycler;
    ImageView editShareView;
    /**
     * Filled by applyStatusBarForActivity, and set to an empty list when nobody shares the file;
     * the share button serializes it to JSON for ShareActivity.
     */
    List<CloudSharedContact> sharedContacts;

    /**
     * Request codes that onActivityResult uses to tell the child screens' results apart.
     */
    private int REQUEST_MOVE = 1111;
    private int REQUEST_SHARE = 1112;
    private int REQUEST_SEND_MESSAGE = 1113;
    private int REQUEST_COMMENT = 1114;

    /**
     * Fetches the users the file is shared with. A non-empty list fills the horizontal recycler
     * and shows the section. A missing or empty list resets sharedContacts to empty and hides it.
     * Exceptions raised while binding are printed and ignored.
     */
    private void applyStatusBarForActivity(String file) {
        CloudApiClient.getInstance(this).getSharedUsers(file, new ApiCallback<CloudSharedUserResponse>() {
            @Override
            public void onSuccess(CloudSharedUserResponse response) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(CloudFileDetailsActivity.this, response)) {
                        try {
                            if (response.getData() != null &&
                                    response.getData().getSharedUserList() != null &&
                                    !response.getData().getSharedUserList().isEmpty()) {
                                sharedContacts = response.getData().getNotNullSharedUsers();
                                SharedContactAdapter sharedContactAdapter = new SharedContactAdapter(sharedContacts, CloudFileDetailsActivity.this);
                                // reverseLayout is true, so the first contact is placed at the far
                                // end of the row.
                                sharedUsersRecycler.setLayoutManager(new LinearLayoutManager(CloudFileDetailsActivity.this, LinearLayoutManager.HORIZONTAL, true));
                                sharedUsersRecycler.setAdapter(sharedContactAdapter);
                                sharedUsersLayout.setVisibility(View.VISIBLE);
                            } else {
                                sharedContacts = new ArrayList<>();
                                sharedUsersLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(CloudSharedUserResponse errorResponse) {
                if (errorResponse != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(CloudFileDetailsActivity.this, errorResponse)) {
                        ToastHelper.getInstance().showToast(CloudFileDetailsActivity.this, errorResponse.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * Sends the file into an existing conversation. No progress dialog is shown here, but
     * sendMessageCallback still calls hideProgress.
     */
    private void shareFileToChat(String conversationId, String fileId, String content, String created) {
        ChatService.getInstance(this).sendCloudMessage(content, conversationId, fileId, created, sendMessageCallback);
    }

    /**
     * Opens a new chat carrying the file with the listed users; createChatCallback hides the
     * dialog shown here.
     */
    private void shareFileToUsers(String fileId, List<String> users) {
        ProgressDialogManager.getInstance().showProgressForActivity(CloudFileDetailsActivity.this, R.string.message_loading);
        ChatService.getInstance(this).createCloudChat(fileId, null, users, createChatCallback);
    }

    /**
     * Given to the delete dialog. Confirming deletes the file currently shown, and cancelling does
     * nothing.
     */
    private DeleteItemDialogFragment.ConfirmListener confirmListener = new DeleteItemDialogFragment.ConfirmListener() {
        @Override
        public void onConfirm() {
            deleteCloudFile(file.getId());
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * An accepted delete reports RESULT_OK to the caller and closes this screen. hideProgress
     * still runs after finish because finish does not return early.
     */
    private ApiCallback<BaseResponse> deleteCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(CloudFileDetailsActivity.this, response)) {
                    ToastHelper.getInstance().showMessage(CloudFileDetailsActivity.this, "File deleted successfully");
                    setResult(RESULT_OK);
                    finish();
                }
            }

            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(BaseResponse errorResponse) {
            if (errorResponse != null) {
                if (ErrorHandler.getInstance().handleNetworkError(CloudFileDetailsActivity.this, errorResponse)) {
                    ToastHelper.getInstance().showToast(CloudFileDetailsActivity.this, errorResponse.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * deleteFiles takes a list, so the single id is wrapped in one.
     */
    private void deleteCloudFile(String fileId) {
        ArrayList<String> files = new ArrayList<>();
        files.add(fileId);
        ProgressDialogManager.getInstance().showProgressForActivity(CloudFileDetailsActivity.this, R.string.message_deleting);
        CloudApiClient.getInstance(this).deleteFiles(files, deleteCallback);
    }

    private ApiCallback<SendMessageResponse> sendMessageCallback = new ApiCallback<SendMessageResponse>() {
        @Override
        public void onSuccess(SendMessageResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(CloudFileDetailsActivity.this, response)) {
                    ToastHelper.getInstance().showMessage(CloudFileDetailsActivity.this, "Your message was sent.");
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(SendMessageResponse errorResponse) {
            if (errorResponse != null) {
                if (ErrorHandler.getInstance().handleNetworkError(CloudFileDetailsActivity.this, errorResponse)) {
                    ToastHelper.getInstance().showToast(CloudFileDetailsActivity.this, errorResponse.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };


    private ApiCallback<CreateChatResponse> createChatCallback = new ApiCallback<CreateChatResponse>() {
        @Override
        public void onSuccess(CreateChatResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(CloudFileDetailsActivity.this, response)) {
                    ToastHelper.getInstance().showMessage(CloudFileDetailsActivity.this, "Your message was sent.");
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(CreateChatResponse errorResponse) {
            if (errorResponse != null) {
                if (ErrorHandler.getInstance().handleNetworkError(CloudFileDetailsActivity.this, errorResponse)) {
                    ToastHelper.getInstance().showToast(CloudFileDetailsActivity.this, errorResponse.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * The whole setup runs inside one try. Any exception, such as one raised by a null field on
     * file, is printed, and every step after it is skipped.
     */
    private void setupViews() {
        try {
            nameView = (TextView) findViewById(R.id.tv_file_name);
            detailView = (TextView) findViewById(R.id.tv_file_detail);

            View backButton = findViewById(R.id.iv_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            shareView = (TextView) findViewById(R.id.tv_share);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ShareActivity receives the file name, the formatted size, the file id, the
                    // FILE type as its ordinal, and the current shared contacts as JSON.
                    Intent shareIntent = new Intent(CloudFileDetailsActivity.this, ShareActivity.class);
                    shareIntent.putExtra("title", file.getName());
                    String fileSize = AppUtils.formatFileSize(file.getFileSize());
                    shareIntent.putExtra("detail", fileSize);
                    shareIntent.putExtra("shareFileId", file.getId());
                    shareIntent.putExtra("shareItemType", ShareActivity.ShareContentType.FILE.ordinal());
                    String object = new Gson().toJson(sharedContacts);
                    shareIntent.putExtra("object", object);
                    startActivityForResult(shareIntent, REQUEST_SHARE);
                }
            });

            moveView = (TextView) findViewById(R.id.tv_move);
            moveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CloudFileDetailsActivity.this, CloudMoveFileActivity.class);
                    // The file is posted sticky before the move screen starts, so that screen can
                    // pick it up once it registers.
                    EventBus.getDefault().postSticky(file);
                    startActivityForResult(intent, REQUEST_MOVE);
                }
            });

            deleteView = (TextView) findViewById(R.id.tv_delete);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteItemDialogFragment fragment = new DeleteItemDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", file.getName());
                    bundle.putString("detail", AppUtils.formatFileSize(file.getFileSize()));
                    fragment.setArguments(bundle);
                    fragment.setListener(confirmListener);
                    // Style 0 is DialogFragment.STYLE_NORMAL, combined with the app's CustomDialog
                    // theme.
                    fragment.setStyle(0, R.style.CustomDialog);
                    fragment.show(getSupportFragmentManager(), "");
                }
            });

            commentView = (TextView) findViewById(R.id.tv_comment);
            commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CloudFileDetailsActivity.this, CloudFileCommentActivity.class);
                    // CloudFileCommentActivity receives this sticky file in onFileReceived and
                    // returns the new comment count as REQUEST_COMMENT's result.
                    EventBus.getDefault().postSticky(file);
                    startActivityForResult(intent, REQUEST_COMMENT);
                }
            });

            sendMessageView = (TextView) findViewById(R.id.tv_send_message);
            sendMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CloudFileDetailsActivity.this, CloudSelectUserActivity.class);
                    intent.putExtra("title", file.getName());
                    // The chosen user or group comes back as JSON in the "detail" extra under
                    // REQUEST_SEND_MESSAGE.
                    startActivityForResult(intent, REQUEST_SEND_MESSAGE);
                }
            });

            View backButtonToolbar = findViewById(R.id.iv_back);
            backButtonToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            sharedUsersLayout = (LinearLayout) findViewById(R.id.ll_shared_user);
            sharedUsersRecycler = (RecyclerView) findViewById(R.id.recycler_shared_users);

            editShareView = (ImageView) findViewById(R.id.iv_edit_share);
            editShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CloudFileDetailsActivity.this, CloudSharedDetailsActivity.class);
                    String fileJson = new Gson().toJson(file);
                    intent.putExtra("detail", fileJson);
                    // Reuses REQUEST_SHARE, so returning from this screen also reloads the shared
                    // users.
                    startActivityForResult(intent, REQUEST_SHARE);
                }
            });

            //fill data
            nameView.setText(file.getName());
            String size = AppUtils.formatFileSize(file.getFileSize());
            String commentCount = AppUtils.commentsText(file.getCommentCount()).toUpperCase();
            // The line is built as size, then " | ", then the upper-cased comment text;
            // onActivityResult rebuilds it the same way when the count changes.
            String fileDetail = size + " | " + commentCount;

            detailView.setText(fileDetail);

            //check user
            int connectionsCount = AppPreferences.getInstance(this).getInt("connections_count");
            if (file.isFileOwned(this)) {
                // Only owners fetch the shared-user list, so for other users sharedContacts stays
                // null.
                applyStatusBarForActivity(file.getId());
                if (connectionsCount > 1) {
                    shareView.setVisibility(View.VISIBLE);
                    sendMessageView.setVisibility(View.VISIBLE);
                }
                int albumCount = AppPreferences.getInstance(this).getInt("album_count");
                int folderCount = AppPreferences.getInstance(this).getInt("folder_count");
                // Image files can go into folders or albums, so the sum is checked. With 1 folder
                // and 1 album the sum is 2 and move is shown. Other files need more than one
                // folder.
                if (file.getMimeType().contains("image")) {
                    if (folderCount + albumCount > 1) {
                        moveView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (folderCount > 1) {
                        moveView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Non-owners cannot delete and can only send the file in a message.
                deleteView.setVisibility(View.GONE);
                if (connectionsCount > 1) {
                    sendMessageView.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful move closes this screen and passes RESULT_OK on to its own caller.
        if (requestCode == REQUEST_MOVE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

        // Any result code from the share screens reloads the shared users, even a cancel.
        if (requestCode == REQUEST_SHARE) {
            applyStatusBarForActivity(file.getId());
        }

        if (requestCode == REQUEST_SEND_MESSAGE && resultCode == RESULT_OK) {
            // Images go to the photo-message screen, which receives the selected user's JSON as an
            // extra and the file as a sticky event.
            if (file.getMimeType().contains("image")) {
                Intent intent = new Intent(CloudFileDetailsActivity.this, CloudSendPhotoMessageActivity.class);
                String user = data.getStringExtra("detail");
                intent.putExtra("detail", user);
                EventBus.getDefault().postSticky(file);
                startActivity(intent);
            } else {
                String user = data.getStringExtra("detail");
                // The selected entry is parsed as a ConnectionGroup. For a group, its id is used
                // as the conversation id and the current time in milliseconds goes in the third
                // argument. Otherwise, a new chat is created with that single id.
                ConnectionGroup group = new Gson().fromJson(user, ConnectionGroup.class);

                if (group.isGroup()) {
                    final String currentTime = String.valueOf(System.currentTimeMillis());
                    shareFileToChat(group.getId(), file.getId(), currentTime, null);
                } else {
                    List<String> users = new ArrayList<>();
                    users.add(group.getId());
                    shareFileToUsers(file.getId(), users);
                }

            }
        }

        // The count comes from the "key_count" extra that CloudFileCommentActivity sets on back,
        // and defaults to 0 when absent. It is stored on file and the detail line is rebuilt.
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK && data != null) {
            if (file != null) {
                int count = data.getIntExtra("key_count", 0);
                file.setCommentCount(count);
                nameView.setText(file.getName());
                String size = AppUtils.formatFileSize(file.getFileSize());
                String commentCount = AppUtils.commentsText(file.getCommentCount()).toUpperCase();
                String fileDetail = size + " | " + commentCount;
                detailView.setText(fileDetail);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file_details);

        // file must be parsed before setupViews, which reads it throughout, and before every later
        // click and result handler.
        String fileJson = getIntent().getStringExtra("detail");
        file = new Gson().fromJson(fileJson, CloudFile.class);

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
