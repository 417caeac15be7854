/*
 * Shows the user's connections in a searchable list so attendees can be picked, with any user IDs
 * passed in already marked, and hands the final selection back to the caller. onCreate reads the
 * "userIds" extra, builds the views, then starts the load. The load callback stores the list,
 * marks the preselected entries and gives the list to the adapter. Typing in the search box
 * filters through the adapter. The back icon, the close icon and the system back key all go
 * through onBackPressed, which packs the names, IDs and image URLs of the adapter's selected
 * connections into three parallel result lists.
 */
package com.drarovan.android.activities.notes;

import android.content.Intent;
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
import com.drarovan.android.adapters.ConnectionListAdapter2;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class AddAttendeesActivity extends BaseActivity{
    private RecyclerView connectionList;
    private EditText searchInput;
    private TextView titleView;
    private TextView detailView;
    private TextView contentView;

    /**
     * Stays null until a load returns at least one connection; onBackPressed checks it to decide
     * whether any result is set.
     */
    private List<GetConnectionListResponse.MyConnection> connections;
    private ConnectionListAdapter2 connectionsAdapter;
    /**
     * Replaced in onCreate by the caller's "userIds" extra; markSelectedConnections matches these
     * IDs against the loaded connections.
     */
    ArrayList<String> selectedUserIds = new ArrayList<>();

    private void initViews() {
        connectionList = (RecyclerView) findViewById(R.id.list_connection_group);
        connectionList.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        connectionList.setLayoutManager(layoutManager);
        connectionList.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with an empty list so the screen can render before the network call
        // returns; the callback swaps in the real data.
        connectionsAdapter = new ConnectionListAdapter2(this, new ArrayList<GetConnectionListResponse.MyConnection>());
        connectionList.setAdapter(connectionsAdapter);

        searchInput = (EditText) findViewById(R.id.edt_search_connection);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters again using the whole current text, not just the typed
                // characters, so deleting text widens the list again.
                connectionsAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleView = (TextView) findViewById(R.id.tv_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        contentView = (TextView) findViewById(R.id.tv_content);

        String noteTitle = getIntent().getStringExtra("title");
        titleView.setText(noteTitle);
        detailView.setVisibility(View.GONE);
        contentView.setText("Add Attendees");

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both header icons route through onBackPressed so the current selection is
                // returned whichever one is tapped.
                onBackPressed();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.ll_divider).setVisibility(View.GONE);
    }

    private void loadConnections() {
        // The progress dialog opened here is hidden at the end of both callback methods, including
        // when the response is null.
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        ConnectionService.getInstance(this).getConnections(connectionListCallback);
    }

    private ApiCallback<GetConnectionListResponse> connectionListCallback = new ApiCallback<GetConnectionListResponse>() {
        @Override
        public void onSuccess(GetConnectionListResponse response) {
            if(response != null) {
                // A true result from handleError is treated as success; a false result toasts the
                // server's error message instead.
                if(ErrorHandler.getInstance().handleError(AddAttendeesActivity.this, response)) {
                    // An empty list leaves connections null, so leaving the screen afterwards sets
                    // no result.
                    if( response.getData().getMyConnections().size() > 0) {
                        connections = response.getData().getMyConnections();

                        //If the user is already selected earlier..
                        markSelectedConnections();

                        connectionsAdapter.replaceConnections(connections);
                        KeyboardUtils.hideKeyboard(AddAttendeesActivity.this);
                    }
                    else {
                        ToastHelper.getInstance().showToast(AddAttendeesActivity.this,
                                R.string.error_digidex_error_no_connection);
                    }
                } else {
                    ToastHelper.getInstance().showToast(AddAttendeesActivity.this, response.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(GetConnectionListResponse error) {
            if(error != null) {
                // The error message is toasted only when handleNetworkError returns true.
                if(ErrorHandler.getInstance().handleNetworkError(AddAttendeesActivity.this, error)) {
                    ToastHelper.getInstance().showToast(AddAttendeesActivity.this, error.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Compares every selected ID with every connection, so the cost is IDs times connections. For
     * example, IDs ["a","c"] against connections a, b, c marks a and c, and a repeated ID just
     * sets the same flag again.
     */
    private void markSelectedConnections() {
        for(String userId: selectedUserIds) {
            for (GetConnectionListResponse.MyConnection connection: connections) {
                if(userId.equals(connection.getUserId())) {
                    connection.setSelected(true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // connections stays null until a load returns connections, so a failed or empty load returns
        // no result; the result is built from whatever the adapter reports as selected.
        if(connections != null) {
            Intent intent = new Intent();
            List<GetConnectionListResponse.MyConnection> allSelectedUsers = connectionsAdapter.getSelectedConnections();
            ArrayList<String> fullNames = new ArrayList<>();
            ArrayList<String> userIds = new ArrayList<>();
            ArrayList<String> imageUrls = new ArrayList<>();
            // The three lists stay aligned by index: entry i in each belongs to the same selected
            // connection.
            for (GetConnectionListResponse.MyConnection con: allSelectedUsers) {
                fullNames.add(con.getName().getUserFullName());
                userIds.add(con.getUserId());
                // A missing image object is stored as an empty string rather than skipped, which
                // keeps imageUrls the same length as the other two lists.
                String url =  (con.getMainImageURL()==null)? "" : con.getMainImageURL().getUrl();
                imageUrls.add(url);
            }
            intent.putStringArrayListExtra("userNames", fullNames);
            intent.putStringArrayListExtra("userIds", userIds);
            intent.putStringArrayListExtra("imageUrls", imageUrls);
            // When this is skipped, finish returns the Android default RESULT_CANCELED with no
            // data.
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_connection);

        // Must be read before loadConnections, because the load callback marks selections from
        // this list.
        selectedUserIds = getIntent().getStringArrayListExtra("userIds");
        initViews();
        loadConnections();

    }
}
