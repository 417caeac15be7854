/*
 * Composes a chat message that shares one cloud file with a person or a group. The recipient
 * arrives as a ConnectionGroup in the JSON "detail" extra, while the file arrives as a sticky
 * CloudFile event on the EventBus, and that event also loads the file's thumbnail. bindProfile
 * draws the recipient's avatar or initials and wires the post button. The button either sends into
 * a group's existing chat or creates a new chat for a single user. Both send callbacks show a
 * confirmation and close the screen on success.
 */
package com.drarovan.android.activities.cloud;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.CreateChatResponse;
import com.drarovan.android.model.apiresponse.instant.SendMessageResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CloudSendPhotoMessageActivity extends BaseActivity {
    private ImageView profileImage, groupImage1, groupImage2, thumbnailImage;
    private RelativeLayout groupImageLayout;
    private TextView contactNameText;
    private TextView initialsText, initialsText1, initialsText2;
    private TextView postButton;
    private EditText messageEditText;
    private Toolbar toolbar;

    /**
     * Parsed from the "detail" extra in onCreate; bindProfile and both send methods dereference
     * it.
     */
    ConnectionGroup connectionGroup;
    /**
     * Null until the sticky event is delivered; both send paths read its id.
     */
    CloudFile cloudFile;

    /**
     * Gives the toolbar a white background and a fixed title, and makes its navigation icon act as
     * the back button.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView navigation = toolbar.findViewById(R.id.ivNavigation);
        title.setText("New Message");
        // Removes the extra start inset the toolbar adds when a navigation icon is present.
        toolbar.setContentInsetStartWithNavigation(0);
        title.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.instant_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        navigation.setImageResource(R.drawable.ic_left);
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Looks up the views, then fills the header from connectionGroup: a group shows up to two
     * member avatars and a single contact shows one. Each avatar first gets the blue background
     * drawable. A remote image then overwrites it when a URL exists; otherwise the initials are
     * left drawn over it.
     */
    private void bindProfile() {
        profileImage = findViewById(R.id.profile_image);
        contactNameText = (TextView) findViewById(R.id.contact_name);
        initialsText = findViewById(R.id.tv_name_initials);
        postButton = (TextView) findViewById(R.id.btn_post);
        thumbnailImage = findViewById(R.id.iv_thumbnail);
        messageEditText = (EditText) findViewById(R.id.emojiEditText);

        initialsText1 = findViewById(R.id.tv_name_initials1);
        initialsText2 = findViewById(R.id.tv_name_initials2);
        groupImage1 = findViewById(R.id.ivRoundImage1);
        groupImage2 = findViewById(R.id.ivRoundImage2);
        groupImageLayout = findViewById(R.id.rlGroupImage);

        contactNameText.setText(connectionGroup.getName());


        if (connectionGroup.isGroup()) {
            groupImageLayout.setVisibility(View.VISIBLE);
            List<ChatMember> members = connectionGroup.getMembers();
            // A null or empty member list leaves both group avatars unset.
            if (members != null && !members.isEmpty()) {
                ChatMember member0 = members.get(0);
                // The second avatar is filled only when the group has a second member.
                ChatMember member1 = members.size() > 1 ? members.get(1) : null;
                String firstInitials = "";
                // Any exception from getInitials leaves the initials empty instead of aborting the
                // bind.
                try {
                    firstInitials = AppUtils.getInitials(member0.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initialsText1.setText(firstInitials);
                ImageLoader.getInstance().loadResource(
                        this, R.drawable.bg_blue_profile_pic, groupImage1);
                // A non-empty URL hides the initials and loads the photo with the small size
                // option; a null or empty URL shows the initials instead.
                if (member0.getMainImageUrl().getUrl() != null
                        && !member0.getMainImageUrl().getUrl().equals("")) {
                    initialsText1.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadUrlWithInsertDefault(this,
                            member0.getMainImageUrl().getUrl(), groupImage1,
                            ImageOptions.getInstance(this).getSmallUrl());
                } else {
                    initialsText1.setVisibility(View.VISIBLE);
                    initialsText1.setText(firstInitials);
                    ImageLoader.getInstance().loadResource(
                            this, R.drawable.bg_blue_profile_pic, groupImage1);
                }

                if (member1 != null) {
                    String secondInitials = "";
                    try {
                        secondInitials = AppUtils.getInitials(member1.getName());
                    } catch (Exception e) {
                    }
                    initialsText2.setText(secondInitials);
                    ImageLoader.getInstance().loadResource(this,
                            R.drawable.bg_blue_profile_pic, groupImage2);
                    if (member1.getMainImageUrl().getUrl() != null
                            && !member1.getMainImageUrl().getUrl().equals("")) {
                        initialsText2.setVisibility(View.GONE);
                        ImageLoader.getInstance().loadUrlWithInsertDefault(this,
                                member1.getMainImageUrl().getUrl(), groupImage2,
                                ImageOptions.getInstance(this).getSmallUrl());
                    } else {
                        initialsText2.setVisibility(View.VISIBLE);
                        initialsText2.setText(secondInitials);
                        ImageLoader.getInstance().loadResource(this,
                                R.drawable.bg_blue_profile_pic, groupImage2);
                    }
                }
            }
        } else {
            // Single contacts use getInitialsFromName and the medium size option.
            String titleStr = AppUtils.getInitialsFromName(connectionGroup.getName());
            initialsText.setText(titleStr);
            ImageLoader.getInstance().loadResource(
                    this, R.drawable.bg_blue_profile_pic, profileImage);
            if (connectionGroup.getUrl() != null
                    && !connectionGroup.getUrl().isEmpty()) {
                // The same drawable is used for both the placeholder and the error
                // image.
                ImageLoader.getInstance().loadUrlWithInsert(this,
                        connectionGroup.getUrl(), R.drawable.bg_blue_profile_pic,
                        R.drawable.bg_blue_profile_pic, profileImage,
                        ImageOptions.getInstance(this).getMediumUrl());
                initialsText.setVisibility(View.GONE);
            } else {
                initialsText.setVisibility(View.VISIBLE);
                initialsText.setText(titleStr);
                ImageLoader.getInstance().loadResource(
                        this, R.drawable.bg_blue_profile_pic, profileImage);
            }
        }

        // The choice between group and user is made from isGroup at click time.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionGroup.isGroup()){
                    sendToGroup();
                }else {
                    sendToUser();
                }
            }
        });
    }

    /**
     * Creates a new chat whose only member is the contact's id, sending the file id and the
     * trimmed message text under a loading dialog.
     */
    private void sendToUser(){
        ArrayList<String> members = new ArrayList<>();
        members.add(connectionGroup.getId());
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        ChatService.getInstance(this)
                .createCloudChat(cloudFile.getId(),
                        messageEditText.getText().toString().trim(),
                        members, createChatCallback);
    }

    /**
     * Sends directly into the group's chat by its id. The temporary id is the current time in
     * milliseconds as text, so a clock value of 123456 gives "123456". No loading dialog is shown
     * on this path.
     */
    private void sendToGroup() {
        String tempId = String.valueOf(System.currentTimeMillis());
        ChatService.getInstance(this).sendCloudMessage(tempId, connectionGroup.getId(), cloudFile.getId(),
        messageEditText.getText().toString().trim(), sendMessageCallback);
    }

    /**
     * Closes the screen only when the error handler accepts the response; the dialog is hidden on
     * every path.
     */
    private ApiCallback<CreateChatResponse> createChatCallback =
            new ApiCallback<CreateChatResponse>() {
                @Override
                public void onSuccess(CreateChatResponse result) {
                    handleSuccess(result);
                }

                @Override
                public void onFailure(CreateChatResponse error) {
                    handleFailure(error);
                }

                public void handleSuccess(CreateChatResponse response) {
                    if (response != null) {
                        if (ErrorHandler.getInstance().handleError(CloudSendPhotoMessageActivity.this,
                                response)) {
                            ToastHelper.getInstance().showMessage(CloudSendPhotoMessageActivity.this,
                                    "Your message was sent.");
                            finish();
                        }
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }

                public void handleFailure(CreateChatResponse response) {
                    if (response != null) {
                        if (ErrorHandler.getInstance().handleNetworkError(CloudSendPhotoMessageActivity.this, response)) {
                            ToastHelper.getInstance().showToast(CloudSendPhotoMessageActivity.this,
                                    response.getErrorMsg());
                        }
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }
            };

    /**
     * Handles the group send path the same way createChatCallback handles the single-user path.
     */
    private ApiCallback<SendMessageResponse> sendMessageCallback =
            new ApiCallback<SendMessageResponse>() {
                @Override
                public void onSuccess(SendMessageResponse result) {
                    handleSuccess(result);
                }

                @Override
                public void onFailure(SendMessageResponse error) {
                    handleFailure(error);
                }

                public void handleSuccess(SendMessageResponse response) {
                    if (response != null) {
                        if (ErrorHandler.getInstance().handleError(CloudSendPhotoMessageActivity.this,
                                response)) {
                            ToastHelper.getInstance().showMessage(CloudSendPhotoMessageActivity.this,
                                    "Your message was sent.");
                            finish();
                        }
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }

                public void handleFailure(SendMessageResponse response) {
                    if (response != null) {
                        if (ErrorHandler.getInstance().handleNetworkError(CloudSendPhotoMessageActivity.this, response)) {
                            ToastHelper.getInstance().showToast(CloudSendPhotoMessageActivity.this,
                                    response.getErrorMsg());
                        }
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }
            };

    /**
     * The order matters. connectionGroup must be parsed before bindProfile, and registering comes
     * last because it delivers the sticky CloudFile at once. onFileReceived draws into
     * thumbnailImage, which bindProfile looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_photo_message);

        String detail = getIntent().getStringExtra("detail");
        connectionGroup = new Gson().fromJson(detail, ConnectionGroup.class);

        initToolbar();

        bindProfile();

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
     * Because the subscription is sticky, the file arrives even when it was posted before this
     * screen registered; the handler stores it and loads its thumbnail.
     */
    @Subscribe(sticky = true)
    public void onFileReceived(CloudFile cloudFile) {
        this.cloudFile = cloudFile;
        ImageLoader.getInstance().loadUrlWithSize(this, this.cloudFile.getSourcePath(),
                R.drawable.select_photo_default, R.drawable.select_photo_default, thumbnailImage);
    }
}
