/*
 * Shows a group's members and lets the user remove one. Tapping a member through showMemberDetail
 * opens DeleteConnectionDialog, and confirming sends an update request with a single remove entry
 * for that member. setGroup supplies the group and its member list; initViews binds whatever list
 * is current, and refreshMembers rebinds it later. After a successful update, publishGroupChange
 * rebinds the list and posts an EventBus message: 90 with the group as JSON if the current user is
 * still a member, otherwise 88 with the group id. In the second case it also sends the parent
 * GroupDetailFragment back.
 */
package com.drarovan.android.fragments.connection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.adapters.ConnectionAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.model.apirequest.digidex.Entry;
import com.drarovan.android.model.apirequest.digidex.UpdateGroupRequest;
import com.drarovan.android.model.apiresponse.digidex.CreateGroupResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.NonScrollListView;
import com.google.gson.Gson;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersFragment extends Fragment {

    View rootView;
    NonScrollListView membersListView;
    private Group group;

    List<ChatMember> members = new ArrayList<>();

    public GroupMembersFragment() {}

    /**
     * The tapped position is read from the list view's tag, which showMemberDetail sets before
     * opening the dialog. For example, tapping the third member stores 2, and confirming removes
     * members.get(2).
     */
    private DeleteConnectionDialog.DeleteConnectionListener memberActionListener = new DeleteConnectionDialog.DeleteConnectionListener() {
        @Override
        public void onConfirm() {

            int tag = (int)membersListView.getTag();

            List<Entry> items = new ArrayList<>();

            items.add(new Entry(UpdateGroupRequest.ACTION_REMOVE,
                    members.get(tag).getUserId()));
            // Sends the group's current name together with the single removal entry.
            UpdateGroupRequest request = new UpdateGroupRequest(items, group.getName());
            updateGroup(group.getId(), request);
        }

        @Override
        public void onCancel() {

        }
    };


    /**
     * Serves as the callback for updateGroup. On a usable response it replaces group with the
     * server's copy before publishing, so members and events reflect the server state.
     */
    private ApiCallback<CreateGroupResponse> createGroupCallback = new ApiCallback<CreateGroupResponse>() {
        @Override
        public void onSuccess(CreateGroupResponse response) {

            if (response != null && getActivity() != null) {

                if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    //update details
                    group = response.getData().getGroup();
                    publishGroupChange();
                }

                ProgressDialogManager.getInstance().hideProgress();
            }

        }

        @Override
        public void onFailure(CreateGroupResponse response) {
            if (getActivity() != null) {

                // A toast appears only when there is a response and handleNetworkError returns
                // true; the progress dialog is hidden either way while attached.
                if (response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(),response.getErrorMsg());
                }

                ProgressDialogManager.getInstance().hideProgress();
            }
        }
    };


    /**
     * Shows a progress dialog that the callback hides when the request completes.
     */
    private void updateGroup(String groupId, UpdateGroupRequest request) {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        ChatService.getInstance(getActivity()).updateGroup(groupId, request, createGroupCallback);
    }

    private void initViews() {
        membersListView = (NonScrollListView) rootView.findViewById(R.id.list_members);
        ConnectionAdapter connectionAdapter = new ConnectionAdapter(getActivity(), members, this);
        membersListView.setAdapter(connectionAdapter);

        // A blank footer 60 dp tall is appended below the last member.
        View footer = new View(getActivity());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPixels(getActivity(), 60)));
        membersListView.addFooterView(footer);
    }

    /**
     * Must run with group already set to the server's copy. A null or empty member list rebinds
     * the adapter but posts no event and does not navigate.
     */
    private void publishGroupChange() {
        members = group.getMembers();
        //update members list
        ConnectionAdapter connectionAdapter = new ConnectionAdapter(getActivity(), members, this);
        membersListView.setAdapter(connectionAdapter);

        String myUserId = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();

        if (members != null && !members.isEmpty()) {


            // Returns after the first match, so the 90 update and the 88 leave are never both
            // posted.
            for (ChatMember chatMember : members) {

                if (chatMember.getUserId().equals(myUserId)) {
                    EventBus.getDefault().post(new MessageEvent(90,
                            (new Gson()).toJson(group)));
                    return;
                }
            }

            //user quits the group, send event and go back
            EventBus.getDefault().post(new MessageEvent(88, group.getId()));
            ((GroupDetailFragment)getParentFragment()).goBack();
        }
    }

    /**
     * Rebinds the adapter to the current members, for example after setGroup has replaced the list
     * once the view exists.
     */
    public void refreshMembers() {
        ConnectionAdapter connectionAdapter = new ConnectionAdapter(getActivity(), members, this);
        membersListView.setAdapter(connectionAdapter);
    }

    /**
     * The member travels to the dialog as JSON under "member_detail", and the listener is attached
     * so confirming reaches memberActionListener.
     */
    public void showMemberDetail(int position) {

        membersListView.setTag(position);
        DeleteConnectionDialog dialog = new DeleteConnectionDialog();
        Bundle arguments = new Bundle();
        arguments.putString("member_detail", (new Gson()).toJson(members.get(position)));
        dialog.setArguments(arguments);
        dialog.setListener(memberActionListener);
        dialog.setStyle(0, R.style.CustomDialog);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Replaces the member list reference only; the screen changes once initViews or refreshMembers
     * builds a new adapter.
     */
    public void setGroup(Group group) {

        this.group = group;
        this.members = group.getMembers();
    }

    /**
     * Adds the profile into the container through the parent fragment's manager and hides the
     * parent; the back-stack entry lets Back restore the parent.
     */
    public void openUserProfile(String otherUserId) {

        Bundle args = new Bundle();
        args.putString("other_user_id", otherUserId);
        args.putBoolean("come_from_chat", true);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);

        getParentFragment().getFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .hide(getParentFragment())
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_group_members, null);
        // initViews binds the members set by any earlier setGroup call.
        initViews();
        return rootView;
    }
}
