/*
 * Shows one note's title, creation date and the signed-in user's profile, lists who the note is
 * shared with, lets a shared contact be removed, and opens ShareNoteActivity to add more. onCreate
 * parses the note from the "note" JSON extra, builds the views, then fetches the shared users. The
 * same fetch runs again whenever the share screen returns with the matching request code. Removing
 * a contact calls shareNote with that one user or group ID and, on success, drops it from the
 * local list and rebuilds the adapter. Both paths replace sharedContacts and sharedUsersAdapter
 * wholesale instead of updating the adapter in place.
 */
package com.drarovan.android.activities.notes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.cloud.adapter.SharedContactAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedContact;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedUserResponse;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudSharedNoteDetailsActivity extends BaseActivity{
    TextView titleView;
    TextView dateView;
    TextView shareButton;

    RecyclerView sharedUsersList;
    /**
     * Null until the first fetch returns a non-null list; both the remove callback and the share
     * button read it.
     */
    List<CloudSharedContact> sharedContacts;
    SharedContactAdapter sharedUsersAdapter;

    /**
     * Parsed in onCreate before initViews, which reads its title, date and ID, as do the share,
     * remove and refresh calls.
     */
    private NoteBean note;

    private ImageView profileImage;
    private TextView nameView;
    private TextView initialsView;
    /**
     * Matched in onActivityResult to trigger a refresh of the shared users list.
     */
    private int shareRequestCode = 1113;

    /**
     * Passed to every adapter this class creates, so rows keep their remove behaviour after each
     * rebuild.
     */
    SharedContactAdapter.OnContactClickListener contactRemoveListener = new SharedContactAdapter.OnContactClickListener() {
        @Override
        public void onContactClick(CloudSharedContact contact) {
            removeContact(contact);
        }
    };

    private void removeContact(final CloudSharedContact contact) {
        List<String> userIds = new ArrayList<>();
        List<String> groupIds = new ArrayList<>();

        // The contact's connection-group ID goes into exactly one of the two lists: groupIds for a
        // group, userIds otherwise, so the other list is sent empty.
        if(contact.getConnectionGroup().isGroup()) {
            groupIds.add(contact.getConnectionGroup().getId());
        }
        else {
            userIds.add(contact.getConnectionGroup().getId());
        }

        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);

        ApiCallback apiCallback = new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if( response != null ) {
                    if (ErrorHandler.getInstance().handleError(CloudSharedNoteDetailsActivity.this, response)) {
                        // Refresh the shared users in UI: Remove Existing adapter, replace with new data, create new adapter
                        sharedContacts.remove(contact);
                        sharedUsersAdapter = new SharedContactAdapter(sharedContacts, CloudSharedNoteDetailsActivity.this, contactRemoveListener);
                        sharedUsersList.setAdapter(sharedUsersAdapter);
                    }
                }
                // Hidden on every path, including a null response and a response that handleError
                // rejects.
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(BaseResponse error) {
                if(error != null) {
                    if(ErrorHandler.getInstance().handleNetworkError(CloudSharedNoteDetailsActivity.this, error)) {
                        ToastHelper.getInstance().showToast(CloudSharedNoteDetailsActivity.this, error.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        };

        // The request carries this note's ID plus the two lists built above, one of which is
        // always empty.
        NotesApi.getInstance(this).shareNote(note.getId(), userIds, groupIds, apiCallback);

    }

    /**
     * Fetches the users this note is shared with and rebuilds the list from them; no progress
     * dialog is shown for this request.
     */
    private void applyStatusBarForActivity(String noteId) {
        ApiCallback apiCallback = new ApiCallback<CloudSharedUserResponse>() {
            @Override
            public void onSuccess(CloudSharedUserResponse response) {
                if( response != null ) {
                    if (ErrorHandler.getInstance().handleError(CloudSharedNoteDetailsActivity.this, response)) {
                        // A null user list keeps the previous contacts and adapter; an empty
                        // list clears them.
                        if(response.getData() == null) {
                            //Do Nothing...
                        }
                        else if(response.getData().getNotNullSharedUsers() == null) {
                            //Do Nothing
                        }
                        else if(response.getData().getNotNullSharedUsers().isEmpty()) {
                            // This branch and the else branch run the same three steps, so both an
                            // empty and a filled list replace the contacts and adapter.
                            sharedContacts = response.getData().getNotNullSharedUsers();
                            sharedUsersAdapter = new SharedContactAdapter(sharedContacts, CloudSharedNoteDetailsActivity.this, contactRemoveListener);
                            sharedUsersList.setAdapter(sharedUsersAdapter);
                        }
                        else {
                            sharedContacts = response.getData().getNotNullSharedUsers();
                            sharedUsersAdapter = new SharedContactAdapter(sharedContacts, CloudSharedNoteDetailsActivity.this, contactRemoveListener);
                            sharedUsersList.setAdapter(sharedUsersAdapter);
                        }
                    }
                }
            }

            @Override
            public void onFailure(CloudSharedUserResponse error) {
                if(error != null) {
                    // The error message is toasted only when handleNetworkError returns true.
                    if(ErrorHandler.getInstance().handleNetworkError(CloudSharedNoteDetailsActivity.this, error)) {
                        ToastHelper.getInstance().showToast(CloudSharedNoteDetailsActivity.this, error.getErrorMsg());
                    }
                }
            }
        };

        // Called from onCreate and again from onActivityResult after the share screen closes.
        NotesApi.getInstance(this).getSharedUsers(noteId, apiCallback);
    }

    private void initViews() {
        profileImage = (ImageView) findViewById(R.id.profile_image);
        nameView = (TextView) findViewById(R.id.contact_name);
        initialsView = (TextView) findViewById(R.id.tv_name_initials);

        // The profile block fills in only when a profile is stored and both first and last names
        // are non-empty; otherwise name, initials and picture keep their layout defaults.
        UserProfile userProfile = AppPreferences.getInstance(this).getUserProfile();
        if(userProfile != null) {
            Name name = userProfile.getName();
            if(!TextUtils.isEmpty(name.getFirstName()) && !TextUtils.isEmpty(name.getLastName())) {
                nameView.setText(String.format("%s %s", name.getFirstName(), name.getLastName()));
                String title = AppUtils.getInitials(name);
                initialsView.setText(title);

                // The blue background is loaded first as a base; it stays when there is no image
                // URL and is replaced when one exists.
                ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic, profileImage);
                String url = userProfile.getMainImageUrl().getUrl();
                if(!TextUtils.isEmpty(url)) {
                    // With a picture URL the initials are hidden so they do not cover the loaded
                    // image; without one they are shown over the blue background.
                    initialsView.setVisibility(View.GONE);

                    ImageLoader.getInstance().loadUrlWithInsert(this, url, R.drawable.ic_account_circle_100,
                            R.drawable.ic_account_circle_100, profileImage,
                            ImageOptions.getInstance(this).getLargeUrl());
                }
                else {
                    initialsView.setVisibility(View.VISIBLE);
                    initialsView.setText(title);
                    ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic, profileImage);
                }
            }
        }

        titleView = (TextView) findViewById(R.id.tv_title);
        dateView = (TextView) findViewById(R.id.tv_detail);

        titleView.setText(note.getTitle());
        // createdOn goes through new Date(long), which treats it as milliseconds since the epoch;
        // the pattern gives the full month name, two-digit day and four-digit year, uppercased,
        // with month names in the device's default locale.
        dateView.setText(new SimpleDateFormat("MMMM dd, yyyy").
                format(new Date(note.getCreatedOn())).toUpperCase());


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareButton = (TextView) findViewById(R.id.tv_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(CloudSharedNoteDetailsActivity.this, ShareNoteActivity.class);
                shareIntent.putExtra("note_id", note.getId());
                shareIntent.putExtra("title", note.getTitle());
                // Uses the same format as the date view, so the share screen shows the same detail
                // text.
                shareIntent.putExtra("detail", new SimpleDateFormat("MMMM dd, yyyy")
                        .format(new Date(note.getCreatedOn())).toUpperCase());

                // sharedContacts stays null until a list loads, and Gson turns a null
                // list into "null".
                String shareObjStr = new Gson().toJson(sharedContacts);
                shareIntent.putExtra("object", shareObjStr);
                // The result is handled in onActivityResult, which matches this request code.
                startActivityForResult(shareIntent, shareRequestCode);
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sharedUsersList = (RecyclerView) findViewById(R.id.recycler_shared_users);
        // No adapter is attached here; the first successful fetch supplies one.
        sharedUsersList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled share screen also triggers a fresh fetch.
        if (requestCode == shareRequestCode) {
            applyStatusBarForActivity(note.getId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);
        // The "note" extra is a JSON-encoded NoteBean; Gson maps it to the object that the rest of
        // the class reads.
        note = new Gson().fromJson(getIntent().getStringExtra("note")
                , NoteBean.class);
        initViews();
        // Runs after initViews because the callback sets an adapter on sharedUsersList, which
        // initViews assigns.
        applyStatusBarForActivity(note.getId());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
