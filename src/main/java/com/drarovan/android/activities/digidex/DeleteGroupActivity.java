/*
 * Asks the user to confirm deleting a chat group that is passed as JSON in the "detail" extra.
 * onCreate parses the group before bindViews and bindMembers, which both read it. The screen shows
 * the group name, avatars or initials for the first two members, and a member count. Yes calls
 * ChatService.deleteGroup; on success it shows a message, returns RESULT_OK and closes. No and
 * back close without setting a result.
 */
package com.drarovan.android.activities.digidex;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

/**
 * Confirmation activity to delete a group
 */
public class DeleteGroupActivity extends BaseActivity {

    private TextView initialsView1;
    private TextView initialsView2;
    private ImageView avatar1;
    private ImageView avatar2;

    /**
     * Must be set before binding, because bindViews reads its name right away.
     */
    private Group group;

    /**
     * Handles back, cancel and confirm clicks
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back and No share one branch; clicks from any other view id do nothing.
            switch(v.getId()) {
                case R.id.iv_back:
                case R.id.tv_no: {
                    finish();
                    break;
                }
                case R.id.tv_yes: {
                    deleteGroup();
                    break;
                }
            }
        }
    };


    private ApiCallback<BaseResponse> deleteCallback  = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse response) {
            if (response != null) {
                // The result carries no data; it only tells the caller that the deletion
                // succeeded.
                if (ErrorHandler.getInstance().handleError(DeleteGroupActivity.this, response)) {
                    ToastHelper.getInstance().showMessage(DeleteGroupActivity.this, "Group deleted successfully");
                    setResult(RESULT_OK);
                    finish();
                }
            }
            // Hidden whatever the outcome, including a null response.
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(BaseResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleNetworkError(DeleteGroupActivity.this, response)) {
                    ToastHelper.getInstance().showToast(DeleteGroupActivity.this, response.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };


    /**
     * Bind views
     */
    private void bindViews() {
        findViewById(R.id.tv_yes).setOnClickListener(clickListener);
        findViewById(R.id.tv_no).setOnClickListener(clickListener);
        TextView contactName = (TextView)findViewById(R.id.tvContactName);
        contactName.setText(group.getName());
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        initialsView1 = (TextView) findViewById(R.id.tv_name_initials1);
        initialsView2 = (TextView) findViewById(R.id.tv_name_initials2);
        avatar1 = (ImageView) findViewById(R.id.ivRoundImage1);
        avatar2 = (ImageView) findViewById(R.id.ivRoundImage2);
    }

    /**
     * Bind the member views
     */
    private void bindMembers() {

        // With no member list or fewer than two members, the avatars and the count label keep
        // their layout defaults.
        if (group.getMembers() != null && group.getMembers().size() >= 2) {
            ChatMember member1 = group.getMembers().get(0);
            ChatMember member2 = group.getMembers().get(1);

            // The initials and placeholder are set first and are replaced by the photo when the
            // member has a non-empty image URL.
            String initials = AppUtils.getInitials(member1.getName());
            initialsView1.setText(initials);
            ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic, avatar1);

            // getMainImageUrl() itself must be non-null; only the URL inside it may be null or
            // empty.
            if (member1.getMainImageUrl().getUrl() == null
                    || member1.getMainImageUrl().getUrl().equals("")) {
                initialsView1.setVisibility(View.VISIBLE);
                initialsView1.setText(initials);
                ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic, avatar1);

            } else {
                initialsView1.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsertDefault(this, member1.getMainImageUrl().getUrl(), avatar1, ImageOptions.getInstance(this).getSmallUrl());

            }

            // The second member goes through the same initials-then-photo steps in the second pair
            // of views.
            initials = AppUtils.getInitials(member2.getName());
            initialsView2.setText(initials);
            ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic, avatar2);

            if (member2.getMainImageUrl().getUrl() == null
                    || member2.getMainImageUrl().getUrl().equals("")) {
                initialsView2.setVisibility(View.VISIBLE);
                initialsView2.setText(initials);
                ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic, avatar2);

            } else {
                initialsView2.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsertDefault(this, member2.getMainImageUrl().getUrl(), avatar2, ImageOptions.getInstance(this).getSmallUrl());
            }





            TextView memberLabel = (TextView)findViewById(R.id.tvContactTitle);
            // Counts every member, not just the two shown; for example, five members give "5
            // MEMBERS".
            memberLabel.setText(group.getMembers().size() + " MEMBERS");
        }
    }


    /**
     * Delete group API call
     */
    private void deleteGroup() {
        // deleteCallback hides the progress dialog in both of its outcomes.
        String id = group.getId();
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        ChatService.getInstance(this).deleteGroup(id, deleteCallback);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_group);
        String detailString = getIntent().getStringExtra("detail");
        Gson gson = new Gson();
        group = gson.fromJson(detailString, Group.class);
        // The group must be parsed before these two calls, and views must be bound before
        // bindMembers writes into them.
        bindViews();
        bindMembers();
    }

}
