/*
 * Shares one or more cloud files with a connection or group picked from a searchable list.
 * onCreate parses the contacts the item is already shared with from the "object" JSON extra, sets
 * up the views and fetches the connection groups. The fetch callback builds the adapter and marks
 * the already-shared contacts in it. shareToGroup reads the file ids from the intent according to
 * "shareItemType", stores the chosen group on titleView's tag and sends the share request. When
 * the share succeeds, shareCallback adds that group to sharedContacts and pushes the list to the
 * adapter. Typing filters the adapter, and the close icon clears the filter, the text and the
 * keyboard.
 */
package com.drarovan.android.activities.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.adapters.ShareConnectionAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedContact;
import com.drarovan.android.model.apiresponse.cloud.GetConnectionGroupResponse;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity {
    /**
     * Set to this in onCreate and used by the callbacks for toasts.
     */
    private Context context;

    private RecyclerView connectionList;
    private EditText searchInput;
    private TextView titleView;
    private TextView detailView;

    /**
     * Stays null until the connection groups arrive, which is why the search and close handlers
     * check it first.
     */
    ShareConnectionAdapter adapter;
    /**
     * Parsed from the intent's JSON in onCreate, and null when that extra is missing; successful
     * shares append to it.
     */
    List<CloudSharedContact> sharedContacts;

    public enum ShareContentType {
        FILE,
        PHOTO
    }

    String userId;//current userID

    /**
     * One callback serves every shareFile call; both branches hide the progress dialog last.
     */
    private ApiCallback<BaseResponse> shareCallback = new ApiCallback<BaseResponse>() {

        @Override
        public void onFailure(BaseResponse callbackObject) {
            if(callbackObject != null){
                if(ErrorHandler.getInstance().handleNetworkError(ShareActivity.this, callbackObject)){
                    ToastHelper.getInstance().showToast(context, callbackObject.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(BaseResponse callbackObject) {
            if (callbackObject != null) {
                if(ErrorHandler.getInstance().handleError(ShareActivity.this, callbackObject)){
                    ToastHelper.getInstance().showSuccessToast(ShareActivity.this, "You just shared this file");
                    // The group being shared with was stored on titleView's tag by shareToGroup.
                    // It is appended to the shared list only after the share response comes back
                    // through onSuccess and handleError returns true.
                    ConnectionGroup connectionGroup = (ConnectionGroup) titleView.getTag();
                    if (connectionGroup != null) {
                        // The list is created here when the intent supplied no shared contacts.
                        if (sharedContacts == null) {
                            sharedContacts = new ArrayList<>();
                        }
                        sharedContacts.add(new CloudSharedContact(connectionGroup));
                        adapter.setSharedContacts(sharedContacts);
                    }
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };


    /**
     * Exactly one of userIds and groupIds is non-null, depending on what shareToGroup chose; the
     * progress dialog stays up until shareCallback runs.
     */
    private void shareFile(List<String> fileIds, List<String> userIds, List<String> groupIds) {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        CloudApiClient.getInstance(this).shareFiles(fileIds, userIds, groupIds, shareCallback);
    }

    private void setupViews() {
        connectionList = (RecyclerView) findViewById(R.id.list_connection_group);
        connectionList.setHasFixedSize(true);

        LinearLayoutManager layoutManager= new LinearLayoutManager(this);
        connectionList.setLayoutManager(layoutManager);
        connectionList.setItemAnimator(new DefaultItemAnimator());
        searchInput = (EditText) findViewById(R.id.edt_search_connection);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (adapter != null) {
                    // Each keystroke refilters the list with the current text, once the adapter
                    // exists.
                    adapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        titleView = (TextView) findViewById(R.id.tv_title);
        detailView = (TextView) findViewById(R.id.tv_detail);

        String title = getIntent().getStringExtra("title");
        String detail = getIntent().getStringExtra("detail");
        titleView.setText(title);
        detailView.setText(detail);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // The filter is reset before the text is cleared; clearing the text fires
                    // onTextChanged, which filters with "" again.
                    adapter.getFilter().filter("");
                }
                searchInput.setText("");
                KeyboardUtils.hideKeyboard(ShareActivity.this);
            }
        });
    }

    /**
     * Shows progress and builds the list when the groups arrive; the callback needs
     * connectionList, so setupViews must run first.
     */
    private void loadConnectionGroups() {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        CloudApiClient.getInstance(this).getConnectionGroups(new ApiCallback<GetConnectionGroupResponse>() {
            @Override
            public void onFailure(GetConnectionGroupResponse callbackObject) {
                if(callbackObject != null){
                    if(ErrorHandler.getInstance().handleNetworkError(ShareActivity.this, callbackObject)){
                        ToastHelper.getInstance().showToast(context, callbackObject.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onSuccess(GetConnectionGroupResponse callbackObject) {
                if (callbackObject != null) {
                    // The adapter is built only when handleError accepts the response and it
                    // carries data; otherwise the list stays empty.
                    if(ErrorHandler.getInstance().handleError(ShareActivity.this, callbackObject) && callbackObject.getData() != null){
                        adapter = new ShareConnectionAdapter(ShareActivity.this, callbackObject);

                        connectionList.setAdapter(adapter);

                        // Contacts parsed from the intent are marked in the new adapter only when
                        // there are any.
                        if (sharedContacts != null && !sharedContacts.isEmpty()) {
                            adapter.setSharedContacts(sharedContacts);
                        }
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    public void shareToGroup(ConnectionGroup connectionGroup) {
        // shareCallback.onSuccess reads this tag back; a second call before the first response
        // replaces it.
        titleView.setTag(connectionGroup);
        // -1 marks a missing extra; it matches no case, so fileIds stays an empty list.
        int shareItemType = getIntent().getIntExtra("shareItemType", -1);

        List<String> userIds = new ArrayList<>();
        List<String> groupIds = new ArrayList<>();
        List<String> fileIds = new ArrayList<>();

        switch (shareItemType) {
            // Code 0 reads a single id string and code 1 reads a list, both stored under the same
            // "shareFileId" key.
            case 0: {
                String fileId = getIntent().getExtras().getString("shareFileId");
                fileIds = new ArrayList<>();
                fileIds.add(fileId);
            } break;
            case 1: {
                fileIds = getIntent().getExtras().getStringArrayList("shareFileId");
            } break;
        }
        // For a group with id "g1", the call sends groupIds ["g1"] and userIds null; for a person,
        // userIds holds the id and groupIds is null.
        if(connectionGroup.isGroup()) {
            groupIds.add(connectionGroup.getId());
            shareFile(fileIds, null, groupIds);
        } else {
            userIds.add(connectionGroup.getId());
            shareFile(fileIds, userIds, null);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_connection);
        context = this;
        userId = AppPreferences.getInstance(this).getUserProfile().getUserId();

        // The TypeToken keeps the generic element type, so Gson builds CloudSharedContact objects
        // rather than plain maps.
        Type type = new TypeToken<ArrayList<CloudSharedContact>>() {}.getType();
        String objectJson = getIntent().getStringExtra("object");

        sharedContacts = new Gson().fromJson(objectJson, type);

        // Views are set up before the fetch because its callback attaches the adapter to
        // connectionList.
        setupViews();
        loadConnectionGroups();
    }
}
