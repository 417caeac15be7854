/*
 * Shows the general social timeline in pages of five, with pull-to-refresh, endless scrolling and
 * a floating button that opens the post editor. onCreateView builds the views and calls
 * loadFeeds(0). That call shows the cached first page, then asks SocialDataManager for fresh data,
 * and the answer arrives in feedCallback. The reloadPending flag tells displayFeeds whether that
 * answer replaces the list and cache or is appended to it. EventBus messages and activity results
 * reach the list from outside, from onCreate to onDestroy. Some of them start a full reload
 * through refreshFeeds, and others change a single row through the adapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.social.SocialCreateFeedActivity;
import com.drarovan.android.adapters.social.SocialFeedAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.brands.ExploreFragment;
import com.drarovan.android.model.apiresponse.social.Comment;
import com.drarovan.android.model.apiresponse.social.Feed;
import com.drarovan.android.model.apiresponse.social.GetFeedsResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.recyclerview.EndlessScrollListener;
import com.drarovan.android.utilities.ToastHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A {@link Fragment} subclass.
 */
public class AllFeedFragment extends Fragment {

    private FloatingActionButton addPostButton;
    private ObservableRecyclerView recyclerView;
    private SocialFeedAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout emptyView;
    private RelativeLayout progressBar;
    private EndlessScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    /**
     * Cleared once a page comes back with fewer than 5 rows, and set again by refreshFeeds and
     * onCreateView. While it is false, onLoadMore sends no request.
     */
    private boolean canLoadMore;

    /**
     * When true, the next successful page replaces the adapter and the cache rather than being
     * appended; displayFeeds clears it.
     */
    private boolean reloadPending = true;


    /**
     * Every toolbar show or hide call from the scroll listeners checks this public flag first.
     */
    public boolean navToggleEnabled = true;

    public AllFeedFragment() {
        // Required empty public constructor
    }

    /**
     * The feed list is filled from onSuccess; onFailure just reports network errors and clears
     * the spinners.
     */
    private ApiCallback<GetFeedsResponse> feedCallback = new ApiCallback<GetFeedsResponse>() {

        // The page is shown only when handleError returns true. In every case a non-null response
        // hides the spinner and stops the swipe animation.
        @Override
        public void onSuccess(GetFeedsResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    // The empty state needs both an empty adapter and an empty page. Cached rows
                    // put in by loadFeeds count as content, so with a cache present this branch
                    // goes to displayFeeds.
                    if (adapter.isFeedListEmpty() && response.getData().isEmpty())
                        showEmptyState();
                    else { // do not show empty result
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        displayFeeds(response);
                        // With a page size of 5, a page of 3 rows marks the end of the timeline,
                        // and later onLoadMore calls do nothing until the next refresh.
                        if (response.getData().size() < 5) {
                            canLoadMore = false;
                        }
                    }
                }

                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        }

        @Override
        public void onFailure(GetFeedsResponse response) {
            if (response != null) {

                // A toast shows the server's error message only when handleNetworkError returns
                // true.
                if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response))
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());

                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        }
    };

    /**
     * Appends the page to the current adapter, or, right after a reload, rebuilds the adapter from
     * this page alone.
     */
    private void displayFeeds(GetFeedsResponse response) {
        if (!reloadPending) {
            adapter.appendFeeds(response.getData());
        } else {
            reloadPending = false;
            // This replaces the adapter built in initViews and any cached rows put in by
            // loadFeeds, so later calls such as setSelectedCommentCount act on this instance.
            adapter = new SocialFeedAdapter(getActivity(), response.getData(), this);
            recyclerView.setAdapter(adapter);
            // The scroll listener is reset together with the new adapter, so paging is counted
            // against the fresh list.
            scrollListener.reset();
            if (response.getData() != null) {
                // The list saved here is what loadFeeds(0) shows at once on the next load, before
                // the network answers.
                AppPreferences.getInstance(getActivity()).saveFeeds("key_social_all", response.getData());
            }
        }
    }

    /**
     * Must run before loadFeeds, which uses progressBar, adapter and scrollListener. It starts
     * with an empty adapter so the RecyclerView has one before any data arrives.
     */
    private void initViews() {
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_all_feed);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_all_progress_bar);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SocialFeedAdapter(getActivity(), new ArrayList<Feed>(), this);
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onReachTop() {

            }

            @Override
            public void onLoadMore(int page) {
                if (canLoadMore) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The offset is the page number times the page size of 5; page 2, for example,
                    // requests rows from offset 10.
                    loadFeeds(page * 5);
                }
            }

            @Override
            public void onReachBottom() {

            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        addPostButton = (FloatingActionButton) rootView.findViewById(R.id.add_post);
        addPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addPostIntent = new Intent(getActivity(), SocialCreateFeedActivity.class);
                // Request code 36 is the one that onActivityResult matches to reload after a post
                // is created.
                startActivityForResult(addPostIntent, 36);
            }
        });

        setHasOptionsMenu(true);


        animateFabIn();
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // When the flag is off, the toolbar is left as it is for every gesture.
                if (!navToggleEnabled)
                    return;

                // An UP gesture passes true to animateToolbarVisibility, and a DOWN gesture passes
                // false.
                if (scrollState == ScrollState.UP) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(true);
                } else if (scrollState == ScrollState.DOWN) {
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                }
            }

        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Goes on only when the list cannot scroll further up, that is, when it sits at
                // the top.
                if (recyclerView.canScrollVertically(-1))
                    return;

                if (navToggleEnabled)
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Each scroll event that leaves the list at the top also passes false to the
                // toolbar animation, if toggling is on.
                if (!recyclerView.canScrollVertically(-1) && navToggleEnabled)
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);

                Log.e("y", String.valueOf(dy));
            }
        });
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always restarts from offset 0 through the full reload path.
                refreshFeeds(0);
            }
        });
    }

    /**
     * Waits 1000 ms, then slides the button in, but only if it is still GONE and the fragment
     * still has an activity.
     */
    public void animateFabIn() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (addPostButton != null && getActivity() != null && addPostButton.getVisibility() == View.GONE) {
                    addPostButton.show();
                    Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.slide_up_in);

                    addPostButton.startAnimation(bottomUp);
                }
            }
        }, 1000);
    }

    /**
     * Sets the reload flag, allows paging again and rewinds the page counter to 0, so the next
     * page is counted from the top.
     */
    public void refreshFeeds(int offset) {
        reloadPending = true;
        canLoadMore = true;
        scrollListener.setCurrentPage(0);
        loadFeeds(offset);
    }

    public void onFilterChanged(String filterKey) {

    }

    /**
     * Swaps the list for the empty view. The explore button is looked up again and given a fresh
     * listener on each call.
     */
    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        Button exploreButton = (Button) emptyView.findViewById(R.id.button_explore);
        exploreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v4.app.Fragment exploreFragment = new ExploreFragment();
                // Explore is added on top and this fragment is hidden rather than replaced, with a
                // back stack entry so Back brings the feed back as it was.
                getFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, exploreFragment)
                        .hide(AllFeedFragment.this)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    public void refreshItemAt(int position) {
        adapter.setSelectedCommentCount(position);
    }

    public void removeItemAt(int position) {
        adapter.unfriend(position);
    }

    /**
     * Only rebinds the row from the adapter's current data; this method and updateItemLikes do the
     * same thing.
     */
    public void updateItemComments(int position) {
        adapter.notifyItemChanged(position);
    }

    public void updateItemLikes(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Shows cached rows first when asked for the first page, then always asks the server for 5
     * rows starting at the offset.
     */
    public void loadFeeds(int offset) {

        if (offset == 0) {
            ArrayList<Feed> feeds = AppPreferences.getInstance(getActivity()).getFeeds("key_social_all");
            // If there is no cache, the spinner covers the wait. Otherwise the cached rows appear
            // at once and the spinner stays hidden.
            if (feeds.isEmpty())
                progressBar.setVisibility(View.VISIBLE);
            else
                adapter.replaceFeeds(feeds);
        }

        SocialDataManager.getInstance(getActivity()).getTimelineByType(null, null, offset, 5, feedCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 36: {             //on post created
                // Any other result from the editor returns without reloading.
                if (resultCode == 37) {
                    reloadPending = true;
                } else
                    return;
                break;
            }
            case 39: {
                // Removes the selected row locally, with no refetch.
                if (resultCode == 40)
                    adapter.removeSelectedFeed();
                return;
            }
            case 63: {
                // Requests 63 and 64 both restore a white toolbar and the social title, and
                // neither reloads the list.
                NavigationDrawerActivity act = (NavigationDrawerActivity) getActivity();
                act.setToolbarColor(R.color.white);
                act.setTitleResource(R.string.nav_label_social);
                return;
            }
            case 60: {
                ((NavigationDrawerActivity) getActivity()).setTitleResource(R.string.nav_label_social);
                // Breaks instead of returning, so the list reloads after the title is set.
                break;
            }
            case 64: {
                NavigationDrawerActivity act = (NavigationDrawerActivity) getActivity();
                // if no activity, return
                if (act == null)
                    return;
                act.setToolbarColor(R.color.white);
                act.setTitleResource(R.string.nav_label_social);
                return;
            }
            default:
                return;
        }
        // Reached only by request 36 with result 37, and by request 60.
        refreshFeeds(0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check prevents registering twice if onCreate runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_all_feed, null);
        // Resetting these flags makes a recreated view reload from scratch rather than append to
        // old state.
        canLoadMore = true;
        reloadPending = true;
        initViews();

        loadFeeds(0);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        switch (messageEvent.getRequestCode()) {
            case 37: {
                reloadPending = true;
                refreshFeeds(0);
                break;
            }
            case 77: {
                refreshFeeds(0);
                break;
            }
            case 29: {
                // The message holds the row position as text; text that is not a number makes
                // Integer.valueOf throw NumberFormatException.
                int position = Integer.valueOf(messageEvent.getMessage());
                adapter.setSelectedCommentCount(position);
                break;
            }
            case 87: {
                // Any status other than -1 starts a full reload.
                if (messageEvent.getStatus() != -1) {
                    reloadPending = true;
                    refreshFeeds(0);
                }
                break;
            }

            case 98: {
                String feedId = messageEvent.getMessage();
                // The message carries the feed id and the data carries the comment as JSON, which
                // Gson turns into a Comment for the adapter to attach.
                Comment comment = new Gson().fromJson(messageEvent.getData(), Comment.class);
                adapter.addComment(feedId, comment);
                break;
            }
            case 100: {
                // Status 1 hides the button at once; any other status shows it again after 50 ms.
                if (messageEvent.getStatus() == 1) {
                    addPostButton.hide();
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            addPostButton.show();
                        }
                    }, 50);
                }
            }

        }
    }

}
