/*
 * Lets the user create a chat group or edit an existing one. onCreate reads a Group as JSON from
 * the "detail" extra and a boolean from "key_change_name". With no group, the user types a name;
 * the create button hides the name panel and fetches connections, and the add button sends the
 * name and the selected user ids to ChatService.createGroup. With a group and no rename flag, the
 * member panel opens at once, existing member ids are recorded, and the fetched connections arrive
 * pre-checked; the add button then sends add and remove entries through updateGroup. With the
 * rename flag, the create button only sends a new name. All three server calls share
 * createCallback, which on success hands the resulting group back to the caller as JSON with
 * RESULT_OK and closes the screen.
 */
package com.drarovan.android.activities.digidex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.adapters.SelectConnectionAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apirequest.digidex.Entry;
import com.drarovan.android.model.apirequest.digidex.UpdateGroupRequest;
import com.drarovan.android.model.apiresponse.digidex.CreateGroupResponse;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which is displayed for creation of GROUPS
 */
public class CreateGroupActivity extends BaseActivity {

    private EditText groupNameInput;
    private EditText searchInput;

    private ImageView backIcon;
    private TextView titleView;

    private Button createButton;
    private LinearLayout groupNameLayout;
    private LinearLayout membersLayout;
    private RecyclerView connectionList;
    private Button addButton;

    /**
     * Built only when the connections request returns a non-empty list, so it is null until then;
     * the search watcher checks for that, while isMembershipUnchanged, buildMemberUpdateRequest
     * and the add button use it directly.
     */
    private SelectConnectionAdapter connectionAdapter;
    /**
     * Null when creating; set from the "detail" extra in onCreate and replaced by the server's
     * group after a successful create or update.
     */
    private Group group;
    private List<GetConnectionListResponse.MyConnection> connections = new ArrayList<>();
    /**
     * Ids of the edited group's members other than the current user, filled by
     * loadExistingMemberIds; stays empty when creating, which makes isMembershipUnchanged return
     * false.
     */
    private List<String> memberIds = new ArrayList<>();

    /**
     * Set from the "key_change_name" extra; switches the create button from opening the member
     * step to saving the name.
     */
    private boolean isEditing = false;

    /**
     * Finish button listener
     */
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    /**
     * Selection changed listener
     */
    private SelectConnectionAdapter.SelectionListener selectionListener = new SelectConnectionAdapter.SelectionListener() {
        @Override
        public void onSelectionCountChanged(int count) {
            // Example: for a group of A and B, checking exactly A and B hides the button because
            // nothing would change, while also checking C shows it.
            addButton.setVisibility(count > 0 && !isMembershipUnchanged() ? View.VISIBLE : View.GONE);
        }
    };


    /**
     * Create group callback
     */
    private ApiCallback<CreateGroupResponse> createCallback = new ApiCallback<CreateGroupResponse>() {
        @Override
        public void onSuccess(CreateGroupResponse response) {
            if (response != null) {
                // The code treats a true result from handleError as success, and only then reads
                // the group and returns it.
                if (ErrorHandler.getInstance().handleError(CreateGroupActivity.this, response)) {
                    group = response.getData().getGroup();
                    KeyboardUtils.hideKeyboard(CreateGroupActivity.this);
                    Intent intent = new Intent();
                    // The caller gets the group serialized with Gson under the same "detail" key
                    // that this activity reads on start.
                    intent.putExtra("detail", new Gson().toJson(group));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        }

        @Override
        public void onFailure(CreateGroupResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleNetworkError(CreateGroupActivity.this, response)) {
                    ToastHelper.getInstance().showToast(CreateGroupActivity.this, response.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };


    /**
     * Get connections callback
     */
    private ApiCallback<GetConnectionListResponse> connectionsCallback = new ApiCallback<GetConnectionListResponse>() {
        @Override
        public void onSuccess(GetConnectionListResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(CreateGroupActivity.this, response)) {
                    if (response.getData().getMyConnections().size() > 0) {
                        // When editing, each connection's selected flag is preset from the group's
                        // members, so the adapter opens with those rows checked.
                        connections = group == null ?  response.getData().getMyConnections() : markSelectedConnections(response.getData().getMyConnections());
                        KeyboardUtils.hideKeyboard(CreateGroupActivity.this);
                        connectionAdapter = new SelectConnectionAdapter(CreateGroupActivity.this, connections, selectionListener);
                        connectionList.setAdapter(connectionAdapter);

                    } else {
                        // With no connections no adapter is built, so connectionAdapter stays
                        // null.
                        ToastHelper.getInstance().showToast(CreateGroupActivity.this, R.string.error_digidex_error_no_connection);
                    }
                } else {
                    ToastHelper.getInstance().showToast(CreateGroupActivity.this, response.getErrorMsg());
                }
            }
            // Runs whatever the outcome, even for a null response.
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(GetConnectionListResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleNetworkError(CreateGroupActivity.this, response)) {
                    ToastHelper.getInstance().showToast(CreateGroupActivity.this, response.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };


    /**
     * Mark the selected connections
     */
    private List<GetConnectionListResponse.MyConnection> markSelectedConnections(List<GetConnectionListResponse.MyConnection> for_connections) {
        // Compares every connection's user id with every member's user id and writes true or false
        // into each connection, so any earlier flag is overwritten. The same objects come back in
        // their original order in a new list. group must be non-null.
        List<GetConnectionListResponse.MyConnection> tmp = new ArrayList<>();
        for (GetConnectionListResponse.MyConnection myConnection: for_connections) {
            boolean selected = false;
            for (ChatMember chatMember : group.getMembers()) {
                if (chatMember.getUserId().equals(myConnection.getUserId())) {
                    selected = true;
                }
            }
            myConnection.setSelected(selected);
            tmp.add(myConnection);
        }
        return tmp;
    }


    /**
     * Rename the group being edited
     */
    private void applyStatusBarForActivity(String name) {

        // Sends an update with no member entries and only the new name, and does nothing without a
        // group. The reply goes through createCallback, so a successful rename also returns the
        // group and closes the screen.
        if (group != null) {
            String groupId = group.getId();
            UpdateGroupRequest updateGroupRequest = new UpdateGroupRequest(null, name);
            ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
            ChatService.getInstance(this).updateGroup(groupId, updateGroupRequest, createCallback);
        }
    }

    /**
     * Add members
     */
    private void addMembers(String groupId, List<String> users) {
        // Uses the same progress dialog and callback as createGroup; the request carries only the
        // differences worked out by buildMemberUpdateRequest.
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        ChatService.getInstance(this).updateGroup(groupId, buildMemberUpdateRequest(users), createCallback);
    }


    /**
     * Build a valid member request
     */
    private UpdateGroupRequest buildMemberUpdateRequest(List<String> new_member_ids) {
        // Turns the desired member list into add and remove entries against group.getMembers().
        // Example: members {me, A, B} and desired {me, A, C}, with A, B and C all listed, give ADD
        // C and REMOVE B; "me" is in both lists, so it gets no entry.
        List<Entry> to_update = new ArrayList<>();
        List<String> old_member_ids = new ArrayList<>();
        // An old member is removed only if its id is among the adapter's ids, so members that are
        // not listed keep their place.
        List<String> displayed_member_ids = connectionAdapter.getAllUserIds();


        for (ChatMember chatMember : group.getMembers()) {
            old_member_ids.add(chatMember.getUserId());
        }

        for (String new_member_id : new_member_ids) {
            if (!old_member_ids.contains(new_member_id)) {
                to_update.add(new Entry(UpdateGroupRequest.ACTION_ADD, new_member_id));
            }
        }

        for (String old_member_id : old_member_ids) {
            if (!new_member_ids.contains(old_member_id)) {
                if (displayed_member_ids.contains(old_member_id)) {
                    to_update.add(new Entry(UpdateGroupRequest.ACTION_REMOVE, old_member_id));
                }
            }
        }

        // The group's current name is sent unchanged with the member entries.
        return new UpdateGroupRequest(to_update, group.getName());
    }

    /**
     * Trigger the API to create request
     */
    private void createGroup(String name, List<String> connectionIds) {

        // The name is sent as typed, without the trim that the rename path applies.
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        ChatService.getInstance(this).createGroup(name, connectionIds, createCallback);

    }


    /**
     * Bind the views on create
     */
    private void bindViews() {

        titleView = (TextView) findViewById(R.id.tv_title);
        groupNameInput = (EditText) findViewById(R.id.edt_group_name);
        searchInput = (EditText) findViewById(R.id.edt_search_connection);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        createButton = (Button) findViewById(R.id.btn_create);
        groupNameLayout = (LinearLayout) findViewById(R.id.ll_group_name);
        membersLayout = (LinearLayout) findViewById(R.id.ll_group_members);
        connectionList = (RecyclerView) findViewById(R.id.list_connection);
        // The RecyclerView needs a layout manager before the adapter that is set later can show
        // any rows.
        connectionList.setLayoutManager(new LinearLayoutManager(this));
        addButton = (Button) findViewById(R.id.btn_add);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selected = connectionAdapter.getSelectedUserIds();
                if (group == null) {
                    createGroup(groupNameInput.getText().toString(), selected);
                } else {
                    // When editing, the current user's id is added to the desired list, so it is
                    // never turned into a remove entry.
                    selected.add(AppPreferences.getInstance(CreateGroupActivity.this).getUserProfile().getUserId());
                    addMembers(group.getId(), selected);
                }
            }
        });



        groupNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Disabled only when the name is empty; a name of spaces still enables the button.
                createButton.setEnabled(groupNameInput.getText().toString().equals("") ? false : true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (connectionAdapter != null) {
                    // Filtering goes through the adapter's Filter and is skipped until connections
                    // have loaded.
                    connectionAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }


        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In rename mode the button saves the trimmed name. Otherwise it moves from the
                // name step to the member step, shows the typed name as the title, and fetches
                // connections.
                if (isEditing) {
                    applyStatusBarForActivity(groupNameInput.getText().toString().trim());
                } else {
                    KeyboardUtils.hideKeyboard(CreateGroupActivity.this);
                    titleView.setText(groupNameInput.getText().toString());
                    groupNameLayout.setVisibility(View.GONE);
                    membersLayout.setVisibility(View.VISIBLE);
                    loadConnections();
                }
            }
        });

        backIcon.setOnClickListener(finishListener);
    }

    private boolean isMembershipUnchanged() {
        // True only when both lists are non-empty and hold the same ids in any order; with nothing
        // selected, or when creating and memberIds is empty, it is false.
        List<String> selected = connectionAdapter.getSelectedUserIds();
        return !selected.isEmpty() &&
                !memberIds.isEmpty() &&
                selected.containsAll(memberIds) &&
                memberIds.containsAll(selected);
    }





    /**
     * Get the user ids
     */
    private void loadExistingMemberIds() {
        // Leaves out the current user's id; needs a non-null group.
        String myId = AppPreferences.getInstance(this).getUserProfile().getUserId();
        for (ChatMember chatMember : group.getMembers()) {
            if (!chatMember.getUserId().equals(myId)) {
                memberIds.add(chatMember.getUserId());
            }
        }
    }


    /**
     * Load connections api call
     */
    private void loadConnections() {
        ProgressDialogManager.getInstance().showProgressForActivity(this, R.string.message_loading);
        // The reply goes to connectionsCallback, which builds the adapter and hides the progress
        // dialog.
        ConnectionService.getInstance(this).getConnections(connectionsCallback);
    }


    /**
     * Method that will run when the back button is pressed
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        bindViews();


        String detailString = getIntent().getStringExtra("detail");
        Gson gson = new Gson();
        group = gson.fromJson(detailString, Group.class);
        // group is null when the extra is absent, because Gson returns null for null input.
        isEditing = getIntent().getBooleanExtra("key_change_name", false);

        // Rename mode reads the group's name, so it needs a group; the cursor is placed at the end
        // of the prefilled name.
        if (isEditing) {
            titleView.setText("Edit Group");
            createButton.setText("Save");
            groupNameInput.setText(group.getName());
            groupNameInput.setSelection(group.getName().length());
        } else if (group != null) {
            KeyboardUtils.hideKeyboard(this);
            titleView.setText(group.getName());
            groupNameLayout.setVisibility(View.GONE);
            membersLayout.setVisibility(View.VISIBLE);
            loadExistingMemberIds();
            loadConnections();
        }
    }

    @Override
    protected void onDestroy() {
        KeyboardUtils.hideKeyboard(this);
        setLightStatusBar();
        super.onDestroy();
    }


}
