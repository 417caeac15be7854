/*
 * Lists the user's chat groups in a recycler, loaded from ChatService whenever the view is
 * created. The list is reloaded when creating or deleting a group returns RESULT_OK, or when an
 * event with code 62 arrives. The add button opens CreateGroupActivity, and deleteGroup opens
 * DeleteGroupActivity only for the group's owner; both report back through onActivityResult.
 * EventBus messages from other screens keep the groups list in step: code 88 removes a group by
 * id, and 90 replaces a changed group. When navControlEnabled is set, scrolling shows or hides the
 * toolbar of the host NavigationDrawerActivity.
 */
package com.drarovan.android.fragments.connection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.digidex.CreateGroupActivity;
import com.drarovan.android.activities.digidex.DeleteGroupActivity;
import com.drarovan.android.adapters.GroupListAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.GetGroupResponse;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.utilities.ToastHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.Gson;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends Fragment {

    ObservableRecyclerView recyclerView;
    Button addButton;
    View rootView;
    /**
     * Replaced wholesale by each successful load and edited in place by index in onEvent, so its
     * positions must match the adapter's rows.
     */
    List<Group> groups = new ArrayList<>();
    GroupListAdapter adapter;
    public boolean navControlEnabled = false;//control the scroll behaviour of the list
    /**
     * The two request codes, 0 and 1, let onActivityResult tell a create result from a delete
     * result.
     */
    private int createRequestCode = 0;
    private final int deleteRequestCode = 1;

    public GroupListFragment() {}

    /**
     * Must run after rootView is inflated; the casts below assume the host activity is a
     * NavigationDrawerActivity whenever navControlEnabled is true.
     */
    private void initViews() {

        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_items);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        addButton = (Button) rootView.findViewById(R.id.add_item);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                startActivityForResult(intent, createRequestCode);
            }
        });

        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {

            }

            // On finger release, an UP scroll shows the toolbar and a DOWN scroll hides it; STOP
            // or any other state leaves it as it is.
            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

                if (navControlEnabled) {
                    if (scrollState== ScrollState.UP) {
                        ((NavigationDrawerActivity)getActivity()).animateToolbarVisibility(true);
                    } else if (scrollState == ScrollState.DOWN) {
                        //hide the toolbar
                        ((NavigationDrawerActivity)getActivity()).animateToolbarVisibility(false);
                    } else {
                        //do nothing
                    }
                }

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                // canScrollVertically(-1) is false when the list is at its top, and then the
                // toolbar is hidden; the same check runs again when the scroll state changes.
                if (!rv.canScrollVertically(-1)) {

                    if(navControlEnabled) {
                        ((NavigationDrawerActivity)getActivity()).animateToolbarVisibility(false);
                    }
                }
                Log.e("y", String.valueOf(dy));
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);

                if (!rv.canScrollVertically(-1)) {

                    if(navControlEnabled) {
                        ((NavigationDrawerActivity)getActivity()).animateToolbarVisibility(false);
                    }
                }
            }
        });
    }

    /**
     * Reloads from the server. An empty or null list shows the no-item label over an empty list;
     * failures change nothing on screen.
     */
    private void loadGroups() {
        ChatService.getInstance(getActivity()).searchGroups(new ApiCallback<GetGroupResponse>() {
            @Override
            public void onSuccess(GetGroupResponse response) {

                // The reply can arrive after the fragment is detached, so it is dropped when there
                // is no activity.
                if (response != null && getActivity() != null) {
                    // The list is updated only when handleError returns true; otherwise the
                    // previous groups and adapter stay in place.
                    if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                        groups = response.getGroups();

                        if (groups != null && !groups.isEmpty()) {

                            rootView.findViewById(R.id.tv_no_item).setVisibility(View.GONE);

                            adapter = new GroupListAdapter(getActivity(), groups, GroupListFragment.this);
                            recyclerView.setAdapter(adapter);

                        } else {
                            rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
                            // A null result is replaced by a fresh empty list, so filterGroups and
                            // onEvent later find a non-null list and adapter.
                            recyclerView.setAdapter(adapter = new GroupListAdapter(getActivity(), groups = new ArrayList<>(), GroupListFragment.this));
                        }
                    }
                }

            }

            @Override
            public void onFailure(GetGroupResponse response) {

            }
        });
    }

    /**
     * Scans every member for one that is both the current user and an owner; the group then
     * travels to DeleteGroupActivity as JSON under "detail".
     */
    public void deleteGroup(Group group) {

        String myUserId = AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();

        boolean isAdmin = false;

        for (ChatMember m : group.getMembers()) {
            if (m.getUserId().equals(myUserId) && m.isOwner()) {
                isAdmin = true;
            }
        }

        if (isAdmin) {

            Intent intent = new Intent(getActivity(), DeleteGroupActivity.class);
            Gson gson = new Gson();
            intent.putExtra("detail", gson.toJson(group));
            startActivityForResult(intent, deleteRequestCode);
        } else {
            ToastHelper.getInstance().showToast(getActivity(),"Only the Admin of a Group can delete a group");
        }
    }

    /**
     * Does nothing until a successful load has created the adapter.
     */
    public void filterGroups(String filterString) {
        if (adapter != null) {
            adapter.getFilter().filter(filterString);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes reload only on RESULT_OK, so a cancelled create or delete leaves the list
        // untouched.
        if (requestCode == createRequestCode && resultCode == Activity.RESULT_OK) {
            loadGroups();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == deleteRequestCode) {
            loadGroups();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, hence the check; unregistering
        // happens in onDestroy rather than when the view goes away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the layout's root layout parameters are not applied.
        rootView = inflater.inflate(R.layout.fragment_digidex_groups, null);
        initViews();
        // Every creation of the view triggers a fresh server load.
        loadGroups();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {

        // Code 88 carries the removed group's id, as posted by GroupMembersFragment when the user
        // leaves. For example, with groups A, B and C and B's id, index 1 is removed and
        // notifyItemRemoved(1) animates that row away; only the first match is removed.
        if (event.getRequestCode()==88) {
            String deletedGroupId = event.getMessage();
            if (groups != null && !groups.isEmpty()) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(deletedGroupId)) {

                        groups.remove(i);

                        adapter.notifyItemRemoved(i);
                        break;
                    }
                }
            }
        }

        //update group if it changed from group detail screen
        if (event.getRequestCode()==90) {

            // Code 90 carries the whole group as JSON. The entry with the same id is replaced and
            // the adapter is rebuilt rather than notified, so filtering state held by the old
            // adapter is lost.
            Gson gson = new Gson();
            Group grp = gson.fromJson(event.getMessage(), Group.class);

            if (groups != null && !groups.isEmpty()) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(grp.getId())) {

                        groups.set(i, grp);
                        adapter = new GroupListAdapter(getActivity(), groups, GroupListFragment.this);
                        recyclerView.setAdapter(adapter);
                        break;
                    }
                }
            }
        }

        // Code 62 carries no data here and simply triggers a full reload from the server.
        if (event.getRequestCode()==62) {
            loadGroups();
        }
    }

}
