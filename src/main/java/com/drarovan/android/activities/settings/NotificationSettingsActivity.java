/*
 * Loads the user's notification preferences, shows them as twelve switches, and sends the edited
 * set back. onCreate starts the load, and loadCallback keeps the response and sets each switch.
 * The change listener is attached only afterwards, so applying the loaded values does not fire it.
 * Tapping Save copies every switch into that same Notifications object and submits it.
 * saveCallback mirrors two switches into local preferences and closes the screen whether the save
 * succeeds or fails.
 */
package com.drarovan.android.activities.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.SettingsDataManager;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.settings.GetNotificationResponse;
import com.drarovan.android.model.apiresponse.settings.Notifications;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

/**
 * activity class to manage notification settings
 */

public class NotificationSettingsActivity extends BaseActivity {

    private SwitchCompat acceptRequestSwitch, friendRequestSwitch, newMessageSwitch;
    private SwitchCompat sharedFilesSwitch, commentFilesSwitch;
    private SwitchCompat sharedNotesSwitch, editNotesSwitch;
    private SwitchCompat commentPostSwitch, likePostSwitch, sharedPostSwitch;
    private SwitchCompat groupInviteSwitch, shareContactSwitch;

    private Toolbar toolbar;
    private TextView saveText;
    /**
     * Last accepted load response. Its Notifications object is edited in place and resent on save.
     * It stays null until a load succeeds, and while it is null Save does nothing.
     */
    private GetNotificationResponse notificationResponse;
    private Context context;

    /**
     * Any toggle by the user enables the Save text. The checked value is ignored, so toggling a
     * switch back still leaves Save enabled.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            saveText.setEnabled(true);
        }
    };

    private void bindViews() {
        acceptRequestSwitch = (SwitchCompat) findViewById(R.id.switch_accept_friend_request);
        friendRequestSwitch = (SwitchCompat) findViewById(R.id.switch_friend_request);
        newMessageSwitch = (SwitchCompat) findViewById(R.id.switch_new_message);
        sharedFilesSwitch = (SwitchCompat) findViewById(R.id.switch_shared_files);
        commentFilesSwitch = (SwitchCompat) findViewById(R.id.switch_comments_files);
        sharedNotesSwitch = (SwitchCompat) findViewById(R.id.switch_shared_notes);
        editNotesSwitch = (SwitchCompat) findViewById(R.id.switch_edit_notes);
        commentPostSwitch = (SwitchCompat) findViewById(R.id.switch_comments_post);
        likePostSwitch = (SwitchCompat) findViewById(R.id.switch_like_post);
        sharedPostSwitch = (SwitchCompat) findViewById(R.id.switch_shared_post);
        groupInviteSwitch = (SwitchCompat) findViewById(R.id.switch_invite_to_group);
        shareContactSwitch = (SwitchCompat) findViewById(R.id.switch_share_contact);

        saveText = (TextView) findViewById(R.id.tv_save);
        // Save runs collectAndSubmit, which reads every switch, not just the ones that changed.
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectAndSubmit();
            }
        });
    }

    private void setSwitchListeners() {
        acceptRequestSwitch.setOnCheckedChangeListener(checkedChangeListener);
        friendRequestSwitch.setOnCheckedChangeListener(checkedChangeListener);
        newMessageSwitch.setOnCheckedChangeListener(checkedChangeListener);
        sharedFilesSwitch.setOnCheckedChangeListener(checkedChangeListener);
        commentFilesSwitch.setOnCheckedChangeListener(checkedChangeListener);
        sharedNotesSwitch.setOnCheckedChangeListener(checkedChangeListener);
        editNotesSwitch.setOnCheckedChangeListener(checkedChangeListener);
        commentPostSwitch.setOnCheckedChangeListener(checkedChangeListener);
        likePostSwitch.setOnCheckedChangeListener(checkedChangeListener);
        sharedPostSwitch.setOnCheckedChangeListener(checkedChangeListener);
        groupInviteSwitch.setOnCheckedChangeListener(checkedChangeListener);
        shareContactSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Boolean.TRUE.equals treats a null flag as off, so a missing new-message value leaves its
     * switch unchecked instead of throwing.
     */
    private void showNotifications(GetNotificationResponse response) {
        acceptRequestSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getDigidex().getRequestAccept()));
        friendRequestSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getDigidex().getFriendRequest()));
        newMessageSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getInstant().getNewMessage()));
        sharedNotesSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getNotes().getShare()));
        editNotesSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getNotes().getEdit()));
        commentFilesSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getCloud().getComment()));
        sharedFilesSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getCloud().getShare()));
        commentPostSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getSocial().getComment()));
        likePostSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getSocial().getLike()));
        sharedPostSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getSocial().getShare()));
        groupInviteSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getDigidex().getAddToGroup()));
        shareContactSwitch.setChecked(Boolean.TRUE.equals(response.getData()
                .getNotifications().getDigidex().getShareContacts()));
        // Attached after the setChecked calls, so those programmatic changes do not enable Save.
        setSwitchListeners();
    }

    /**
     * Writes each switch into the same group and field it was read from in showNotifications, then
     * submits the edited object.
     */
    private void collectAndSubmit() {
        if (notificationResponse != null) {
            Notifications notifications = notificationResponse.getData()
                    .getNotifications();
            notifications.getDigidex().setFriendRequest(friendRequestSwitch.isChecked());
            notifications.getDigidex().setRequestAccept(acceptRequestSwitch.isChecked());
            notifications.getDigidex().setAddToGroup(groupInviteSwitch.isChecked());
            notifications.getDigidex().setShareContacts(shareContactSwitch.isChecked());
            notifications.getNotes().setShare(sharedNotesSwitch.isChecked());
            notifications.getNotes().setEdit(editNotesSwitch.isChecked());
            notifications.getCloud().setComment(commentFilesSwitch.isChecked());
            notifications.getCloud().setShare(sharedFilesSwitch.isChecked());
            notifications.getSocial().setComment(commentPostSwitch.isChecked());
            notifications.getSocial().setLike(likePostSwitch.isChecked());
            notifications.getSocial().setShare(sharedPostSwitch.isChecked());
            notifications.getInstant().setNewMessage(newMessageSwitch.isChecked());

            saveNotifications(notifications);
        }
    }

    /**
     * Registers the toolbar as the support action bar, then styles its custom title and back
     * arrow. The arrow goes through onBackPressed, so it also hides the keyboard.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView toolBarTitle = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView ivNavigation = (ImageView) toolbar.findViewById(R.id.ivNavigation);

        toolBarTitle.setText(R.string.label_notifications);

        toolbar.setContentInsetStartWithNavigation(0);
        toolBarTitle.setTextColor(ContextCompat.getColor(this, R.color.setting_tool_bar));

        toolbar.setBackgroundColor(Color.WHITE);
        ivNavigation.setImageResource(R.drawable.ic_left);

        ivNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a progress dialog, which saveCallback hides in both outcomes before finishing.
     */
    private void saveNotifications(Notifications notifications) {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        SettingsDataManager.getInstance(this).updateNotifications(notifications, saveCallback);
    }

    private void loadNotifications() {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        SettingsDataManager.getInstance(this).getNotifications(loadCallback);
    }

    /**
     * On an accepted reply, the new-message and friend-request choices are also stored locally
     * under their preference keys and a confirmation toast is shown.
     */
    private ApiCallback<MyProfileResponse> saveCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onSuccess(MyProfileResponse result) {
            if (result != null && ErrorHandler.getInstance().handleError(NotificationSettingsActivity.this, result)) {
                AppPreferences.getInstance(context).putBoolean(
                        "settings_notifications_new_message", newMessageSwitch.isChecked());
                AppPreferences.getInstance(context).putBoolean("settings_notifications_new_friend_request",
                        friendRequestSwitch.isChecked());
                ToastHelper.getInstance().showToast(context,
                        R.string.validation_setting_update_notification);
            }
            ProgressDialogManager.getInstance().hideProgress();
            // The screen closes on an accepted reply, a rejected reply and a failure alike, so the
            // outcome is seen only through toasts.
            finish();
        }

        @Override
        public void onFailure(MyProfileResponse result) {
            if (result != null && ErrorHandler.getInstance().handleNetworkError(NotificationSettingsActivity.this, result)) {
                ToastHelper.getInstance().showToast(NotificationSettingsActivity.this, result.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
            finish();
        }
    };

    private ApiCallback<GetNotificationResponse> loadCallback = new ApiCallback<GetNotificationResponse>() {
        @Override
        public void onSuccess(GetNotificationResponse result) {
            if (result != null && ErrorHandler.getInstance().handleError(NotificationSettingsActivity.this, result)) {
                // Kept so collectAndSubmit can edit and resend this same object.
                notificationResponse = result;
                showNotifications(result);
            }
            // After a failure or a rejected reply, the switches keep their layout defaults and
            // have no change listener.
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(GetNotificationResponse result) {
            if (result != null && ErrorHandler.getInstance().handleNetworkError(NotificationSettingsActivity.this, result)) {
                ToastHelper.getInstance().showToast(NotificationSettingsActivity.this, result.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(context);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notification);
        context = this;
        setupToolbar();
        bindViews();
        loadNotifications();
    }

}
