/*
 * Lets the user pick a recipient for a cloud file. It loads connection groups from the cloud API
 * into a RecyclerView through ShareConnectionAdapter, and narrows the list through the adapter's
 * filter as the search text changes. A chosen group or connection goes back to the caller as JSON
 * under "detail" with RESULT_OK, which also closes the screen. onCreate binds the views before
 * starting the load, so the success callback has a list to attach the adapter to.
 */
package com.drarovan.android.activities.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.adapters.ShareConnectionAdapter;
import com.drarovan.android.model.apiresponse.cloud.GetConnectionGroupResponse;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

public class CloudSelectUserActivity extends BaseActivity {
    /**
     * Null until the first successful load; until then the search watcher skips filtering.
     */
    ShareConnectionAdapter adapter;
    /**
     * Set in onCreate before the load starts, because the failure toast uses it.
     */
    private Context context;
    private EditText searchEditText;
    private RecyclerView recyclerView;
    private TextView titleText, contentText;


    private void initViews() {
        recyclerView = findViewById(R.id.list_connection_group);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        searchEditText = (EditText) findViewById(R.id.edt_search_connection);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text typed before the groups arrive is not replayed, because the new adapter is
                // attached without calling the filter.
                if (adapter != null)
                    adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        titleText = findViewById(R.id.tv_title);
        contentText = (TextView) findViewById(R.id.tv_content);
        // The title comes from the launching intent's "title" extra; a missing extra leaves the
        // title empty.
        String title = getIntent().getStringExtra("title");
        titleText.setText(title);
        contentText.setText("Send in Message");
        // Back and close both finish without setting a result, so the caller receives
        // RESULT_CANCELED.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Shows a loading dialog and requests the groups. When the error handler accepts the response
     * and its data is non-null, it builds the adapter from the whole response. The dialog is
     * hidden on every callback path.
     */
    private void loadConnectionGroups() {
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        CloudApiClient.getInstance(this).getConnectionGroups(new ApiCallback<GetConnectionGroupResponse>() {
            @Override
            public void onSuccess(GetConnectionGroupResponse result) {
                handleSuccess(result);
            }

            @Override
            public void onFailure(GetConnectionGroupResponse error) {
                handleFailure(error);
            }

            public void handleSuccess(GetConnectionGroupResponse response) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(CloudSelectUserActivity.this, response)) {
                        if (response.getData() != null) {
                            adapter = new ShareConnectionAdapter(CloudSelectUserActivity.this,
                                    response);
                            recyclerView.setAdapter(adapter);
                        }

                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            public void handleFailure(GetConnectionGroupResponse response) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(CloudSelectUserActivity.this, response)) {
                        ToastHelper.getInstance().showToast(context, response.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    /**
     * Serializes the chosen group with Gson, returns it as "detail" and finishes. returnConnection
     * does the same for a single connection under the same key, so the caller must know which type
     * to parse.
     */
    public void returnGroup(ConnectionGroup group) {
        Intent intent = new Intent();
        String detail = new Gson().toJson(group);
        intent.putExtra("detail", detail);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void returnConnection(GetConnectionListResponse.MyConnection connection) {
        Intent intent = new Intent();
        String detail = new Gson().toJson(connection);
        intent.putExtra("detail", detail);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_connection);
        context = this;
        initViews();
        loadConnectionGroups();
    }
}
