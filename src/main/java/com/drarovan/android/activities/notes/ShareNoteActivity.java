/*
 * Lets the user share one note with a connection or a group, starting from the contacts it is
 * already shared with. onCreate reads the note id and that list (JSON under "object") from the
 * intent. loadConnectionGroups then fills the searchable list and marks the already-shared
 * contacts. shareWithGroup stores the chosen entry on titleView's tag and sends the request.
 * shareCallback reads the tag back to add that entry to sharedContacts and refresh the marks.
 */
package com.drarovan.android.activities.notes;

import android.content.Context;
import android.os.Bundle;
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
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedContact;
import com.drarovan.android.model.apiresponse.cloud.GetConnectionGroupResponse;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShareNoteActivity extends BaseActivity {
    /**
     * Null when the intent carried no list or JSON null. shareCallback creates it on the first
     * successful share.
     */
    List<CloudSharedContact> sharedContacts;
    private Context context;
    private RecyclerView contactsRecycler;
    private EditText searchEdit;
    private TextView titleView;
    private TextView detailView;
    private ShareConnectionAdapter contactsAdapter;
    /**
     * Note ID to be shared
     */
    private String noteId;
    /**
     * Callback to handle note share request response
     */
    private ApiCallback<BaseResponse> shareCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse responseObject) {
            if (responseObject != null) {
                // Only an accepted response records the share. A rejected one shows the server's
                // message as a toast instead.
                if (ErrorHandler.getInstance().handleError(ShareNoteActivity.this, responseObject)) {
                    ToastHelper.getInstance().showMessage(context, "You shared this note");
                    // The tag is set in shareWithGroup just before each request. That is how this
                    // single shared callback learns which entry was shared.
                    ConnectionGroup group = (ConnectionGroup) titleView.getTag();
                    if(group != null) {
                        if(sharedContacts == null) {
                            sharedContacts = new ArrayList<>();
                        }
                        // Appends the entry and hands the whole list back, so the adapter can mark
                        // the new contact without reloading groups.
                        sharedContacts.add(new CloudSharedContact(group));
                        contactsAdapter.setSharedContacts(sharedContacts);
                    }
                } else {
                    ToastHelper.getInstance().showToast(ShareNoteActivity.this, responseObject.getErrorMsg());
                }
            }
            // Runs for every success callback, including a null or rejected response, so the
            // progress dialog is always dismissed.
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(BaseResponse errorObject) {
            if (errorObject != null && ErrorHandler.getInstance().handleNetworkError(ShareNoteActivity.this, errorObject)) {
                ToastHelper.getInstance().showToast(ShareNoteActivity.this, errorObject.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    private void initViews() {
        contactsRecycler = (RecyclerView) findViewById(R.id.list_connection_group);
        contactsRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        contactsRecycler.setLayoutManager(layoutManager);
        searchEdit = (EditText) findViewById(R.id.edt_search_connection);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactsAdapter != null) {
                    // Filtering goes through the adapter's Filter. Until the groups have loaded
                    // there is no adapter, and typing only changes the text.
                    contactsAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        // The title and the uppercased date line arrive preformatted from the caller and are shown
        // as they are.
        String title = getIntent().getStringExtra("title");
        String detail = getIntent().getStringExtra("detail");
        titleView.setText(title);
        detailView.setText(detail);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactsAdapter != null) {
                    // Resets the filter as well as the text field, because clearing the text alone
                    // only filters again when an adapter exists.
                    contactsAdapter.getFilter().filter("");
                }
                searchEdit.setText("");
                KeyboardUtils.hideKeyboard(ShareNoteActivity.this);
            }
        });
    }

    private void loadConnectionGroups() {
        // The dialog shown here is hidden by both callback branches, whatever the response.
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        CloudApiClient.getInstance(this).getConnectionGroups(new ApiCallback<GetConnectionGroupResponse>() {
            @Override
            public void onSuccess(GetConnectionGroupResponse responseObject) {
                if (responseObject != null && ErrorHandler.getInstance().handleError(ShareNoteActivity.this, responseObject)) {
                    // A new adapter is built from the whole response. Previously shared contacts
                    // are passed to it only when that list is non-empty.
                    contactsAdapter = new ShareConnectionAdapter(ShareNoteActivity.this, responseObject);
                    contactsRecycler.setAdapter(contactsAdapter);
                    if (sharedContacts != null && !sharedContacts.isEmpty()) {
                        contactsAdapter.setSharedContacts(sharedContacts);
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(GetConnectionGroupResponse baseResponse) {
                if (baseResponse != null && ErrorHandler.getInstance().handleNetworkError(ShareNoteActivity.this, baseResponse)) {
                    ToastHelper.getInstance().showToast(context, baseResponse.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    /**
     * Shares the note with the selected connection, or with the group if the selection is a group.
     */
    public void shareWithGroup(ConnectionGroup group) {
        // Set before the request so shareCallback can read back which entry was shared.
        titleView.setTag(group);
        ArrayList<String> connectionIds = new ArrayList<>();
        ArrayList<String> groupIds = new ArrayList<>();
        ProgressDialogManager.getInstance().showProgressWithResource(context, R.string.message_loading);
        // A group id goes in the second list and a single connection id in the first, with the
        // other list null. Both go through shareNotebook with the note id and the same callback.
        if (group.isGroup()) {
            groupIds.add(group.getId());
            NotesApi.getInstance(this).shareNotebook(null, groupIds, noteId, shareCallback);
        } else {
            connectionIds.add(group.getId());
            NotesApi.getInstance(this).shareNotebook(connectionIds, null, noteId, shareCallback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_connection);
        context = this;
        noteId = getIntent().getStringExtra("note_id");
        // The TypeToken keeps the generic element type, so Gson builds CloudSharedContact objects
        // rather than maps.
        Type listType = new TypeToken<ArrayList<CloudSharedContact>>() {
        }.getType();
        String json = getIntent().getStringExtra("object");
        sharedContacts = new Gson().fromJson(json, listType);
        // initViews runs before loading so the recycler and title view exist when the adapter is
        // set and a share is tagged.
        initViews();
        loadConnectionGroups();
    }
}
