/*
 * Builds two lists. The first is a fixed InviteOptionsAdapter whose rows, by position, open the
 * phone-contact invite activity, the email invite activity, or a SearchFragment over the drawer.
 * The second holds suggested friends, fetched from FriendService once per view creation. loadData
 * styles the drawer toolbar with the invite title and colors.
 */
package com.drarovan.android.fragments.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.invite.InviteViaEmailActivity;
import com.drarovan.android.activities.invite.PhoneContactActivity;
import com.drarovan.android.adapter.invite.InviteOptionsAdapter;
import com.drarovan.android.adapter.invite.SuggestedFriendsAdapter;
import com.drarovan.android.api.service.FriendService;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.search.SearchFragment;
import com.drarovan.android.model.apiresponse.invite.GetSuggestedFriendsResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.ToastHelper;

/**
 * Invite screen from the drawer and the instant menu: the invite options (phone contacts, email,
 * search for users, in the order of R.array.invite_options_array) and the suggested friends.
 */
public class InviteSettingsFragment extends BaseLoadFragment {

    private View rootView;
    private ListView suggestedList;

    /**
     * Fills the suggested list only while the fragment is attached and ErrorHandler accepts the
     * response. The adapter also receives this fragment.
     */
    private ApiCallback<GetSuggestedFriendsResponse> suggestedCallback = new ApiCallback<GetSuggestedFriendsResponse>() {
        @Override
        public void onSuccess(GetSuggestedFriendsResponse response) {
            if (getActivity() != null && response != null && ErrorHandler.getInstance().handleError(getActivity(), response)) {
                suggestedList.setAdapter(new SuggestedFriendsAdapter(getActivity(), response, InviteSettingsFragment.this));
            }
        }

        @Override
        public void onFailure(GetSuggestedFriendsResponse response) {
            // A toast with the server's message shows only when handleNetworkError returns true.
            if (getActivity() != null && response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
            }
        }
    };

    @Override
    public void loadData() {
        // The cast assumes the host is NavigationDrawerActivity.
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.showToolbar();
        activity.setTitleResource(R.string.title_invite);
        activity.setToolbarColor(R.color.white);
        activity.setTitleColor(R.color.invite_tool_bar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_settings, container, false);
        ListView optionsList = (ListView) rootView.findViewById(R.id.list_invite_options);
        optionsList.setAdapter(new InviteOptionsAdapter(getActivity()));
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions must follow the row order InviteOptionsAdapter shows: 0 is phone
                // contacts, 1 is email and 2 is search. Any other position does nothing.
                switch (position) {
                    case 0:
                        startActivity(new Intent(getActivity(), PhoneContactActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), InviteViaEmailActivity.class));
                        break;
                    // Search is added as a fragment over this one in the drawer, not started as an
                    // activity.
                    case 2:
                        ((NavigationDrawerActivity) getActivity()).addFragment(new SearchFragment(), InviteSettingsFragment.this);
                        break;
                }
            }
        });
        suggestedList = (ListView) rootView.findViewById(R.id.list_suggested_friends);
        // Requested only after suggestedList is assigned, because the callback writes to it.
        FriendService.getInstance(getActivity()).fetchSuggestedFriends(suggestedCallback);
        return rootView;
    }
}
