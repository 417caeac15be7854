/*
 * Shows a paged list of chat threads fetched with ChatService.getCallLog in a RecyclerView, with a
 * progress overlay and an empty-state text. onCreateView builds the views and asks for page 0,
 * onResume asks for page 0 again, and the scroll listener asks for further pages when the list
 * reaches its bottom. Page 0 answers go to refreshCallback, which replaces the adapter's threads.
 * Later answers go to loadMoreCallback, which appends them and clears hasMore when a page comes
 * back shorter than pageSize. A broadcast receiver, registered from onStart to onStop, passes user
 * status updates to the adapter.
 */
package com.drarovan.android.fragments.instant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.chat.adapter.ChatHistoryAdapter;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.GetChatThreadResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.AppUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;

/**
 * Paged call log (the Video tab); page 0 is fetched on create and on every resume, later pages as the
 * user scrolls to the bottom.
 */
public class ChatHistoryFragment2 extends Fragment {

    private View rootView;
    /**
     * Created in initViews; the scroll listener reads the first visible position and the total
     * item count from it.
     */
    LinearLayoutManager layoutManager;
    private RelativeLayout progressBar;
    private ObservableRecyclerView recyclerView;
    private ChatHistoryAdapter historyAdapter;
    private TextView emptyText;

    /**
     * A new receiver is created on every onStart; the null check in unregisterStatusReceiver
     * covers a stop that comes before any start.
     */
    private StatusReceiver statusReceiver;

    /**
     * Set by the scroll listener when it asks for a page and cleared only by loadMoreCallback, on
     * success and on failure. While it is true, no further page is requested.
     */
    private boolean loading;
    /**
     * Stays false until resetPaging sets it to true. loadMoreCallback sets it back to false when a
     * page holds fewer than pageSize threads, which stops paging until the next page-0 load.
     */
    private boolean hasMore;
    /**
     * Set after each load-more request. The next request is blocked until the first visible
     * position moves past previousFirstVisible. resetPaging does not clear it.
     */
    private boolean awaitingReset;
    private int totalItemCount;
    private int visibleItemCount;
    private int firstVisibleItem;
    /**
     * Sent as the page size with every request and compared with each appended page to detect the
     * last page.
     */
    private final int pageSize = 7;
    private int previousFirstVisible = 0;

    /**
     * When true, reaching the top of the list or a downward gesture hides the toolbar. An upward
     * gesture shows it whether or not this is set.
     */
    public boolean navHideEnabled = false;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // canScrollVertically(-1) is false when the list is at its top. The same check runs in
            // onScrolled so that reaching the top by fling also hides the toolbar.
            if (!recyclerView.canScrollVertically(-1)) {
                if (navHideEnabled)
                    ((NavigationDrawerActivity)getActivity()).animateToolbarVisibility(false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!recyclerView.canScrollVertically(-1)) {
                if (navHideEnabled)
                    ((NavigationDrawerActivity)getActivity()).animateToolbarVisibility(false);
            }

            // Request the next page once the list cannot scroll further down
            if (!loading && hasMore) {
                // These fields are refreshed only while a load is allowed, so they keep stale
                // values during a request or after the last page.
                visibleItemCount = ChatHistoryFragment2.this.recyclerView.getChildCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();

                // Example: previousFirstVisible is 0 and a request has just set awaitingReset. A
                // later scroll event with first visible position 3 clears the flag and stores 3,
                // so the following request needs a position above 3.
                if (awaitingReset && firstVisibleItem > previousFirstVisible) {
                    awaitingReset = false;
                    previousFirstVisible = firstVisibleItem;
                }
                if (!awaitingReset && firstVisibleItem <= (totalItemCount + visibleItemCount)) {
                    // canScrollVertically(1) is false once the list cannot move further down,
                    // which is the actual bottom-of-list trigger.
                    if (!recyclerView.canScrollVertically(1)) {
                        loading = true;
                        // The adapter's current item count is passed as the page argument. With an
                        // empty adapter the count is 0, so the request takes loadPage's page-0
                        // branch and goes to refreshCallback.
                        loadPage(ChatHistoryFragment2.this.recyclerView.getAdapter().getItemCount());
                        awaitingReset = true;
                    }
                }
            }
        }
    };

    /**
     * Called only from refreshCallback. It builds and attaches an adapter if none exists;
     * otherwise it replaces the adapter's threads with the given list.
     */
    private void displayThreads(ArrayList<ChatMessageThread> threads) {
        if (historyAdapter == null) {
            historyAdapter = new ChatHistoryAdapter(getActivity(), threads, this);
            recyclerView.setAdapter(historyAdapter);
        } else {
            historyAdapter.setThreads(threads);
        }
    }

    private void initViews() {

        progressBar = (RelativeLayout) rootView.findViewById(R.id
                .relative_layout_progress_bar);
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.list_view_video_history);
        layoutManager = new LinearLayoutManager(getActivity());
        // The adapter is created here with an empty list, so displayThreads normally takes its
        // setThreads branch.
        historyAdapter = new ChatHistoryAdapter(getActivity(), new ArrayList<ChatMessageThread>(), this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(historyAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        // The toolbar follows the finger's direction when a gesture ends: UP shows it, and DOWN
        // hides it only when navHideEnabled is true.
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                if (scrollState == ScrollState.UP) {
                    ((NavigationDrawerActivity)getActivity()).animateToolbarVisibility(true);
                } else if (scrollState == ScrollState.DOWN) {
                    if (navHideEnabled) {
                        ((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
                    }
                }
            }

            @Override
            public void onDownMotionEvent() {

            }
        });
        emptyText = (TextView) rootView.findViewById(R.id.tvNoneRecord);
    }

    private void registerStatusReceiver() {
        statusReceiver = new StatusReceiver();
        // Updates arrive as intents with this action and carry the user_id and status extras read
        // in StatusReceiver.
        IntentFilter filter = new IntentFilter("com.drarovan.intentfilter.status_update");
        AppUtils.registerAppReceiver(getActivity(), statusReceiver, filter);
    }

    private void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            getActivity().unregisterReceiver(statusReceiver);
        }
    }

    /**
     * Receives online/offline status updates of users and passes them to the adapter
     */
    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String username = intent.getStringExtra("user_id");
            // A missing status extra counts as offline. An intent with no user_id is ignored.
            boolean online = intent.getBooleanExtra("status",false);

            if (username != null && historyAdapter != null) {
                historyAdapter.setUserOnline(username, online);
            }
        }
    }

    /**
     * Only the paging counters and hasMore are reset. The loading and awaitingReset flags keep
     * their values.
     */
    public void resetPaging() {
        hasMore = true;
        previousFirstVisible = 0;
        totalItemCount = 0;
        visibleItemCount = 0;
        firstVisibleItem = 0;
    }

    /**
     * Shows the progress overlay, which both callbacks hide on any answer. Page 0 resets paging
     * and replaces the list through refreshCallback; any other value appends through
     * loadMoreCallback.
     */
    public void loadPage(int page) {
        progressBar.setVisibility(View.VISIBLE);

        if (page == 0) {
            resetPaging();
            ChatService.getInstance(getActivity()).getCallLog(page, pageSize,
                    refreshCallback);
        } else {
            ChatService.getInstance(getActivity()).getCallLog(page, pageSize,
                    loadMoreCallback);
        }
    }

    /**
     * Filters the threads by the given query
     */
    public void filterThreads(String query) {
        if (historyAdapter != null) {
            historyAdapter.getFilter().filter(query);
        }
    }

    public void setSelectionMode(boolean active) {
        if (historyAdapter != null) {
            historyAdapter.setSwipeEnabled(active);
        }
    }

    public void exitSelectionMode() {
        if (historyAdapter != null) {
            historyAdapter.setSwipeEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 61 restores this screen's title and white toolbar after the started
        // activity returns; other codes are ignored.
        if (requestCode == 61) {
            ((NavigationDrawerActivity) getActivity()).setTitleResource(R.string.title_instant);
            ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video, null);

        initViews();
        resetPaging();
        // Together with the loadPage(0) in onResume, a newly created fragment sends two page-0
        // requests; each answer replaces the list.
        loadPage(0);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads page 0, which discards pages appended earlier.
        loadPage(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so status updates are handled
        // only while the fragment is started.
        registerStatusReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterStatusReceiver();
    }

    private ApiCallback<GetChatThreadResponse> refreshCallback = new ApiCallback<GetChatThreadResponse>() {
        @Override
        public void onSuccess(GetChatThreadResponse getChatThreadResponse) {
            handleSuccess(getChatThreadResponse);
        }

        @Override
        public void onFailure(GetChatThreadResponse getChatThreadResponse) {
            handleFailure(getChatThreadResponse);
        }

        public void handleSuccess(GetChatThreadResponse response) {
            // handleError returning true means the answer is accepted. An answer that arrives
            // after the fragment has left its activity is dropped, but the overlay is still
            // hidden.
            if (response != null && getActivity() != null
                    && ErrorHandler.getInstance().handleError(getActivity(), response)) {
                // The empty message only shows when both the current list and the response are
                // empty; otherwise it is hidden.
                if (historyAdapter.isEmpty() && response.getThreads().size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                    // Replaces the whole list with the first page; it does not append.
                    displayThreads(response.getThreads());
                }
            }
            progressBar.setVisibility(View.GONE);
        }

        public void handleFailure(GetChatThreadResponse response) {
            if (response != null && getActivity() != null
                    && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
            }
            progressBar.setVisibility(View.GONE);
        }
    };

    private ApiCallback<GetChatThreadResponse> loadMoreCallback = new ApiCallback<GetChatThreadResponse>() {
        @Override
        public void onSuccess(GetChatThreadResponse getChatThreadResponse) {
            handleSuccess(getChatThreadResponse);
        }

        @Override
        public void onFailure(GetChatThreadResponse getChatThreadResponse) {
            handleFailure(getChatThreadResponse);
        }

        // Answer to a page request other than page 0. Accepted threads are appended to the current
        // list.
        public void handleSuccess(GetChatThreadResponse response) {
            if (response != null && getActivity() != null
                    && ErrorHandler.getInstance().handleError(getActivity(), response)) {
                // Example: with pageSize 7, an answer with 4 threads clears hasMore so scrolling
                // asks for nothing more. An answer with 7 threads keeps it set, so one more
                // request can follow even if that page is empty.
                if (response.getThreads().size() < pageSize) hasMore = false;

                // The empty text is only ever shown here, never hidden, so it stays visible until
                // refreshCallback receives threads.
                if (historyAdapter.isEmpty() && response.getThreads().size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }
                if (historyAdapter != null)
                    historyAdapter.appendThreads(response.getThreads());
            }
            // Loading clears after every response, accepted, rejected or failed.
            loading = false;
            progressBar.setVisibility(View.GONE);
        }

        public void handleFailure(GetChatThreadResponse response) {
            // A failed load-more leaves hasMore unchanged, and clearing loading below lets the
            // next scroll retry.
            if (response != null && getActivity() != null
                    && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
            }
            loading = false;
            progressBar.setVisibility(View.GONE);
        }
    };
}
