/*
 * Lets the user pick connections from a multiple-choice list, optionally type a group name and a
 * message and pick a cloud file, then creates the chat on the server and opens its message thread.
 * onCreateView wires the views and starts loadConnections, whose result fills both the list rows
 * and the connections field. createChat later maps checked row positions back to that field by
 * index, so the two must stay in the same order. The file picker runs through showFolderContents,
 * and the three show methods all end in attach, which records attachedCloudId for createChat to
 * read. A blocking progress dialog covers each create request and is hidden in every create
 * callback.
 */
package com.drarovan.android.fragments.instant;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.cloud.adapter.CloudFileAdapter4;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;
import com.drarovan.android.model.apiresponse.cloud.GetFileInFolderResponse;
import com.drarovan.android.model.apiresponse.digidex.CreateGroupResponse;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.CreateChatResponse;
import com.drarovan.android.model.apiresponse.instant.SendMessageResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Starts a chat: pick connections, optionally name the group and attach a cloud file. One
 * connection and no name opens a one-to-one chat; a name or several connections make a group.
 */
public class CreateChatFragment extends BaseLoadFragment {

    /**
     * Multiple-choice list whose row positions line up with indexes in connections.
     */
    private ListView connectionList;
    private EditText groupNameEdit;
    private EditText messageEdit;
    private TextView attachmentText;
    private RecyclerView cloudList;
    /**
     * Connections from the last successful load, in the same order as the adapter rows; it stays
     * empty until the load arrives, so createChat finds no members before then.
     */
    private List<GetConnectionListResponse.MyConnection> connections = new ArrayList<>();
    /**
     * Id of the picked cloud file, or null for no attachment. The group callback reads it when the
     * group reply arrives, not when the button is tapped.
     */
    private String attachedCloudId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_chat, container, false);
        connectionList = (ListView) view.findViewById(R.id.list_view_connections);
        // Multiple choice makes getCheckedItemPositions in createChat report every checked row,
        // not just the last one tapped.
        connectionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        groupNameEdit = (EditText) view.findViewById(R.id.edt_group_name);
        messageEdit = (EditText) view.findViewById(R.id.edt_message);
        attachmentText = (TextView) view.findViewById(R.id.tv_attachment);
        cloudList = (RecyclerView) view.findViewById(R.id.rv_cloud_files);
        cloudList.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.btn_create_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createChat();
            }
        });
        // The request starts as soon as the view exists; rows appear only once the callback sets
        // the adapter.
        loadConnections();
        return view;
    }

    private void loadConnections() {
        ConnectionService.getInstance(getActivity()).getConnections(new ApiCallback<GetConnectionListResponse>() {
            @Override
            public void onSuccess(GetConnectionListResponse response) {
                // Returns quietly if the fragment has left its activity, the response or its data
                // is missing, or handleError returns false; only a true result from handleError
                // lets the list fill.
                if (getActivity() == null || response == null || !ErrorHandler.getInstance().handleError(getActivity(), response)
                        || response.getData() == null || response.getData().getMyConnections() == null) {
                    return;
                }
                // The field is replaced before the names are built, so adapter row i and
                // connections.get(i) name the same person.
                connections = response.getData().getMyConnections();
                List<String> names = new ArrayList<>();
                for (GetConnectionListResponse.MyConnection connection : connections) {
                    names.add(connection.getFullUserName());
                }
                // This built-in row layout shows a check mark that follows the list's multiple
                // choice state.
                connectionList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
            }

            @Override
            public void onFailure(GetConnectionListResponse response) {
                // The server's error text is shown only when handleNetworkError returns true.
                if (getActivity() != null && response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
            }
        });
    }

    private void createChat() {
        final List<String> members = new ArrayList<>();
        // The loop walks connections and keeps index i only when row i is checked; a null array
        // yields no members. For example, connections [A, B, C] with rows 0 and 2 checked gives
        // the user ids of A and C.
        SparseBooleanArray checked = connectionList.getCheckedItemPositions();
        for (int i = 0; i < connections.size(); i++) {
            if (checked != null && checked.get(i)) {
                members.add(connections.get(i).getUserId());
            }
        }
        // This check comes before showProgress, so an empty pick shows a toast and never opens the
        // dialog.
        if (members.isEmpty()) {
            ToastHelper.getInstance().showToast(getActivity(), R.string.message_select_member);
            return;
        }
        // Trimming makes a name of only spaces count as empty, so it can still lead to a
        // one-to-one chat.
        String name = groupNameEdit.getText().toString().trim();
        final String message = messageEdit.getText().toString().trim();
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        // One-to-one only when the trimmed name is empty and exactly one member is picked. One
        // member with the name "Team" goes to createGroup, and so do two members with no name.
        if (name.isEmpty() && members.size() == 1) {
            ApiCallback<CreateChatResponse> callback = new ApiCallback<CreateChatResponse>() {
                @Override
                public void onSuccess(CreateChatResponse response) {
                    ProgressDialogManager.getInstance().hideProgress();
                    // The thread opens only when handleError accepts the reply; otherwise the
                    // dialog is gone and this screen stays.
                    if (getActivity() != null && response != null && ErrorHandler.getInstance().handleError(getActivity(), response)) {
                        openChat(response.getData().getGroup());
                    }
                }

                @Override
                public void onFailure(CreateChatResponse response) {
                    ProgressDialogManager.getInstance().hideProgress();
                    if (getActivity() != null && response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                }
            };
            // A picked file wins and goes with the message text. Without one, a non-empty message
            // goes through createChatWithAttachments with every attachment argument null.
            // Otherwise only the members are sent. All three calls share one callback.
            if (attachedCloudId != null) {
                ChatService.getInstance(getActivity()).createCloudChat(attachedCloudId, messageEdit.getText().toString(), members, callback);
            } else if (!message.isEmpty()) {
                ChatService.getInstance(getActivity()).createChatWithAttachments(message, null, null, null, null, null, members, callback);
            } else {
                ChatService.getInstance(getActivity()).createChatWithMembers(members, callback);
            }
        } else {
            // The group is created first because the message and file can only be sent once the
            // new thread's id exists.
            ChatService.getInstance(getActivity()).createGroup(name, members, new ApiCallback<CreateGroupResponse>() {
                @Override
                public void onSuccess(CreateGroupResponse response) {
                    ProgressDialogManager.getInstance().hideProgress();
                    if (getActivity() != null && response != null && ErrorHandler.getInstance().handleError(getActivity(), response)) {
                        // The thread is built from the returned group and kept final so the nested
                        // send callback can open it.
                        final ChatMessageThread thread = new ChatMessageThread(response.getData().getGroup());
                        // With neither a file nor text to send, the new thread opens at once.
                        if (attachedCloudId == null && message.isEmpty()) {
                            openChat(thread);
                            return;
                        }
                        // The group takes the attached file and the message, as a one-to-one chat takes them when it is
                        // made; its thread opens once they are sent
                        ChatService.getInstance(getActivity()).sendMessage(UUID.randomUUID().toString(), thread.getId(), message, attachedCloudId, null, null, null, null, new ApiCallback<SendMessageResponse>() {
                            @Override
                            public void onSuccess(SendMessageResponse sent) {
                                // When the send reply is rejected by handleError, the thread does
                                // not open and this screen stays.
                                if (getActivity() != null && sent != null && ErrorHandler.getInstance().handleError(getActivity(), sent)) {
                                    openChat(thread);
                                }
                            }

                            @Override
                            public void onFailure(SendMessageResponse sent) {
                                if (getActivity() != null && sent != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), sent)) {
                                    ToastHelper.getInstance().showToast(getActivity(), sent.getErrorMsg());
                                }
                                // the group is made, so it opens; another tap here would make a second one
                                if (getActivity() != null) {
                                    openChat(thread);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(CreateGroupResponse response) {
                    // The dialog is hidden first, so it does not stay up after a failed create.
                    ProgressDialogManager.getInstance().hideProgress();
                    if (getActivity() != null && response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * Passes the thread as a Parcelable under "selected_group_id" to ChatMessageFragment, then has
     * the host swap it in for this fragment. The cast requires a NavigationDrawerActivity host.
     */
    private void openChat(ChatMessageThread thread) {
        ChatMessageFragment fragment = new ChatMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("selected_group_id", thread);
        fragment.setArguments(bundle);
        ((NavigationDrawerActivity) getActivity()).swapFragments(fragment, this);
    }

    /** Lists the files of a cloud folder to pick one to attach. */
    public void showFolderContents(FolderDetail folder) {
        // Each call fetches one request's worth of files, with the fixed arguments 0 and 50, and
        // replaces the picker's adapter.
        CloudApiClient.getInstance(getActivity()).getFilesInFolder(folder.getId(), 0, 50, new ApiCallback<GetFileInFolderResponse>() {
            @Override
            public void onSuccess(GetFileInFolderResponse response) {
                // A missing activity, response or data leaves the picker as it was; onFailure does
                // nothing either.
                if (getActivity() == null || response == null || response.getData() == null) {
                    return;
                }
                List<CloudFile> files = new ArrayList<>();
                // Each FileInFolder is wrapped as a CloudFile, the type the adapter takes.
                for (FileInFolder file : response.getData().getList()) {
                    files.add(new CloudFile(file));
                }
                // The adapter is handed this fragment, and the list becomes visible only after it
                // has been filled.
                cloudList.setAdapter(new CloudFileAdapter4(getActivity(), files, CreateChatFragment.this));
                cloudList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(GetFileInFolderResponse response) {
            }
        });
    }

    /**
     * Each of the three pick handlers, whatever the file type, ends in attach with that item's id
     * and name.
     */
    public void showCloudFile(CloudFile cloudFile) {
        attach(cloudFile.getId(), cloudFile.getName());
    }

    public void showPhoto(FileInFolder file) {
        attach(file.getId(), file.getName());
    }

    public void showFileAttachment(FileInFolder file) {
        attach(file.getId(), file.getName());
    }

    private void attach(String cloudId, String name) {
        // A later pick overwrites the earlier one, so at most one file is attached. Hiding the
        // list closes the picker once a file is chosen.
        attachedCloudId = cloudId;
        attachmentText.setText(name);
        attachmentText.setVisibility(View.VISIBLE);
        cloudList.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        // Styles the host's toolbar for this screen; like openChat, it requires an attached
        // NavigationDrawerActivity host.
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.showToolbar();
        activity.setToolbarColor(R.color.white);
        activity.setTitleResource(R.string.title_new_chat);
        activity.setNavigationIcon(R.drawable.ic_left);
    }
}
