/*
 * Shows an action menu for one group, under the same header as the group detail screen. The list
 * offers four actions to the group's owner and only "Send Message" to everyone else. Send Message
 * fetches the chat group and opens its message thread. Add and edit launch CreateGroupActivity for
 * a result, and delete launches DeleteGroupActivity. onActivityResult either leaves two screens
 * after a delete, or re-reads the edited group, repaints and posts it with code 90 so
 * GroupDetailFragment updates too.
 */
package com.drarovan.android.fragments.connection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.digidex.CreateGroupActivity;
import com.drarovan.android.activities.digidex.DeleteGroupActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.model.apiresponse.instant.ChatGroupDetailResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupMenuFragment extends BaseLoadFragment {

    private TextView nameText, titleText, initials1Text, initials2Text;
    private ImageView avatar1, avatar2;
    Group group;

    private ListView menuList;
    /**
     * Owners see all four entries and others see only the first, so list positions line up with
     * the cases in populateViews.
     */
    private String[] menuItems = {"Send Message", "Add New Member", "Edit Group", "Delete Group"};
    private String[] singleMenuItems = {"Send Message"};

    /**
     * These codes tell the delete screen's result apart from the create/edit screen's result in
     * onActivityResult.
     */
    private final int deleteRequestCode = 1;
    private final int editRequestCode = 2;

    public static GroupMenuFragment newInstance(String detail) {
        GroupMenuFragment fragment = new GroupMenuFragment();

        Bundle args = new Bundle();
        args.putString("detail", detail);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fetches the chat group by id behind a progress dialog, then opens its message thread. The
     * callback is untyped, so the success response is cast to ChatGroupDetailResponse. The dialog
     * is hidden only while the fragment is still attached.
     */
    private void loadGroupDetail(String id) {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(), R.string.message_loading);
        ChatService.getInstance(getActivity()).getChatGroup(id, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                if (getActivity() != null) {
                    ProgressDialogManager.getInstance().hideProgress();
                    ChatGroupDetailResponse groupResponse = (ChatGroupDetailResponse) response;
                    // openChat runs only when ErrorHandler accepts the response.
                    if (groupResponse != null && ErrorHandler.getInstance().handleError(getActivity(), groupResponse)) {
                        ChatMessageThread chatMessageThread = groupResponse.getChatMessageThread();
                        openChat(chatMessageThread);
                    }
                }
            }

            @Override
            public void onFailure(Object response) {
                if (getActivity() != null) {
                    ProgressDialogManager.getInstance().hideProgress();
                }
            }
        });
    }

    private void bindViews() {
        nameText = (TextView) getView().findViewById(R.id.tvContactName);
        titleText = (TextView) getView().findViewById(R.id.tvContactTitle);
        initials1Text = (TextView) getView().findViewById(R.id.tv_name_initials1);
        initials2Text = (TextView) getView().findViewById(R.id.tv_name_initials2);
        avatar1 = (ImageView) getView().findViewById(R.id.ivRoundImage1);
        avatar2 = (ImageView) getView().findViewById(R.id.ivRoundImage2);
        // Back pops only this fragment, which reverses the transaction that added it and hid
        // GroupDetailFragment.
        getView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Fills the same header as GroupDetailFragment, then rebuilds the action list, choosing the
     * item set through isOwner. It runs again after an edit, so both the header and the list
     * follow the new group.
     */
    private void populateViews() {
        nameText.setText(group.getName());
        if (group.getMembers() != null && group.getMembers().size() >= 2) {
            ChatMember firstMember = group.getMembers().get(0);
            ChatMember secondMember = group.getMembers().get(1);
            String initials = AppUtils.getInitials(firstMember.getName());
            initials1Text.setText(initials);
            ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic, avatar1);
            // As in GroupDetailFragment, a missing image object falls back to the initials.
            if (firstMember.getMainImageUrl() == null || firstMember.getMainImageUrl().getUrl() == null || firstMember.getMainImageUrl().getUrl().equals("")) {
                initials1Text.setVisibility(View.VISIBLE);
                initials1Text.setText(initials);
                ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic, avatar1);
            } else {
                initials1Text.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsertDefault(getActivity(), firstMember.getMainImageUrl().getUrl(), avatar1, ImageOptions.getInstance(getActivity()).getSmallUrl());
            }

            initials = AppUtils.getInitials(secondMember.getName());
            initials2Text.setText(initials);
            ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic, avatar2);
            if (secondMember.getMainImageUrl() == null || secondMember.getMainImageUrl().getUrl() == null || secondMember.getMainImageUrl().getUrl().equals("")) {
                initials2Text.setVisibility(View.VISIBLE);
                initials2Text.setText(initials);
                ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic, avatar2);
            } else {
                initials2Text.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsertDefault(getActivity(), secondMember.getMainImageUrl().getUrl(), avatar2, ImageOptions.getInstance(getActivity()).getSmallUrl());
            }
            titleText.setText(group.getMembers().size() + " MEMBERS");
        }
        menuList = (ListView) getView().findViewById(R.id.list_menu);
        ArrayAdapter<String> adapter;
        if (isOwner()) adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_white_text, menuItems);
        else adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_white_text, singleMenuItems);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the position in whichever array is shown; with the single-item list only 0
                // can occur.
                switch (i) {
                    case 0:
                        loadGroupDetail(group.getId());
                        break;
                    // "Add New Member" and "Edit Group" both open CreateGroupActivity with the
                    // group JSON and share editRequestCode. Only Edit Group adds key_change_name.
                    case 1:
                        Intent intent1 = new Intent(getActivity(), CreateGroupActivity.class);
                        intent1.putExtra("detail", new Gson().toJson(group));
                        GroupMenuFragment.this.startActivityForResult(intent1, editRequestCode);
                        break;
                    case 2:
                        Intent intent2 = new Intent(getActivity(), CreateGroupActivity.class);
                        intent2.putExtra("detail", new Gson().toJson(group));
                        intent2.putExtra("key_change_name", true);
                        GroupMenuFragment.this.startActivityForResult(intent2, editRequestCode);
                        break;
                    case 3:
                        // Ownership is checked again against the current group before the delete
                        // screen opens.
                        if (isOwner()) {
                            Intent intent3 = new Intent(getActivity(), DeleteGroupActivity.class);
                            intent3.putExtra("detail", new Gson().toJson(group));
                            GroupMenuFragment.this.startActivityForResult(intent3, deleteRequestCode);
                        } else
                            ToastHelper.getInstance().showToast(getActivity(), "Only the Admin of a Group can delete a group");
                        break;
                }
            }
        });
    }

    /**
     * Returns true only when some member has the logged-in user's id and is flagged as owner; a
     * null group yields false. A member whose id matches but whose isOwner() is false does not
     * count.
     */
    private boolean isOwner() {
        if (group == null) return false;

        String userId = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();
        for (ChatMember member : group.getMembers()) {
            if (member.getUserId().equals(userId) && member.isOwner())
                return true;
        }
        return false;
    }

    /**
     * Passes the thread as a Parcelable under "selected_group_id" and asks
     * NavigationDrawerActivity to add the chat screen from this fragment. Any exception is printed
     * and swallowed, leaving the menu open.
     */
    public void openChat(ChatMessageThread chat) {
        try {
            ChatMessageFragment fragment = new ChatMessageFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("selected_group_id", chat);
            fragment.setArguments(bundle);
            ((NavigationDrawerActivity) getActivity()).addFragment(fragment, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the status bar, the white back icon and the toolbar colour, then hides the toolbar.
     * onResume repeats most of this when the screen comes back.
     */
    @Override
    public void loadData() {
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.applyStatusBarForActivity("");
        activity.setNavigationIcon(R.drawable.ic_left_white);
        activity.setToolbarColor(R.color.digidex_tool_bar);
        activity.hideToolbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on. A delete posts code 62 with an empty message before
        // leaving.
        if (resultCode == Activity.RESULT_OK && requestCode == deleteRequestCode) {
            EventBus.getDefault().post(new MessageEvent(62, ""));
            // Leave both this menu and the group detail screen behind it
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == editRequestCode) {
            // An edit result carries the updated group as JSON under "detail". After repainting,
            // the group is posted with code 90 so GroupDetailFragment behind this menu updates its
            // header and member list.
            group = new Gson().fromJson(data.getStringExtra("detail"), Group.class);
            populateViews();
            EventBus.getDefault().post(new MessageEvent(90, new Gson().toJson(group)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_detail_menu, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.applyStatusBarForActivity("");
        activity.setNavigationIcon(R.drawable.ic_left_white);
        activity.hideToolbar();
        activity.setBottomMarginColor(R.color.digidex_tool_bar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle bundle = getArguments();

        // The group must be parsed before populateViews, which reads it and calls isOwner.
        group = new Gson().fromJson(bundle.getString("detail", ""), Group.class);
        bindViews();
        populateViews();
    }
}
