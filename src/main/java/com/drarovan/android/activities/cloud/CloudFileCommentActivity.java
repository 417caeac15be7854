/*
 * Shows, adds and edits the comments on one cloud file. The file arrives as a sticky EventBus
 * event once onCreate registers. onFileReceived then sets the title and calls loadComments, and
 * commentCallback copies the fetched list into commentList and the adapter. The post button calls
 * postComment or updateComment, depending on isEditingComment, which startEditing sets. Each
 * accepted response reloads the list. On back, the current comment count is posted on the bus and
 * also returned to the caller as the "key_count" result extra.
 */
package com.drarovan.android.activities.cloud;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.cloud.adapter.CommentAdapter;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudComment;
import com.drarovan.android.model.apiresponse.cloud.CloudCommentResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.KeyboardUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifImageView;

public class CloudFileCommentActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView commentsRecycler;
    CommentAdapter commentAdapter;
    private EditText commentEditText;
    private CloudFile file;
    private GifImageView postButton;

    /**
     * Source for startEditing's position lookups and for the count reported in onBackPressed;
     * commentCallback refills it after every load.
     */
    ArrayList<CloudComment> commentList = new ArrayList<>();

    /**
     * Set by startEditing and cleared in both updateComment callbacks; while true, the post button
     * sends an edit of the comment whose id is in the button tag instead of a new comment.
     */
    boolean isEditingComment = false;

    private void setupCommentViews(){
        commentsRecycler = (RecyclerView) findViewById(R.id.recycler_view_comments);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentAdapter(commentList, this);
        commentsRecycler.setAdapter(commentAdapter);
        // Touching the list hides the keyboard; returning false leaves the event unconsumed, so
        // the RecyclerView still scrolls and its items still get clicks.
        commentsRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        commentEditText = (EditText) findViewById(R.id.edit_text_comment);
        postButton = (GifImageView) findViewById(R.id.button_post);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditingComment) {
                    updateComment();
                } else {
                    postComment();
                }
            }
        });

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so whitespace-only input counts as empty and disables the
                // button.
                String strComment = commentEditText.getText().toString().trim();
                boolean isEmpty = strComment.isEmpty();
                if (isEmpty) {
                    // isSelected records the button's current state, so the GIF is only swapped on
                    // a transition; typing "a" and then "ab" swaps the image once, not twice.
                    if (postButton.isSelected()) {
                        postButton.setImageResource(R.drawable.ic_send_deactivate_gif);
                        postButton.setSelected(false);
                        postButton.setEnabled(false);
                    }
                } else {
                    if (!postButton.isSelected()) {
                        postButton.setImageResource(R.drawable.ic_send_activate_gif);
                        postButton.setSelected(true);
                        postButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.ivNavigation);

        // Removes the gap Toolbar leaves after the navigation icon, so the custom title sits right
        // beside the back arrow.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbarTitle.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.black));
        toolbar.setBackgroundColor(Color.WHITE);
        leftIcon.setImageResource(R.drawable.ic_left);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Asks KeyboardUtils first, so hiding is skipped when no keyboard is showing.
     */
    private void hideKeyboard(){
        if (KeyboardUtils.isKeyboardShown(CloudFileCommentActivity.this)) {
            KeyboardUtils.hideKeyboard(CloudFileCommentActivity.this, commentEditText);
        }
    }

    private void updateComment() {
        String myText = commentEditText.getText().toString();
        // Only an exactly empty string shows the toast; this text is not trimmed, so spaces alone
        // would be sent.
        if (myText.equals("")) {
            ToastHelper.getInstance().showToast(this, "Please input comment");
        } else {
            ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
            // The comment id comes from the post button tag, which startEditing stored; it is cast
            // to String, so the id must be a String.
            CloudApiClient.getInstance(this).addFileComment((String) postButton.getTag(), myText, new ApiCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    if (response != null) {
                        if (ErrorHandler.getInstance().handleError(CloudFileCommentActivity.this, response)) {
                            loadComments();
                        }
                    }
                    // Edit mode and the input are reset after success and failure alike, so the
                    // next tap posts a new comment unless startEditing runs again.
                    isEditingComment = false;
                    commentEditText.setText("");
                    ProgressDialogManager.getInstance().hideProgress();
                }

                @Override
                public void onFailure(BaseResponse errorResponse) {
                    if (errorResponse != null) {
                        if (ErrorHandler.getInstance().handleNetworkError(CloudFileCommentActivity.this, errorResponse)) {
                            ToastHelper.getInstance().showToast(CloudFileCommentActivity.this, errorResponse.getErrorMsg());
                        }
                    }
                    isEditingComment = false;
                    commentEditText.setText("");
                    ProgressDialogManager.getInstance().hideProgress();
                }
            });
        }
    }

    private void postComment() {
        String myText = commentEditText.getText().toString();
        if (myText.equals("")) {
            ToastHelper.getInstance().showToast(this, "Please input comment");
        } else {
            ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
            // Needs file, which only onFileReceived sets, so posting depends on the sticky
            // CloudFile having been delivered.
            CloudApiClient.getInstance(this).addComment(file.getFolderId(), file.getId(), myText, new ApiCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    if (response != null) {
                        if (ErrorHandler.getInstance().handleError(CloudFileCommentActivity.this, response)) {
                            loadComments();
                        }
                    }
                    commentEditText.setText("");
                    ProgressDialogManager.getInstance().hideProgress();
                }

                @Override
                public void onFailure(BaseResponse errorResponse) {
                    if (errorResponse != null) {
                        if (ErrorHandler.getInstance().handleNetworkError(CloudFileCommentActivity.this, errorResponse)) {
                            ToastHelper.getInstance().showToast(CloudFileCommentActivity.this, errorResponse.getErrorMsg());
                        }
                    }
                    commentEditText.setText("");
                    ProgressDialogManager.getInstance().hideProgress();
                }
            });
        }
    }

    /**
     * The progress dialog shown here is hidden by commentCallback on both its success and failure
     * paths.
     */
    private void loadComments() {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        // The two null arguments are passed unchanged to getComments.
        CloudApiClient.getInstance(this).getComments(file.getId(), null, null, commentCallback);
    }

    private ApiCallback<CloudCommentResponse> commentCallback = new ApiCallback<CloudCommentResponse>() {
        @Override
        public void onSuccess(CloudCommentResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(CloudFileCommentActivity.this, response)) {
                    // A non-empty list is copied into commentList and handed to the adapter. A
                    // null or empty list replaces commentList with a new empty list, so
                    // onBackPressed would then report 0.
                    if (response.getCommentList() != null && !response.getCommentList().isEmpty()) {
                        commentList.clear();
                        commentList.addAll(response.getCommentList());
                        commentAdapter.replaceComments(response.getCommentList());
                    } else {
                        commentList = new ArrayList<>();
                        commentAdapter.replaceComments(commentList);
                    }
                }
            }

            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(CloudCommentResponse errorResponse) {
            if (errorResponse != null) {
                if (ErrorHandler.getInstance().handleNetworkError(CloudFileCommentActivity.this, errorResponse)) {
                    ToastHelper.getInstance().showToast(CloudFileCommentActivity.this, errorResponse.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Calls deleteFile with the given id and reloads the comments once ErrorHandler accepts the
     * response; no progress dialog is shown for this request.
     */
    public void applyStatusBarForActivity(String file) {
        CloudApiClient.getInstance(this).deleteFile(file, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(CloudFileCommentActivity.this, response)) {
                        loadComments();
                    }
                }
            }

            @Override
            public void onFailure(BaseResponse errorResponse) {
                if (errorResponse != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(CloudFileCommentActivity.this, errorResponse)) {
                        ToastHelper.getInstance().showToast(CloudFileCommentActivity.this, errorResponse.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * position indexes commentList, so it must match the adapter's order. The cursor goes to the
     * end of the text; for a comment "Nice", the selection is 4.
     */
    public void startEditing(int position) {
        isEditingComment = true;
        commentEditText.setText(commentList.get(position).getCommentDetail());
        postButton.setTag(commentList.get(position).getCommentId());
        commentEditText.requestFocus();
        commentEditText.setSelection(commentList.get(position).getCommentDetail().length());
        KeyboardUtils.showKeyboard(this, commentEditText);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Reads file.getId(), so file must already have been delivered. The count comes from
        // commentList after the latest load.
        EventBus.getDefault().post(new MessageEvent(94, commentList.size(), file.getId()));
        Intent data = new Intent();
        // The caller reads this count under "key_count" to update its comment label.
        data.putExtra("key_count", commentList.size());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_comment);
        setupCommentViews();
        setupToolbar();

        //register event bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * sticky = true lets this receive a CloudFile that was posted with postSticky before this
     * activity registered, as CloudFileDetailsActivity does before starting it.
     */
    @Subscribe(sticky = true)
    public void onFileReceived(CloudFile cloudFile) {
        file = cloudFile;
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        toolbarTitle.setText(file.getName());
        loadComments();
    }

}
