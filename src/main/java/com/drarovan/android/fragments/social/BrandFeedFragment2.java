/*
 * Shows a paged list of social feeds, either all feeds or the feeds of one category, as chosen by
 * the fragment arguments read in onCreate. onCreateView builds the views and calls loadFeeds(0).
 * Later pages are requested by the endless scroll listener at offset page * 5, always five items
 * at a time. Each response goes through feedCallback, which either shows the empty view with its
 * explore button or hands the data to showFeeds. There freshLoad decides whether the list is
 * replaced or appended to, while hasMore decides whether scrolling asks for more. The first page
 * is cached in AppPreferences under "key_social_explore" and shown at once on the next offset-0
 * load while the request runs. EventBus messages and activity results update single items or
 * trigger a reload.
 */
package com.drarovan.android.fragments.social;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.social.SocialFeedAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.brands.ExploreFragment;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

import pl.droidsonroids.gif.GifImageView;

public class BrandFeedFragment2 extends Fragment {


    private View rootView;
    private ObservableRecyclerView recyclerView;
    /**
     * isAllFeeds selects getAllFeeds or getCategoryFeeds in loadFeeds. While freshLoad is true,
     * the next shown response replaces the list and is cached. While hasMore is false, onLoadMore
     * sends no request.
     */
    private boolean isAllFeeds = true, freshLoad = true, hasMore;
    private LinearLayoutManager layoutManager;
    private SocialFeedAdapter adapter;
    private LinearLayout emptyView;
    private GifImageView exploreGif;
    private RelativeLayout progressBar;
    /**
     * Read only when isAllFeeds is false; onCreate sets it from the arguments in that case.
     */
    private String categoryId = "";
    private Button exploreButton;


    /**
     * Initialize views
     */
    private void initViews() {
        // rootView must already be inflated, so this runs from onCreateView after inflate.
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_brand_feed);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        // The explore button is looked up inside emptyView, not rootView.
        exploreButton = (Button) emptyView.findViewById(R.id.button_explore);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_brand_progress_bar);
        // initialize adapter and layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with an empty list and is filled by replaceFeeds or appendFeeds as
        // responses and cached feeds arrive.
        adapter = new SocialFeedAdapter(getActivity(), new ArrayList<Feed>(), this);
        recyclerView.setAdapter(adapter);
        // attach scroll listener
        EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // The spinner is shown only when a request is actually sent, so after a short page
                // further scrolling does nothing.
                if (hasMore) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Pages hold five items, so for example page 2 asks for items starting at
                    // offset 10.
                    loadFeeds(page * 5);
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


        // canScrollVertically(-1) is false when the list is at its top, and there the toolbar is
        // hidden on every scroll event and state change.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(-1)) {

                    // The cast needs the host to be a NavigationDrawerActivity; any other host
                    // throws ClassCastException.
                    NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
                    activity.animateToolbarVisibility(false);
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(-1)) {

                    NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
                    activity.animateToolbarVisibility(false);

                }

                Log.e("y", String.valueOf(dy));


            }
        });


        exploreGif = (GifImageView) rootView.findViewById(R.id.go_explore);
        exploreGif.setVisibility(View.GONE);
        // When the finger lifts, an UP scroll state shows the toolbar and a DOWN state hides it;
        // any other state leaves it unchanged.
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                NavigationDrawerActivity activity;
                if (scrollState == ScrollState.UP) {

                    activity = (NavigationDrawerActivity) getActivity();
                    activity.animateToolbarVisibility(true);
                } else if (scrollState == ScrollState.DOWN) {

                    activity = ((NavigationDrawerActivity) getActivity());
                    activity.animateToolbarVisibility(false);


                }

            }

            @Override
            public void onDownMotionEvent() {

            }
        });

    }


    /**
     * Empty view display
     */
    public void showEmptyView() {
        // Each call sets a new click listener, which replaces the previous one.
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // open the explore screen
        exploreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled for 1000 ms so that quick repeated taps do not add
                // several explore screens; the posted runnable turns it back on.
                exploreButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        exploreButton.setEnabled(true);
                    }
                }, 1000);

                // ExploreFragment is added and this fragment only hidden, not removed, and the
                // back stack entry lets Back show the feed again with its list intact.
                Fragment exploreFragmnet = new ExploreFragment();
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, exploreFragmnet)
                        .hide(BrandFeedFragment2.this)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }


    /**
     * Forces the next response to replace the list instead of appending and turns paging on
     * again.
     */
    public void reload(int offset) {
        freshLoad = true;
        hasMore = true;
        loadFeeds(offset);
    }


    /**
     * At offset 0 a cached first page is shown straight away, or the spinner if there is none.
     * Every offset then requests five items, and feedCallback handles the reply.
     */
    public void loadFeeds(int offset) {
        // set progress bar
        if (offset == 0) {
            // initial load
            // check if feeds are saved in persistent memory
            ArrayList<Feed> cachedFeeds = AppPreferences.getInstance(getActivity()).getFeeds("key_social_explore");
            if (cachedFeeds.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // Cached feeds fill the adapter, so if the first response is empty the emptiness
                // check in handleSuccess fails and the list is replaced with that empty data.
                adapter.replaceFeeds(cachedFeeds);
            }
        }
        if (isAllFeeds) {
            SocialDataManager.getInstance(getActivity()).getAllFeeds(offset, 5, feedCallback);
        } else {
            SocialDataManager.getInstance(getActivity()).getCategoryFeeds(categoryId, offset, 5, feedCallback);
        }
    }


    /**
     * Feed callback
     */
    private ApiCallback<GetFeedsResponse> feedCallback = new ApiCallback<GetFeedsResponse>() {
        @Override
        public void onSuccess(GetFeedsResponse getFeedsResponse) {
            handleSuccess(getFeedsResponse);
        }

        // A null response is ignored entirely, including the progress bar.
        public void handleSuccess(GetFeedsResponse response) {
            if (response != null) {
                // Feeds are handled only when handleError returns true for the response; the
                // progress bar is hidden either way.
                if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    // if adapter is empty and the response does not contain data, show explore message
                    if (adapter.isFeedListEmpty() && response.getData().isEmpty()) {
                        showEmptyView();
                    } else {
                        // show the newly loaded feeds
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        showFeeds(response);
                        // A short page means the server has run out; hasMore is never set back to
                        // true here, so only onCreateView or reload turns paging on again.
                        if (response.getData().size() < 5) {
                            hasMore = false;
                        }
                    }
                }
                // hide progress bar
                if (progressBar != null) {
                    // The null check covers a callback that arrives before initViews has set
                    // progressBar.
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFailure(GetFeedsResponse getFeedsResponse) {
            handleFailure(getFeedsResponse);
        }

        // The toast appears only when handleNetworkError returns true. The empty view is hidden,
        // and the list's visibility is left as it was.
        public void handleFailure(GetFeedsResponse response) {
            if (response != null) {
                if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    // show error message
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
                }
                emptyView.setVisibility(View.GONE);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * On a fresh load the list is replaced and cached and freshLoad is cleared, so every later
     * response is appended until reload sets it again.
     */
    private void showFeeds(GetFeedsResponse response) {
        if (!freshLoad) {
            // load has_more; append new feed data
            adapter.appendFeeds(response.getData());
        } else {
            // fresh load; fill adapter with new feed data
            freshLoad = false;
            // Comments are reversed in place only on a fresh load, before caching, so the cache
            // keeps the reversed order while appended pages keep the server order.
            for (Feed feed : response.getData())
                Collections.reverse(feed.getComments());
            adapter.replaceFeeds(response.getData());
            // save to persistence
            if (response.getData() != null) {
                AppPreferences.getInstance(getActivity()).saveFeeds("key_social_explore", response.getData());
            }
        }
    }


    /**
     * Handle user actions
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With request code 39 and result 40 the adapter's selected feed is removed. Request code
        // 60 reloads from offset 0, replacing the list.
        super.onActivityResult(requestCode, resultCode, data);
        // check for post deletion
        if (requestCode == 39) {
            if (resultCode == 40) {
                adapter.removeSelectedFeed();
            }
        } else if (requestCode == 60) {
            reload(0);
        }
    }


    /**
     * Initial actions
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check data type
        Bundle args = getArguments();
        // getBoolean returns false when the key is missing, which selects category mode.
        isAllFeeds = args.getBoolean("key_data_type");
        if (!isAllFeeds) {
            categoryId = args.getString("key_category_id");
        }
        // register event bus
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check keeps a second onCreate from registering twice; onDestroy
            // unregisters.
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_brand_feed, null);
        // initialize views
        initViews();
        // load feeds
        hasMore = true;
        // This runs each time the view is created, so a recreated view requests the first page
        // again.
        loadFeeds(0);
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
        // comment count changed
        if (messageEvent.getRequestCode() == 29) {
            // Integer.valueOf throws NumberFormatException if the message is not a number.
            int commentCount = Integer.valueOf(messageEvent.getMessage());
            adapter.setSelectedCommentCount(commentCount);
        }
        // brand follow state changed
        if (messageEvent.getRequestCode() == 87) {
            String type = messageEvent.getMessage();
            // Only status 1 counts as added; any other status is passed to the adapter as a
            // removal.
            boolean isAdd = false;
            if (messageEvent.getStatus() == 1) {
                isAdd = true;
            }
            adapter.updateBrandFollow(type, isAdd);
        }
    }
}
