/*
 * Shows the social timeline for one tag, loaded in pages of 5 as the user scrolls. onCreateView
 * resets the paging state, builds an empty SocialFeedAdapter and requests the first page.
 * feedCallback then either shows the empty view or appends to or replaces the adapter's feeds. The
 * scroll listener, refresh, onActivityResult and EventBus events all go through loadFeeds, and the
 * shared flags loading, loadingMore, replaceData and hasMoreFeeds decide whether another request
 * is sent and whether its page replaces or extends the list.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.social.SocialFeedAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.brands.ExploreFragment;
import com.drarovan.android.model.apiresponse.social.Feed;
import com.drarovan.android.model.apiresponse.social.GetFeedsResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.utilities.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

public class SocialTagFeedFragment extends BaseLoadFragment {

    /**
     * Read from the "tag" argument in onCreateView; used as the request filter and, with a leading
     * "#", as the status bar text.
     */
    String feedTag;
    private View rootView;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private SocialFeedAdapter feedAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * When true, the next successful page replaces the list and reverses each feed's comments;
     * displayFeeds clears it after one use.
     */
    private boolean replaceData;
    private boolean loadingMore;
    /**
     * True while a request is outstanding, which keeps the scroll listener from sending another; a
     * success that reaches the list clears it, as does a failure that handleNetworkError accepts.
     */
    private boolean loading;
    private boolean hasMoreFeeds;
    private int firstVisibleItem;
    private int lastVisibleItem;
    private RelativeLayout progressBar;
    private int previousFirstVisible = 0;
    /**
     * Starts at 1, but resetPaging sets it to 3 before the first load, so 3 is the value the
     * scroll listener actually compares with.
     */
    private int loadThreshold = 1;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // requests the next page once the scroll position comes near the end of the loaded feeds
            if (!loading && hasMoreFeeds) {

                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Scrolling back above the recorded position, or past it while loadingMore is set,
                // clears loadingMore and records the new position, which lets the next check below
                // send a request.
                if (firstVisibleItem < previousFirstVisible) {

                    loadingMore = false;
                    previousFirstVisible = firstVisibleItem;
                }

                if (loadingMore) {

                    if (firstVisibleItem > previousFirstVisible) {


                        loadingMore = false;
                        previousFirstVisible = firstVisibleItem;
                    }
                }

                if (!loadingMore) {
                    // With threshold 3 and, say, first visible 4 and last visible 6, 4 < 9 holds
                    // and the next page is requested from offset feedAdapter.getItemCount(), e.g.
                    // 10 after two full pages of 5.
                    if (firstVisibleItem < lastVisibleItem + loadThreshold) {

                        progressBar.setVisibility(View.VISIBLE);


                        // loading is set before loadFeeds so that further scroll events are
                        // ignored until the callback answers.
                        loading = true;
                        loadFeeds(feedAdapter.getItemCount());
                        loadingMore = true;
                    }
                }
            }
        }
    };

    public static SocialTagFeedFragment newInstance(String tag) {
        SocialTagFeedFragment socialTagFeedFragment = new SocialTagFeedFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        socialTagFeedFragment.setArguments(args);
        return socialTagFeedFragment;
    }

    /**
     * On replace, each feed's comments list is reversed in place before the hand-over, e.g. [c1,
     * c2, c3] becomes [c3, c2, c1]; appended pages keep the order they arrived in.
     */
    private void displayFeeds(GetFeedsResponse response) {
        if (!replaceData) {
            feedAdapter.appendFeeds(response.getData());
        } else {
            replaceData = false;
            for (Feed feed : response.getData())
                Collections.reverse(feed.getComments());
            feedAdapter.replaceFeeds(response.getData());
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_all_feed);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_all_progress_bar);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty so that feedCallback can use isFeedListEmpty to tell a first empty response
        // from a later one.
        feedAdapter = new SocialFeedAdapter(getActivity(), new ArrayList<>(), this);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.addOnScrollListener(scrollListener);

        setHasOptionsMenu(true);
    }

    /**
     * Leaves loading untouched; callers pass 0 to reload from the first item.
     */
    public void refresh(int startResults) {
        this.replaceData = true;
        this.hasMoreFeeds = true;
        loadFeeds(startResults);
    }

    @Override
    public void loadData() {
        NavigationDrawerActivity appCompatActivity = (NavigationDrawerActivity)getActivity();
        appCompatActivity.setToolbarColor(R.color.white);
        appCompatActivity.applyStatusBarForActivity("#"+feedTag);
        appCompatActivity.setTitleColor(R.color.profile_tool_bar);
        appCompatActivity.setNavigationIcon(R.drawable.ic_left);
    }

    public void loadFeeds(int startResults) {

        progressBar.setVisibility(View.VISIBLE);
        // The page size of 5 must match the size check in feedCallback, which treats a shorter
        // page as the last one.
        SocialDataManager.getInstance(getActivity()).getTimelineByTag(feedTag, startResults,
                5, feedCallback);
    }

    private ApiCallback<GetFeedsResponse> feedCallback = new ApiCallback<GetFeedsResponse>() {

        public void handleSuccess(GetFeedsResponse response) {
            if (response != null) {
                // handle general network errors
                if (ErrorHandler.getInstance().handleError(getActivity(), response)) {

                    // Only an empty response to an empty list shows the empty view. An empty later
                    // page takes the else branch and ends paging, since 0 < 5. In the empty-view
                    // branch loading is not cleared, so no scroll request follows.
                    if (feedAdapter.isFeedListEmpty() && response.getData().isEmpty()) {
                        showEmptyView();
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        loading = false;

                        displayFeeds(response);

                        // For example, a page of 3 items sets hasMoreFeeds to false, which stops
                        // the scroll listener until refresh or resetPaging sets it back.
                        if (response.getData().size() < 5) {

                            hasMoreFeeds = false;
                        }
                    }
                }
                // The progress bar is hidden only for non-null responses.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onSuccess(GetFeedsResponse getFeedsResponse) {
            handleSuccess(getFeedsResponse);
        }

        public void handleFailure(GetFeedsResponse response) {
            if (response != null) {
                // handle general network errors
                if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    loading = false;
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFailure(GetFeedsResponse getFeedsResponse) {
            handleFailure(getFeedsResponse);
        }
    };

    /**
     * Puts paging back to its first-page state; loading starts true so the scroll listener stays
     * idle until the first response arrives.
     */
    public void resetPaging() {
        hasMoreFeeds = true;
        replaceData = true;
        loadingMore = false;
        loading = true;
        previousFirstVisible = 0;
        loadThreshold = 3;
        firstVisibleItem = 0;
        lastVisibleItem = 0;
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        Button button = (Button) emptyView.findViewById(R.id.button_explore);
        // A new listener is attached each time the empty view is shown. The explore screen is
        // added on top and this fragment is hidden, with the transaction on the back stack so that
        // popping it shows this fragment again.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExploreFragment exploreFragment = new ExploreFragment();
                getFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, exploreFragment)
                        .hide(SocialTagFeedFragment.this)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 36 with result 37, and code 60, fall through to refresh(0) below. Code 36 with any
        // other result, and codes 39, 63, 64 and unknown codes, return first. Code 39 removes the
        // selected feed only for result 40.
        switch (requestCode) {
            case 36:
                if (resultCode != 37) {
                    return;
                }
                replaceData = true;
                break;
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
                        com.drarovan.android.R.string.nav_label_social
                );
                break;

            case 64:
                appCompatActivity = (NavigationDrawerActivity) getActivity();
                if (appCompatActivity == null) {
                    return;
                }
                appCompatActivity.setToolbarColor(R.color.white);
                appCompatActivity.setTitleResource(
                          R.string.nav_label_social
                );
                return;
            default:
                return;
        }
        refresh(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_tag_feed, null);

        hasMoreFeeds = true;
        // resetPaging runs before the first load, so loading is already true and the scroll
        // listener stays idle until the first page comes back.
        resetPaging();

        initViews();

        // feedTag must be read before loadFeeds, which passes it to the request.
        feedTag = getArguments().getString("tag");
        loadFeeds(0);


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Code 37 reloads from the start, replacing the list. Code 29 carries a feed position as
        // decimal text for the comment count update. The two checks are independent of each other.
        if (event.getRequestCode() == 37) {
            replaceData = true;
            refresh(0);
        }
        if (event.getRequestCode() == 29) { //to notify the comment count change
            int feedPosition = Integer.valueOf(event.getMessage());
            feedAdapter.setSelectedCommentCount(feedPosition);
        }
    }

}
