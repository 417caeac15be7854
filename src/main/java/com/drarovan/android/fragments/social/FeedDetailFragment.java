/*
 * Shows one social feed item on its own, using the same list layout and adapter as the feed
 * screens. newInstance serializes the feed to JSON in the arguments, and onCreateView turns it
 * back into a Feed and builds a one-item SocialFeedAdapter. loadData styles the toolbar of the
 * host NavigationDrawerActivity. Results from screens started from the feed, and comment-count
 * events from the EventBus, update the adapter or the toolbar; onDestroy sets the status bar text
 * back before unregistering.
 */
package com.drarovan.android.fragments.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.social.SocialFeedAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.social.Feed;
import com.drarovan.android.model.events.MessageEvent;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class FeedDetailFragment extends BaseLoadFragment {
    private Feed feed;
    private View rootView;
    private RecyclerView recyclerView;
    private SocialFeedAdapter feedAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Chooses the text that onDestroy puts back on the host's status bar.
     */
    private boolean fromPushNotification = false;

    /**
     * The Feed travels as a Gson JSON string under "detail", so onCreateView rebuilds it as a new
     * object rather than sharing the caller's instance.
     */
    public static FeedDetailFragment newInstance(Feed feed, boolean fromPushNotification) {
        FeedDetailFragment feedDetailFragment = new FeedDetailFragment();
        Bundle args = new Bundle();
        args.putString("detail", new Gson().toJson(feed));
        args.putBoolean("fromPushNotification", fromPushNotification);
        feedDetailFragment.setArguments(args);
        return feedDetailFragment;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_all_feed);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With no feed the adapter is never created and the list stays empty.
        if (feed != null) {
            ArrayList<Feed> feeds = new ArrayList<>();
            feeds.add(feed);
            feedAdapter = new SocialFeedAdapter(getActivity(), feeds, this);
            recyclerView.setAdapter(feedAdapter);
        }
    }

    @Override
    public void loadData() {
        // The cast requires the host activity to be a NavigationDrawerActivity; any other host
        // fails with ClassCastException.
        NavigationDrawerActivity appCompatActivity = (NavigationDrawerActivity)getActivity();
        appCompatActivity.setToolbarColor(R.color.white);
        appCompatActivity.applyStatusBarForActivity("");
        appCompatActivity.setTitleColor(R.color.social_tool_bar);
        appCompatActivity.setNavigationIcon(R.drawable.ic_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 39 removes the selected feed only for result code 40. Codes 63 and 64 reset
        // the toolbar colour and the social title, with 64 first checking that the activity is
        // still attached. Code 60 sets only the title, and other codes are ignored.
        switch (requestCode) {
            case 39:
                if (resultCode == 40) {
                    feedAdapter.removeSelectedFeed();
                }
                return;
            case 63:
                NavigationDrawerActivity appCompatActivity = (NavigationDrawerActivity) getActivity();
                appCompatActivity.setToolbarColor(R.color.white);
                appCompatActivity.setTitleResource(R.string.nav_label_social);
                return;
            case 60:
                (
                        (NavigationDrawerActivity) getActivity()
                ).setTitleResource(
                        R.string.nav_label_social
                );
                break;

            case 64:
                appCompatActivity = (NavigationDrawerActivity) getActivity();
                if (appCompatActivity == null) {
                    return;
                }
                appCompatActivity.setToolbarColor(R.color.white);
                appCompatActivity.setTitleResource(
                          com.drarovan.android.R.string.nav_label_social
                );
                break;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a repeated onCreate on the same instance from registering
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_tag_feed, null);
        feed = new Gson().fromJson(getArguments().getString("detail"), Feed.class);
        fromPushNotification = getArguments().getBoolean("fromPushNotification");
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        NavigationDrawerActivity appCompatActivity = (NavigationDrawerActivity)getActivity();
        // When fromPushNotification is true the status bar text goes back to "Social", otherwise
        // to "Notifications", before super.onDestroy runs.
        appCompatActivity.applyStatusBarForActivity(fromPushNotification ? "Social" : "Notifications");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // The message carries the feed's adapter position as decimal text, e.g. "0" for the only
        // item; non-numeric text makes Integer.valueOf throw NumberFormatException.
        if (event.getRequestCode() == 29) { //to notify the comment count change
            int feedPosition = Integer.valueOf(event.getMessage());
            feedAdapter.setSelectedCommentCount(feedPosition);
        }
    }
}
