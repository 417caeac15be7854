/*
 * Shows the user's timeline as a paged list with pull-to-refresh, an add-post button and a panel
 * listing push notifications. A normal start calls loadPage(0). When the arguments carry push or
 * deep-link metadata, showProgress fetches that one post and opens it as a FeedDetailFragment, and
 * pushMetaData then sends later refreshes back to that post. The endless scroll listener requests
 * offsets of page * 5. feedCallback checks each response, and showFeeds either builds a new
 * adapter with the first page, caching it under "key_social_user", or appends later pages. The
 * flags hasMore, freshLoad and openedFromPush, together with lastResponse, are shared by the
 * callbacks, the EventBus handler and the view toggles.
 */
package com.drarovan.android.fragments.social;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.social.SocialCreateFeedActivity;
import com.drarovan.android.adapters.social.SocialFeedAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.AppState;
import com.drarovan.android.model.PushMetaData;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.social.Comment;
import com.drarovan.android.model.apiresponse.social.Feed;
import com.drarovan.android.model.apiresponse.social.GetFeedResponse;
import com.drarovan.android.model.apiresponse.social.GetFeedsResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.recyclerview.EndlessScrollListener;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.NotificationListView;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class ConnectionFeedFragment extends Fragment {

    private View rootView;
    private ObservableRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SocialFeedAdapter adapter;
    private RelativeLayout progressBar;
    private LinearLayout emptyView, notificationLayout;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * hasMore gates paging, and freshLoad chooses replace over append. openedFromPush is set in
     * onCreateView when push or deep-link metadata is present, and it changes the empty text and
     * enables the notification panel toggle.
     */
    private boolean hasMore, freshLoad = true, openedFromPush;
    private TextView sadFaceText;
    /**
     * Holds the latest non-null successful response, even one that fails handleError; event 58
     * reads it to choose between the empty view and the list.
     */
    private GetFeedsResponse lastResponse;
    /**
     * When this is non-null, refreshFeeds opens the pushed post instead of loading feeds, and the
     * delete context menu is enabled.
     */
    private PushMetaData pushMetaData;
    private EndlessScrollListener scrollListener;
    /**
     * Public and false by default; while false, the scroll callbacks leave the toolbar alone.
     */
    public boolean drawerAutoHide = false;


    private FloatingActionButton addPostButton;

    /**
     * Initialize views
     */
    private void initViews() {
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_connection_feed);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_connection_progress_bar);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SocialFeedAdapter(getActivity(), new ArrayList<Feed>(), this);
        recyclerView.setAdapter(adapter);

        // Kept in a field so that showFeeds, resetFeed and refreshFeeds can reset its page count.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (hasMore) {
                    progressBar.setVisibility(View.VISIBLE);
                    // With five items per page, for example page 3 requests offset 15.
                    loadPage(page * 5);
                } else {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
            }

            @Override
            public void onReachTop() {

            }

            @Override
            public void onReachBottom() {

            }


        };
        recyclerView.addOnScrollListener(scrollListener);

        notificationLayout = (LinearLayout) rootView.findViewById(R.id.ll_social_feed_notification);
        sadFaceText = (TextView) rootView.findViewById(R.id.tv_sad_face);

        addPostButton = (FloatingActionButton) rootView.findViewById(R.id.add_post);
        addPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(getActivity(), SocialCreateFeedActivity.class);
                // Opens the create-post screen for a result with request code 36.
                startActivityForResult(profileIntent, 36);
            }
        });

        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // The scroll direction drives the toolbar only while drawerAutoHide is set: UP
                // shows it and DOWN hides it.
                if (drawerAutoHide) {
                    NavigationDrawerActivity activity;
                    if (scrollState == ScrollState.UP) {

                        activity = (NavigationDrawerActivity) getActivity();
                        activity.animateToolbarVisibility(true);
                    } else if (scrollState == ScrollState.DOWN) {

                        activity = ((NavigationDrawerActivity) getActivity());
                        activity.animateToolbarVisibility(false);


                    }
                }

            }

            @Override
            public void onDownMotionEvent() {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // At the top of the list the toolbar is hidden, but only while drawerAutoHide is
                // set.
                if (!recyclerView.canScrollVertically(-1)) {
                    if (drawerAutoHide) {
                        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
                        activity.animateToolbarVisibility(false);
                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(-1)) {
                    if (drawerAutoHide) {
                        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
                        activity.animateToolbarVisibility(false);
                    }
                }

                Log.e("y", String.valueOf(dy));


            }
        });
        setHasOptionsMenu(true);
        // initialize swipe refresh
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Pull-to-refresh restarts from offset 0. The spinner is stopped in feedCallback on both
        // success and failure.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeeds(0);
            }
        });

    }

    /**
     * A non-empty AppState.pendingPost is sent to markNotificationRead and then cleared, so each
     * value is sent once; actionCallback ignores the result.
     */
    private void sendPendingPost() {
        if (AppState.pendingPost.length() > 0) {
            SocialDataManager.getInstance(getActivity()).markNotificationRead(AppState.pendingPost, actionCallback);
            AppState.pendingPost = "";
        }

    }

    /**
     * After 1000 ms the button is shown with the slide_up_in animation, but only if the fragment
     * is still attached and the button is GONE, so repeated calls do not replay the animation.
     */
    public void showAddButton() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && addPostButton.getVisibility() == View.GONE) {
                    addPostButton.show();
                    Animation animfadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);

                    addPostButton.startAnimation(animfadeIn);
                }
            }
        }, 1000);


    }


    /**
     * ApiCallback
     */
    private ApiCallback<GetFeedsResponse> feedCallback = new ApiCallback<GetFeedsResponse>() {
        @Override
        public void onSuccess(GetFeedsResponse getFeedsResponse) {
            handleSuccess(getFeedsResponse);
        }

        @Override
        public void onFailure(GetFeedsResponse getFeedsResponse) {
            handleFailure(getFeedsResponse);
        }

        // lastResponse is stored before the error check, so event 58 sees even a response that
        // handleError rejects.
        public void handleSuccess(GetFeedsResponse response) {
            if (response != null) {
                // save last response
                lastResponse = response;
                if (ErrorHandler.getInstance().handleError(getActivity(), response)) {

                    // show the feeds only if the response contains data
                    if (!response.getData().isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // On the first page of a screen opened from a push, the notification panel
                        // is closed so the list can be seen.
                        if (openedFromPush && freshLoad) {
                            notificationLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        // show the newly loaded feeds
                        showFeeds(response);
                        if (response.getData().size() < 5) {
                            hasMore = false;
                        }
                    }
                }
                // hide progress bar
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            // if data is empty, show empty
            if (response != null && adapter.isFeedListEmpty() && response.getData().isEmpty()) {
                showEmpty();
                notificationLayout.setVisibility(View.GONE);
            }
            // stop loading animation
            swipeRefresh.setRefreshing(false);
        }

        // The toast appears only when handleNetworkError returns true; the list and empty view are
        // left as they were.
        public void handleFailure(GetFeedsResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    // show error message
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            // stop loading animation
            swipeRefresh.setRefreshing(false);
        }
    };


    /**
     * A fresh load builds a new adapter around the response list, which discards the adapter from
     * initViews and any cached feeds put in by loadPage. The scroll listener is reset so that page
     * numbers start again from this first page.
     */
    private void showFeeds(GetFeedsResponse response) {
        if (!freshLoad) {
            // load has_more; append new feed data
            adapter.appendFeeds(response.getData());
        } else {
            // fresh load; fill adapter with new feed data
            freshLoad = false;
            // Every later adapter call, such as appendFeeds, removeSelectedFeed or addComment,
            // acts on this new adapter.
            adapter = new SocialFeedAdapter(getActivity(), response.getData(), this);
            recyclerView.setAdapter(adapter);
            scrollListener.reset();

            // save to persistence
            if (response.getData() != null) {
                AppPreferences.getInstance(getActivity()).saveFeeds("key_social_user", response.getData());
            }
        }
    }


    /**
     * Callback for submitting a pending post; the result is ignored
     */
    private ApiCallback<BaseResponse> actionCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse baseResponse) {
            handleSuccess(baseResponse);
        }

        @Override
        public void onFailure(BaseResponse baseResponse) {
            handleFailure(baseResponse);
        }

        public void handleSuccess(BaseResponse response) {

        }

        public void handleFailure(BaseResponse response) {

        }
    };

    public void onQueryChange(String query) {

    }


    /**
     * Turns paging back on and makes the next shown response replace the list. The catch also
     * covers a call made before initViews has set scrollListener.
     */
    public void resetFeed() {

        try {
            hasMore = true;
            freshLoad = true;
            scrollListener.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Position-based actions are passed on to the adapter for the row at that position.
     */
    public void removeItem(int position) {
        adapter.unfriend(position);
    }

    /**
     * Shows the spinner while the post of a push or deep link is fetched, then opens it over the
     * Social screen as a post opened from a push.
     */
    public void showProgress(String feedId) {
        progressBar.setVisibility(View.VISIBLE);
        SocialDataManager.getInstance(getActivity()).getFeed(feedId, new ApiCallback<GetFeedResponse>() {
            @Override
            public void onSuccess(GetFeedResponse response) {
                progressBar.setVisibility(View.GONE);
                // getActivity is checked because the response can arrive after the fragment has
                // been detached; the detail fragment is added with getParentFragment as its second
                // argument.
                if (response != null && getActivity() != null && ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    ((NavigationDrawerActivity) getActivity()).addFragment(FeedDetailFragment.newInstance(response.getData(), true), getParentFragment());
                }
            }

            @Override
            public void onFailure(GetFeedResponse response) {
                progressBar.setVisibility(View.GONE);
                // The spinner has already been hidden, so a failure without a network error leaves
                // the screen silent.
                if (response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
            }
        });
    }


    /**
     * Empty view display
     */
    public void showEmpty() {
        // This does nothing once the fragment is detached. Otherwise it swaps the list for the
        // empty view and hides the toolbar.
        if (getActivity() != null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            NavigationDrawerActivity activity = ((NavigationDrawerActivity) getActivity());

            activity.animateToolbarVisibility(false);
        }
    }


    public void bindItemAt(int position) {
        adapter.unfollowUser(position);
    }


    public void updateItem(int position) {

        adapter.reportPost(position);
    }


    public void deletePost(int position) {
        adapter.deleteFeed(position);
    }


    /**
     * While pushMetaData is set a refresh opens the pushed post again and loads no feeds, so pull
     * to refresh or codes 37 and 77 fetch no feeds on screens opened from a push or deep link.
     */
    public void refreshFeeds(int offset) {
        // The paging state and the scroll listener's page count are reset before either branch, so
        // the next scroll after a refresh counts from page 0.
        freshLoad = true;
        hasMore = true;
        scrollListener.setCurrentPage(0);
        if (pushMetaData != null) {
            showProgress(pushMetaData.getFeedId());
        } else {
            loadPage(offset);
        }
    }


    public void loadPage(int offset) {
        // set progress bar
        if (offset == 0) {
            // resetFeed sets freshLoad and hasMore, so any offset-0 load replaces the list,
            // whichever caller started it.
            resetFeed();
            // initial load
            // check if feeds are saved in persistent memory
            ArrayList<Feed> cachedFeeds = AppPreferences.getInstance(getActivity()).getFeeds("key_social_user");
            if (cachedFeeds.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // Cached feeds appear at once in the current adapter; showFeeds swaps in a new
                // adapter when the response arrives.
                adapter.replaceFeeds(cachedFeeds);
            }
        }
        // load the user feeds
        SocialDataManager.getInstance(getActivity()).getTimelineByType("USER".toLowerCase(), null, offset, 5, feedCallback);
    }


    /**
     * Handle user actions
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With request code 39 and result 40 the selected feed is removed. Request codes 63 and 64
        // restore the white toolbar and the Social title.
        super.onActivityResult(requestCode, resultCode, data);
        // check for post deletion
        if (requestCode == 39) {
            if (resultCode == 40) {
                adapter.removeSelectedFeed();
            }
        } else if (requestCode == 63 || requestCode == 64) {
            NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
            activity.setToolbarColor(R.color.white);
            activity.setTitleResource(R.string.nav_label_social);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Context actions work only on screens with pushMetaData. The item id carries the feed
        // position that onCreateContextMenu put there, and the title picks the action.
        if (pushMetaData != null) {
            int position = item.getItemId();
            if (item.getTitle().equals(getString(R.string.menu_delete_post))) {
                deletePost(position);
                return true;
            }
        }
        return false;
    }


    /**
     * Initial actions
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register event bus

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (pushMetaData != null) {
            // Both tags must be set on the long-pressed view; Integer.parseInt throws
            // NumberFormatException if the position tag is not numeric.
            String type = v.getTag(R.id.feed_type_tag).toString();
            int position = Integer.parseInt(v.getTag(R.id.selected_feed_position).toString());

            // Only DELETE_POST rows get a menu item, and its id is the row position that
            // onContextItemSelected reads back.
            if (type.equals("DELETE_POST")) {
                menu.add(0, position, 0, R.string.menu_delete_post);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_connection_feed, null);
        // initialize views
        initViews();
        // load feeds
        hasMore = true;

        // The deep-link path needs arguments, AppState.deepLinkPending and the
        // "is_came_throw_deep_link" flag, and it reads "metaData_social_feed". The push path reads
        // "metaData" and also sends the pending post. Both paths skip loadPage and open the single
        // post instead.
        if (getArguments() != null && AppState.deepLinkPending && getArguments().getBoolean("is_came_throw_deep_link", false)) {
            openedFromPush = true;
            pushMetaData = getArguments().getParcelable("metaData_social_feed");
            // The parcelable is dereferenced at once, so the deep-link arguments must contain it.
            showProgress(pushMetaData.getFeedId());
        } else if (getArguments() != null && getArguments().getParcelable("metaData") != null) {
            openedFromPush = true;
            pushMetaData = getArguments().getParcelable("metaData");
            showProgress(pushMetaData.getFeedId());
            sendPendingPost();
        } else {
            loadPage(0);
        }


        if (openedFromPush) {
            // Screens opened from a push show a different message in their empty view.
            sadFaceText.setText(R.string.message_social_no_feed);
        }


        return rootView;
    }


    /**
     * On destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // un register event bus
        EventBus.getDefault().unregister(this);
    }


    /**
     * Handle events
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // toggle the push notification list
        if (messageEvent.getRequestCode() == 58) {
            // Only event 58 with the message "social_connection_feed", on a screen opened from a
            // push, toggles the panel; otherwise the event is ignored.
            if (messageEvent.getMessage().equalsIgnoreCase("social_connection_feed")) {
                if (openedFromPush) {
                    if (notificationLayout.getVisibility() == View.VISIBLE) {
                        // hide push layout
                        notificationLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // The empty view is chosen only when the last response is known and empty;
                        // with no response yet, the list is shown.
                        if (lastResponse != null && lastResponse.getData().isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // show push layout
                        NotificationListView listView = new NotificationListView();
                        // A new notification view is built on each opening, and removeAllViews
                        // drops the one from before.
                        View notificationView = listView.createView(getActivity(), this, "Social");
                        notificationLayout.removeAllViews();
                        notificationLayout.addView(notificationView);
                        notificationLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        }

        // reload the feeds
        if (messageEvent.getRequestCode() == 37) {


            freshLoad = true;
            // Codes 37 and 77 both restart from offset 0 through refreshFeeds, so on a push screen
            // they reopen the pushed post instead.
            refreshFeeds(0);


        }

        if (messageEvent.getRequestCode() == 77) {

            refreshFeeds(0);
        }
        // comment count changed
        if (messageEvent.getRequestCode() == 29) {
            // Integer.valueOf throws NumberFormatException if the message is not a number.
            int commentCount = Integer.valueOf(messageEvent.getMessage());
            adapter.setSelectedCommentCount(commentCount);
        }
        // comment added to a feed
        if (messageEvent.getRequestCode() == 98) {
            String feedId = messageEvent.getMessage();
            // The event data is JSON that Gson turns into a Comment, which is added to the feed
            // whose id is in the message.
            Comment payload = new Gson().fromJson(messageEvent.getData(), Comment.class);
            adapter.addComment(feedId, payload);
        } else if (messageEvent.getRequestCode() == 100) {
            // hide or show the add post button
            if (messageEvent.getStatus() == 1) {
                // Status 1 hides the button; any other status shows it again after a 50 ms delay.
                addPostButton.hide();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addPostButton.show();

                    }
                }, 50);
            }
        }
    }
}
