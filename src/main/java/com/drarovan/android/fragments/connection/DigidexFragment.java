/*
 * Builds the contacts screen from three parts: a ListView of connections fetched through
 * ConnectionService, a GroupListFragment child in groups_container, and two tabs that switch which
 * of the two is visible. The last accepted response is kept so that a tapped row maps back to its
 * connection by position. loadData styles the drawer activity's toolbar and sets the notification
 * badge from the stored digidex_count. The EventBus subscription lasts from onCreate to onDestroy.
 */
package com.drarovan.android.fragments.connection;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.ConnectionListAdapter;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.NotificationsFragment;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Contact (digidex) screen from the drawer: the user's connections and, on the second tab, the
 * groups (GroupListFragment). A connection opens ContactDetailFragment; event 62 (a connection or
 * group was deleted) reloads the connections.
 */
public class DigidexFragment extends BaseLoadFragment {

    private View rootView;
    private ListView connectionList;
    private View groupsContainer;
    /**
     * The response behind the current adapter. Row positions index into its getMyConnections list,
     * so it is replaced together with the adapter.
     */
    private GetConnectionListResponse connections;

    private ApiCallback<GetConnectionListResponse> connectionsCallback = new ApiCallback<GetConnectionListResponse>() {
        @Override
        public void onSuccess(GetConnectionListResponse response) {
            if (getActivity() == null || response == null) {
                return;
            }
            // A response that ErrorHandler accepts but that has no data or no connection list
            // leaves the previous list and empty label as they were.
            if (ErrorHandler.getInstance().handleError(getActivity(), response) && response.getData() != null
                    && response.getData().getMyConnections() != null) {
                connections = response;
                connectionList.setAdapter(new ConnectionListAdapter(getActivity(), response));
                // The empty label shows only when the list came back with zero connections.
                rootView.findViewById(R.id.tv_no_item).setVisibility(response.getData().getMyConnections().isEmpty() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onFailure(GetConnectionListResponse response) {
            // A toast with the server's message shows only when handleNetworkError returns true
            // for the failed response.
            if (getActivity() != null && response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
            }
        }
    };

    @Override
    public void loadData() {
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.showToolbar();
        activity.setTitleResource(R.string.title_contact);
        activity.setToolbarColor(R.color.white);
        activity.setTitleColor(R.color.digidex_tool_bar);
        // With a positive count the bell gets the animated icon and the count as badge text, so a
        // count of 3 shows "3". With zero, the badge text is made transparent rather than removed.
        int count = AppPreferences.getInstance(activity).getInt("digidex_count");
        activity.getNotificationIcon().setImageResource(count > 0 ? R.drawable.ic_notification_gif : R.drawable.ic_notification);
        if (count > 0) {
            activity.setNotificationBadge(String.valueOf(count));
        } else {
            activity.getNotificationBadge().setTextColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView keeps events arriving while the view is
        // torn down; onEvent guards on rootView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_digidex, container, false);
        connectionList = (ListView) rootView.findViewById(R.id.list_connections);
        groupsContainer = rootView.findViewById(R.id.groups_container);
        connectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the stored response, and this matches the rows because the
                // adapter and the field are set from the same response.
                GetConnectionListResponse.MyConnection connection = connections.getData().getMyConnections().get(position);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", connection.getUserId());
                bundle.putString("id", connection.getId());
                ContactDetailFragment fragment = new ContactDetailFragment();
                fragment.setArguments(bundle);
                ((NavigationDrawerActivity) getActivity()).addFragment(fragment, DigidexFragment.this);
            }
        });

        // On recreation the child manager already holds the restored GroupListFragment. Adding one
        // only when none is found prevents two stacked copies.
        if (getChildFragmentManager().findFragmentById(R.id.groups_container) == null) {
            GroupListFragment groupListFragment = new GroupListFragment();
            getChildFragmentManager().beginTransaction().add(R.id.groups_container, groupListFragment).commit();
        }

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Contacts"));
        tabLayout.addTab(tabLayout.newTab().setText("Groups"));
        // The listener is attached after the tabs are added, so the automatic selection of the
        // first tab does not run it. The starting visibility of the list and the groups container
        // comes from the layout.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                connectionList.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                groupsContainer.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        loadConnections();
        // The intro is shown over the list once, until the server has recorded it as seen.
        if (!AppPreferences.getInstance(getActivity()).getBoolean("contact_intro_visited")) {
            ((NavigationDrawerActivity) getActivity()).addFragment(new ContactIntroFragment(), this);
        }
        return rootView;
    }

    private void loadConnections() {
        // Every call shares one callback, so the list ends up showing whichever accepted response
        // arrives last.
        ConnectionService.getInstance(getActivity()).getConnections(connectionsCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // rootView is null until onCreateView runs, so a 62 arriving earlier does not reload.
        if (event.getRequestCode() == 62 && rootView != null) {
            loadConnections();
        } else if (event.getRequestCode() == 58 && event.getMessage().equalsIgnoreCase("digidex")) {
            // the toolbar's bell opens the contact notifications over this screen, as on Instant
            ((NavigationDrawerActivity) getActivity()).addFragment(NotificationsFragment.newInstance("digidex"), this);
        }
    }
}
