/*
 * Shows the brand-only social timeline, in pages of five, with pull-to-refresh and endless
 * scrolling. It follows the same flow as the all-feed screen: loadFeeds(0) shows the cached first
 * page, then asks SocialDataManager for timeline type "brand", and feedCallback passes each answer
 * to displayFeeds. The reloadPending flag decides whether an answer replaces the list and cache or
 * is appended. A tappable GIF and the empty view both open the explore screen over this fragment.
 * Changes from outside arrive as EventBus messages and activity results, which either reload the
 * whole list or change a single row.
 */
package com.drarovan.android.fragments.social;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import pl.droidsonroids.gif.GifImageView;

/**
 * A {@link android.support.v4.app.Fragment} subclass.
 */
public class BrandFeedFragment extends Fragment {

    private ObservableRecyclerView recyclerView;
    private SocialFeedAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout emptyView;
    private RelativeLayout progressBar;
    private EndlessScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    /**
     * Cleared when a page returns fewer than 5 rows; refreshFeeds and onCreateView set it again,
     * and while it is false onLoadMore does nothing.
     */
    private boolean canLoadMore;
    /**
     * Opens explore when tapped. Event 100 hides it and shows it again.
     */
    private GifImageView goExploreImage;

    /**
     * When true, the next successful page replaces the adapter and is saved under
     * "key_social_brand"; displayFeeds clears it.
     */
    private boolean reloadPending = true;

    /**
     * Off by default, so the scroll listeners never move the toolbar unless this public flag is
     * set to true.
     */
    public boolean navToggleEnabled = false;

    public BrandFeedFragment() {
        // Required empty public constructor
    }

    /**
     * Rows are filled in onSuccess; onFailure reports network errors, hides the empty view and
     * the spinner. Unlike the all-feed list, refreshing stops here even when the response is null.
     */
    private ApiCallback<GetFeedsResponse> feedCallback = new ApiCallback<GetFeedsResponse>() {

        @Override
        public void onSuccess(GetFeedsResponse response) {
            if (response != null) {
                // Rows are shown only when handleError returns true. A non-null response then
                // hides the spinner whatever the outcome.
                if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    // The empty view appears only when the adapter holds no rows, cached ones
                    // included, and the page is also empty.
                    if (adapter.isFeedListEmpty() && response.getData().isEmpty())
                        showEmptyState();
                    else { // do not show empty result
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        displayFeeds(response);
                        // A page shorter than 5 rows, 2 for example, ends paging until the next
                        // refresh.
                        if (response.getData().size() < 5) {
                            canLoadMore = false;
                        }
                    }
                }
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onFailure(GetFeedsResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response))
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                // Only this fragment hides the empty view on failure, so an empty state shown
                // earlier is cleared.
                emptyView.setVisibility(View.GONE);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * The first page after a reload becomes a new adapter and is cached; later pages are appended
     * to whatever adapter is current.
     */
    private void displayFeeds(GetFeedsResponse response) {
        if (!reloadPending) {
            adapter.appendFeeds(response.getData());
        } else {
            reloadPending = false;
            adapter = new SocialFeedAdapter(getActivity(), response.getData(), this);
            recyclerView.setAdapter(adapter);
            // The listener is reset along with the adapter swap, so endless scrolling counts
            // against the new list.
            scrollListener.reset();
            if (response.getData() != null) {
                AppPreferences.getInstance(getActivity()).saveFeeds("key_social_brand", response.getData());
            }
        }
    }

    /**
     * Must finish before loadFeeds, which uses progressBar, adapter and scrollListener.
     */
    private void initViews() {
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_brand_feed);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        // Looked up once here and kept in a field, so showEmptyState can set its listener without
        // searching again.
        exploreButton = (Button) emptyView.findViewById(R.id.button_explore);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_brand_progress_bar);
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
                    // Page n requests rows from offset n × 5; page 3, for example, starts at
                    // offset 15.
                    loadFeeds(page * 5);
                }
            }

            @Override
            public void onReachBottom() {

            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        goExploreImage = (GifImageView) rootView.findViewById(R.id.go_explore);
        goExploreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v4.app.Fragment exploreFragment = new ExploreFragment();
                // Explore is added over the feed, which is hidden and not removed, and a back
                // stack entry lets Back return to it.
                getFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, exploreFragment)
                        .hide(BrandFeedFragment.this)
                        .addToBackStack(null)
                        .commit();
            }
        });


        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // With the default value of false, every gesture returns here without touching the
                // toolbar.
                if (!navToggleEnabled)
                    return;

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
                // Only a list resting at the top gets past this check.
                if (recyclerView.canScrollVertically(-1))
                    return;

                if (navToggleEnabled)
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Whenever a scroll leaves the list at the top, false is passed to the toolbar
                // animation, but only if toggling is on.
                if (!recyclerView.canScrollVertically(-1) && navToggleEnabled)
                    ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);

                Log.e("y", String.valueOf(dy));
            }
        });

        setHasOptionsMenu(true);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads from offset 0 and replaces the list.
                refreshFeeds(0);
            }
        });
    }

    /**
     * Shows the explore image after 1 s only if it is still GONE and the fragment is still
     * attached to an activity.
     */
    public void animateGoExploreIn() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (goExploreImage != null && getActivity() != null && goExploreImage.getVisibility() == View.GONE) {
                    goExploreImage.setVisibility(View.VISIBLE);
                    Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.slide_up_in);

                    goExploreImage.startAnimation(bottomUp);
                }
            }
        }, 1000);
    }

    /**
     * Marks a reload, allows paging again and rewinds the page counter before fetching, so the
     * next answer rebuilds the list from the top.
     */
    public void refreshFeeds(int offset) {
        reloadPending = true;
        canLoadMore = true;
        scrollListener.setCurrentPage(0);
        loadFeeds(offset);
    }

    public void onFilterChanged(String filterKey) {

    }

    private Button exploreButton;

    /**
     * Hides the list and shows the empty view. Each call sets a new listener on the explore button
     * that opens explore over this fragment.
     */
    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        exploreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v4.app.Fragment exploreFragment = new ExploreFragment();
                getFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, exploreFragment)
                        .hide(BrandFeedFragment.this)
                        .addToBackStack(null)
                        .commit();
            }
        });

    }

    public void refreshItemAt(int position) {
        adapter.setSelectedCommentCount(position);
    }

    /**
     * Lets the adapter drop the row at this position through its unfriend method.
     */
    public void removeItemAt(int position) {
        adapter.unfriend(position);
    }

    /**
     * Rebinds one row from the adapter's data; updateItemLikes does exactly the same.
     */
    public void updateItemComments(int position) {
        adapter.notifyItemChanged(position);
    }

    public void updateItemLikes(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * For the first page, cached brand rows are shown at once, or the spinner if there are none. A
     * network request always follows.
     */
    public void loadFeeds(int offset) {
        if (offset == 0) {
            ArrayList<Feed> feeds = AppPreferences.getInstance(getActivity()).getFeeds("key_social_brand");
            if (feeds.isEmpty())
                progressBar.setVisibility(View.VISIBLE);
            else
                adapter.replaceFeeds(feeds);
        }

        // The type argument is the lower-case string "brand", and each request asks for 5 rows
        // from the given offset.
        SocialDataManager.getInstance(getActivity()).getTimelineByType("BRAND".toLowerCase(), null, offset, 5, feedCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 39: {
                // Removes the selected row locally, without a reload.
                if (resultCode == 40)
                    adapter.removeSelectedFeed();
                break;
            }
            // Only result code 60 reloads the list; 39 removes the reported post, and 64 only
            // resets the toolbar.
            case 60: {
                ((NavigationDrawerActivity) getActivity()).setTitleResource(R.string.nav_label_social);
                refreshFeeds(0);
                break;
            }
            case 64: {
                NavigationDrawerActivity act = (NavigationDrawerActivity) getActivity();
                // Sets a white toolbar and the social title, and the list stays as it is.
                act.setToolbarColor(R.color.white);
                act.setTitleResource(R.string.nav_label_social);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers only once, even if onCreate runs again; the matching unregister is in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_brand_feed, null);
        initViews();
        // Unlike the all-feed screen, reloadPending is not reset here; it keeps whatever value it
        // last had.
        canLoadMore = true;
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
            case 29: {
                // The message text is parsed as the row position; a non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                int position = Integer.valueOf(messageEvent.getMessage());
                adapter.setSelectedCommentCount(position);
                break;
            }
            case 87: {
                // Every status except -2 starts a full reload; this fragment checks for a
                // different status value than the all-feed screen does.
                if (messageEvent.getStatus() != -2) {
                    reloadPending = true;
                    refreshFeeds(0);
                }
                break;
            }
            case 98: {
                String feedId = messageEvent.getMessage();
                // The message holds the feed id, and the data holds the comment as JSON, parsed
                // into a Comment and passed to the adapter.
                Comment comment = new Gson().fromJson(messageEvent.getData(), Comment.class);
                adapter.addComment(feedId, comment);
                break;
            }
            case 100: {
                // Status 1 hides the explore image at once; any other status shows it again after
                // 50 ms.
                if (messageEvent.getStatus() == 1) {
                    goExploreImage.setVisibility(View.GONE);
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            goExploreImage.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                }
            }
        }
    }

}
