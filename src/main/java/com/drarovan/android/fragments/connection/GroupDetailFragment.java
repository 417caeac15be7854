/*
 * Shows one chat group: a header with the group name, the member count and avatars of the first
 * two members, plus a child area that switches between a members tab and a files tab. The group
 * arrives as JSON in the "detail" argument. onViewCreated parses it, binds the views, fills the
 * header, then requests the group's shared files and hands them to the files tab. The more button
 * opens GroupMenuFragment over this screen. A MessageEvent with code 90 carrying new group JSON
 * repaints the header and refreshes the members tab.
 */
package com.drarovan.android.fragments.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.cloud.CloudFileListResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupDetailFragment extends BaseLoadFragment {

    private TextView nameText, titleText, initials1Text, initials2Text;
    private ImageView avatar1, avatar2;
    Group group;
    GroupMembersFragment memberFragment;
    GroupFilesFragment activityFragment;

    /**
     * The group JSON is stored under "detail", and onViewCreated reads the same key, so the two
     * must change together.
     */
    public static GroupDetailFragment newInstance(String detail) {
        GroupDetailFragment fragment = new GroupDetailFragment();

        Bundle args = new Bundle();
        args.putString("detail", detail);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Undoes the hidden toolbar from loadData when the fragment is destroyed, showing the toolbar
     * again with a white background.
     */
    private void resetToolbar() {
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.showToolbar();
        activity.setToolbarColor(R.color.white);
    }

    private void initViews() {
        nameText = (TextView) getView().findViewById(R.id.tvContactName);
        titleText = (TextView) getView().findViewById(R.id.tvContactTitle);
        initials1Text = (TextView) getView().findViewById(R.id.tv_name_initials1);
        initials2Text = (TextView) getView().findViewById(R.id.tv_name_initials2);
        avatar1 = (ImageView) getView().findViewById(R.id.ivRoundImage1);
        avatar2 = (ImageView) getView().findViewById(R.id.ivRoundImage2);
        // Back posts a MessageEvent with code 79 and an empty message, then pops this fragment off
        // the back stack.
        getView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(79, ""));
                getFragmentManager().popBackStack();
            }
        });
        getView().findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu gets the current group as JSON and is added on the activity's back
                // stack while this fragment is only hidden. Popping the menu reverses the hide and
                // shows this screen again with its views intact.
                GroupMenuFragment fragment = GroupMenuFragment.newInstance(new Gson().toJson(group));
                getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).addToBackStack(null).hide(GroupDetailFragment.this).commitAllowingStateLoss();
            }
        });

        // Both tab fragments are created once and reused on every tab switch, so the file data
        // that loadFiles sets on activityFragment stays with the instance the Activity tab shows.
        // memberFragment needs the group, so group must already be parsed when this runs.
        memberFragment = new GroupMembersFragment();
        memberFragment.setGroup(group);
        activityFragment = new GroupFilesFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, memberFragment).commit();

        // Members is the starting tab, and the selected flags mirror which child is in the
        // container.
        getView().findViewById(R.id.tv_tab_member).setSelected(true);
        getView().findViewById(R.id.tv_tab_activity).setSelected(false);

        getView().findViewById(R.id.tv_tab_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().findViewById(R.id.tv_tab_member).setSelected(true);
                getView().findViewById(R.id.tv_tab_activity).setSelected(false);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, memberFragment).commit();
            }
        });
        getView().findViewById(R.id.tv_tab_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().findViewById(R.id.tv_tab_member).setSelected(false);
                getView().findViewById(R.id.tv_tab_activity).setSelected(true);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, activityFragment).commit();
            }
        });
    }

    /**
     * Needs the views bound first. With a null member list or fewer than two members, only the
     * name is set, and the title and avatars keep whatever they already showed.
     */
    private void populateGroupInfo() {
        nameText.setText(group.getName());
        if (group.getMembers() != null && group.getMembers().size() >= 2) {
            ChatMember firstMember = group.getMembers().get(0);
            ChatMember secondMember = group.getMembers().get(1);
            String initials = AppUtils.getInitials(firstMember.getName());
            initials1Text.setText(initials);
            // Each avatar first gets the blue placeholder. If the member has no image URL (null
            // image object, null URL or empty string), the initials stay visible over the
            // placeholder. Otherwise the initials are hidden and the URL is loaded with the
            // small-size option.
            ImageLoader.getInstance().loadResource(getActivity(), R.drawable.bg_blue_profile_pic, avatar1);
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
            // A group of 5 members, for example, shows "5 MEMBERS".
            titleText.setText(group.getMembers().size() + " MEMBERS");
        }
    }

    /**
     * Fetches the files shared in the group and requests nothing if group is null. Must run after
     * initViews, because the success path writes into activityFragment.
     */
    private void loadFiles() {
        if (group != null) {
            ChatService.getInstance(getActivity()).getGroupShares(group.getId(), new ApiCallback<CloudFileListResponse>() {
                @Override
                public void onSuccess(CloudFileListResponse response) {
                    // Results are applied only while the fragment is still attached to an activity
                    // and ErrorHandler reports the response as usable.
                    if (response != null && getActivity() != null && ErrorHandler.getInstance().handleError(getActivity(), response)) {
                        activityFragment.setFileData(response, group);
                    }
                }

                @Override
                public void onFailure(CloudFileListResponse response) {
                    // A toast with the response's error message appears only when
                    // handleNetworkError returns true.
                    if (response != null && getActivity() != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                        ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * Hides the activity toolbar while this screen is shown; onDestroy restores it through
     * resetToolbar.
     */
    @Override
    public void loadData() {
        ((NavigationDrawerActivity) getActivity()).hideToolbar();
    }

    public void goBack() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_ attributes on the root view are not applied from
        // a container.
        return inflater.inflate(R.layout.group_details, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events posted after destruction no longer
        // reach this instance.
        EventBus.getDefault().unregister(this);
        resetToolbar();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // GroupMenuFragment posts code 90 after an edit, with the updated group as JSON. The
        // header and the members tab are rebuilt from it, which relies on memberFragment having
        // been created by initViews.
        if (event.getRequestCode() == 90) {
            group = new Gson().fromJson(event.getMessage(), Group.class);
            populateGroupInfo();
            memberFragment.setGroup(group);
            memberFragment.refreshMembers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.setBottomMarginColor(R.color.digidex_tool_bar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle bundle = getArguments();

        // The order matters: group is parsed before initViews, which hands it to memberFragment.
        // The views are bound before populateGroupInfo uses them, and initViews runs before
        // loadFiles writes into activityFragment.
        group = new Gson().fromJson(bundle.getString("detail", ""), Group.class);
        initViews();
        populateGroupInfo();
        loadFiles();
    }
}
