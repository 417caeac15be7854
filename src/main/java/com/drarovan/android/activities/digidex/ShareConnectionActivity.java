/*
 * Shares one user's contact card with the current user's connection groups. onCreate parses a
 * MyProfileResponse from the "detail" extra and keeps its id as userId. It then shows that user's
 * name, position, avatar or initials and online light, and fetches connection groups. The fetched
 * connections, with entries matching userId taken out, go into a ShareConnectionAdapter that the
 * search box filters. shareConnection is public, so code outside this class can call it; it sends
 * userId and the chosen group to ConnectionService and, on success, tells the adapter that the
 * group id has been shared.
 */
package com.drarovan.android.activities.digidex;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.adapters.ShareConnectionAdapter;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.GetConnectionGroupResponse;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.util.List;

/**
 * Activity used for sharing the connection
 */
public class ShareConnectionActivity extends BaseActivity {

    //Views
    private RecyclerView connectionList;
    private EditText searchInput;

    private TextView nameView;
    private TextView titleView;
    private TextView initialsView;
    private ImageView avatarView;
    private ImageView statusLight;
    /**
     * Null until connection groups load, so the search watcher skips filtering before then.
     */
    ShareConnectionAdapter connectionAdapter;

    /**
     * Id of the profile being shared. It is used both to take that user out of the list and as the
     * subject of shareConnection.
     */
    String userId;

    MyProfileResponse profile;


    /**
     * Bind the given profile to views
     * @param profileResponse - Response of profile API call
     */
    private void bindProfile(MyProfileResponse profileResponse) {
        // First and last name joined with a single space.
        nameView.setText(profileResponse.getData().getName().getFirstName() + " " + profileResponse.getData().getName().getLastName());
        //Set the default text
        if (profileResponse.getData().getExperience() != null &&
                profileResponse.getData().getExperience().size() > 0) {
            String header = "";
            if (profileResponse.getData().getExperience().get(0).getFirmName() != null &&
                    profileResponse.getData().getExperience().get(0).getFirmName().length() > 0) {
                header = " @ " + profileResponse.getData().getExperience().get(0).getFirmName();
            }
            titleView.setText(profileResponse.getData().getExperience().get(0).getPosition() );
        }

        // The initials and placeholder are set first and are replaced when a photo URL exists.
        String initials = AppUtils.getInitials(profileResponse.getData().getName());
        initialsView.setText(initials);
        ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic_without_stroke, avatarView);

        // getMainImageURL() must be non-null. A null or empty URL keeps the initials over the
        // placeholder; otherwise the initials are hidden and the photo loads over a transparent
        // placeholder.
        if (profileResponse.getData().getMainImageURL().getUrl() == null
                || profileResponse.getData().getMainImageURL().getUrl().equals("")) {

            initialsView.setVisibility(View.VISIBLE);
            initialsView.setText(initials);
            ImageLoader.getInstance().loadResource(this, R.drawable.bg_blue_profile_pic_without_stroke,avatarView);

        } else {
            initialsView.setVisibility(View.GONE);
            ImageLoader.getInstance().loadUrlWithInsert(this, profileResponse.getData().getMainImageURL().getUrl(), R.drawable.bg_transparent, R.drawable.bg_transparent, avatarView, ImageOptions.getInstance(this).getSmallUrl());
        }

        // Green for an online user, gray for any other state.
        if (profileResponse.getData().isOnline()) {
            statusLight.setImageResource(R.drawable.status_green);
        } else {
            statusLight.setImageResource(R.drawable.status_gray);
        }
    }


    /**
     * Bind the views
     */
    private void bindViews() {
        nameView = (TextView) findViewById(R.id.tvContactName);
        titleView = (TextView) findViewById(R.id.tvContactTitle);
        initialsView = (TextView) findViewById(R.id.tv_name_initials);
        avatarView = (ImageView) findViewById(R.id.image_view_circle);
        statusLight = (ImageView) findViewById(R.id.ivStatusLight);

        connectionList = (RecyclerView) findViewById(R.id.list_send_contact);
        // Tells the RecyclerView that adapter changes do not alter its own size.
        connectionList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        connectionList.setLayoutManager(linearLayoutManager);

        searchInput = (EditText) findViewById(R.id.edt_search_connection);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (connectionAdapter != null) {
                    connectionAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }


        });

        // Back and close both just finish the screen.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    /**
     * Load connections API
     */
    private void loadConnectionGroups() {
        // Shown here and hidden in either callback.
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        CloudApiClient.getInstance(this).getConnectionGroups(new ApiCallback<GetConnectionGroupResponse>() {
            @Override
            public void onSuccess(GetConnectionGroupResponse response) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(ShareConnectionActivity.this, response)) {
                        if (response.getData() != null) {
                            // The loop removes entries whose user id equals userId by index, then
                            // stores the list back in the response.
                            List<GetConnectionListResponse.MyConnection> connections = response.getData().getConnections();
                            for (int i=0; i < connections.size(); i++) {
                                if (connections.get(i).getUserId().equals(userId)) {
                                    connections.remove(i);
                                }
                            }
                            response.getData().setConnections(connections);
                            // The adapter receives the whole response, not only the connection
                            // list.
                            connectionAdapter = new ShareConnectionAdapter(ShareConnectionActivity.this, response);
                            connectionList.setAdapter(connectionAdapter);
                        }
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(GetConnectionGroupResponse response) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(ShareConnectionActivity.this, response)) {
                        ToastHelper.getInstance().showToast(ShareConnectionActivity.this, response.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();

            }
        });
    }


    /**
     * Share a connection
     */
    public void shareConnection(ConnectionGroup group) {

        // Hidden again in both callbacks below.
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);

        ConnectionService.getInstance(this).shareConnection(userId, group, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(ShareConnectionActivity.this, response)) {
                        ToastHelper.getInstance().showMessage(ShareConnectionActivity.this, "You just shared this contact.");
                        // Tells the adapter that this group id has been shared; connectionAdapter
                        // must have been built by then.
                        connectionAdapter.addSharedId(group.getId());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(BaseResponse response) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(ShareConnectionActivity.this, response)) {
                        ToastHelper.getInstance().showToast(ShareConnectionActivity.this, response.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });


    }


    /**
     * On creation of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_connection_user);

        String detailString = getIntent().getStringExtra("detail");
        Gson gson = new Gson();
        profile = gson.fromJson(detailString, MyProfileResponse.class);
        // getData() must be present, because the id and every field bindProfile shows come from
        // it.
        userId = profile.getData().getId();

        // Views must be bound before bindProfile writes into them; the groups request starts last.
        bindViews();
        bindProfile(profile);
        loadConnectionGroups();
    }


}
