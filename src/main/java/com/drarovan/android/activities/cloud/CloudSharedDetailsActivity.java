/*
 * Decodes the file from the intent, fetches its share list through CloudApiClient and shows it
 * with SharedContactAdapter. Tapping a contact sends shareFile for that contact's connection group
 * and, on success, fetches the list again. The file field is set once in onCreate and read by both
 * requests; sharedContacts is replaced on every reload.
 */
package com.drarovan.android.activities.cloud;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.cloud.adapter.SharedContactAdapter;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedContact;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedUserResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users a file ("detail", CloudFile as JSON) is shared with; tapping one stops sharing
 * the file with that user. The caller reloads its sharers on return.
 */
public class CloudSharedDetailsActivity extends BaseActivity {
    private CloudFile file;
    private RecyclerView sharedUsersRecycler;
    private List<CloudSharedContact> sharedContacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_shared_details);
        // "detail" must hold the file's JSON: Gson returns null for a null string, and both
        // requests then read file.getId().
        file = new Gson().fromJson(getIntent().getStringExtra("detail"), CloudFile.class);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sharedUsersRecycler = (RecyclerView) findViewById(R.id.recycler_shared_users);
        sharedUsersRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The layout manager is set first, so the list can be shown as soon as the first reply
        // sets an adapter.
        loadSharedUsers();
    }

    private void loadSharedUsers() {
        CloudApiClient.getInstance(this).getSharedUsers(file.getId(), new ApiCallback<CloudSharedUserResponse>() {
            @Override
            public void onSuccess(CloudSharedUserResponse response) {
                if (response != null && ErrorHandler.getInstance().handleError(CloudSharedDetailsActivity.this, response)) {
                    // Each reload replaces the list and sets a new adapter rather than updating
                    // the old one.
                    sharedContacts = response.getData().getNotNullSharedUsers();
                    // removeListener is a field set when the activity is constructed, so it is
                    // already assigned by the time this reply arrives.
                    sharedUsersRecycler.setAdapter(new SharedContactAdapter(sharedContacts, CloudSharedDetailsActivity.this, removeListener));
                }
            }

            @Override
            public void onFailure(CloudSharedUserResponse response) {
                // With a null reply, or when handleNetworkError returns false, nothing is shown.
                if (response != null && ErrorHandler.getInstance().handleNetworkError(CloudSharedDetailsActivity.this, response))
                    ToastHelper.getInstance().showToast(CloudSharedDetailsActivity.this, response.getErrorMsg());
            }
        });
    }

    /**
     * Shares the file with the tapped user again, which stops the share, as the note details do.
     */
    private SharedContactAdapter.OnContactClickListener removeListener = new SharedContactAdapter.OnContactClickListener() {
        @Override
        public void onContactClick(CloudSharedContact contact) {
            // The request carries a one-element list holding the id of the contact's connection
            // group, not an id of the contact itself.
            List<String> userIds = new ArrayList<>();
            userIds.add(contact.getConnectionGroup().getId());
            CloudApiClient.getInstance(CloudSharedDetailsActivity.this).shareFile(file.getId(), userIds, null, new ApiCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // On success the list is fetched from the server again instead of dropping the
                    // row locally, so it shows what the server now holds.
                    if (response != null && ErrorHandler.getInstance().handleError(CloudSharedDetailsActivity.this, response))
                        loadSharedUsers();
                }

                @Override
                public void onFailure(BaseResponse response) {
                    if (response != null && ErrorHandler.getInstance().handleNetworkError(CloudSharedDetailsActivity.this, response))
                        ToastHelper.getInstance().showToast(CloudSharedDetailsActivity.this, response.getErrorMsg());
                }
            });
        }
    };
}
