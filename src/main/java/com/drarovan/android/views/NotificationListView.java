/*
 * Builds and drives a paged list of notifications of one type. createView inflates the layout,
 * resets the paging state, sets up the RecyclerView, requests the first page and clears the unread
 * count for the type. Pages of 9 are fetched by offset: the scroll listener asks for the next page
 * when the end of the list is reached, and notificationCallback appends each page to the adapter,
 * creating the adapter for the first non-empty page. The adapter is given this object; connect
 * sends a connection update whose callback removes the selected item or pops the fragment, then
 * marks the pending notification read. createView must run first because it sets the context,
 * fragment, type and views the other methods use.
 */
package com.drarovan.android.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.social.NotificationAdapter;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.AuthService;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.notification.GetNotification;
import com.drarovan.android.model.apiresponse.notification.NotificationData;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationListView {

    private Context context;

    //Paging
    private boolean hasMore;
    /**
     * True while a page request is in flight; while it is true the scroll listener requests
     * nothing.
     */
    private boolean isLoading;
    private int visibleCount;
    private int totalCount;
    private int firstVisibleItem;
    private int visibleThreshold;
    /**
     * After a request this blocks further loads until the item count grows past previousTotal.
     */
    private boolean isAwaitingPage;
    private int previousTotal;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NotificationAdapter adapter;
    List<NotificationData> items = new ArrayList<>();

    private RelativeLayout progressLayout;
    private TextView emptyView;

    private Fragment fragment;
    private String type;

    /**
     * The empty string means no notification is pending; a connect result marks a non-empty id
     * read.
     */
    private String pendingNotificationId = "";

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (!isLoading && hasMore) {

                visibleCount = NotificationListView.this.recyclerView.getChildCount();
                totalCount =  layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Clears the wait only once the adapter holds more items than the count recorded
                // at the last clear.
                if (isAwaitingPage) {
                    if (totalCount > previousTotal) {
                        isAwaitingPage = false;
                        previousTotal = totalCount;
                    }
                }

                // visibleThreshold is never assigned, so it stays 0. Example: 9 items with 5 on
                // screen and the first visible item at index 4 gives 9 - 5 = 4 <= 4 + 0, so the
                // next page loads once the last item is on screen.
                if (!isAwaitingPage && (totalCount - visibleCount) <= (firstVisibleItem + visibleThreshold)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    isLoading = true;
                    // The current item count is the offset of the next page, for example 9 after
                    // the first full page.
                    loadPage(adapter.getItemCount());
                    isAwaitingPage = true;
                }
            }
        }
    };

    private ApiCallback<GetNotification> notificationCallback = new ApiCallback<GetNotification>() {
        @Override
        public void onFailure(GetNotification response) {

            // A toast appears only when the response is non-null and the network handler approves
            // it. The flags are reset in every case, so a later scroll can retry.
            if (response != null && ErrorHandler.getInstance().handleNetworkError(fragment.getActivity(), response)) {
                ToastHelper.getInstance().showToast(fragment.getActivity(), response.getErrorMsg());
            }

            isLoading = false;
            isAwaitingPage = false;
            progressLayout.setVisibility(View.GONE);

            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(GetNotification response) {

            if (response != null && ErrorHandler.getInstance().handleError(fragment.getActivity(), response)) {

                isLoading = false;
                progressLayout.setVisibility(View.GONE);

                //Show empty view if needed
                if (response != null) {

                    // 9 is the page size that loadPage requests, so a shorter page ends paging. A
                    // page of 9 keeps hasMore true; a page of 4 sets it false.
                    if (response.getData().size() < 9) {
                        hasMore = false;
                    }

                    if(response.getData().size() > 0) {

                        // Only the first non-empty page creates the adapter; later pages are
                        // appended to it.
                        if (adapter != null) {
                            adapter.addNotifications(response);
                        }else {
                            setupAdapter(response);
                        }

                        // items holds only the most recent page, not the whole list.
                        items = response.getData();
                        emptyView.setVisibility(View.INVISIBLE);

                    }else {

                        // For an empty page the empty view is shown only if an adapter exists and
                        // holds nothing.
                        if (adapter != null) {
                            if(adapter.isEmpty())
                                emptyView.setVisibility(View.VISIBLE);
                        }

                    }
                }else {

                    if (adapter != null) {
                        if(adapter.isEmpty())
                            emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }else {
                // Clears the flags so scrolling can request again; hasMore is left as it was.
                isLoading = false;
                isAwaitingPage = false;
                progressLayout.setVisibility(View.GONE);
            }

            //Hide spinner
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * The result of marking a notification read is ignored either way.
     */
    private ApiCallback<BaseResponse> markReadCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse response) {

        }

        @Override
        public void onFailure(BaseResponse response) {

        }
    };

    private ApiCallback<BaseResponse> connectCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onFailure(BaseResponse response) {

            //Hide spinner
            ProgressDialogManager.getInstance().hideProgress();

            if (response != null) {
                // The cast requires the context passed to createView to be an Activity.
                if (ErrorHandler.getInstance().handleNetworkError((Activity)context, response))
                    ToastHelper.getInstance().showToast(context, response.getErrorMsg());
            }
        }

        @Override
        public void onSuccess(BaseResponse response) {

            //Hide spinner
            ProgressDialogManager.getInstance().hideProgress();

            if (response != null) {
                if (ErrorHandler.getInstance().handleError((Activity)context, response)) {
                    // A handled response with code 404 is reported as an existing connection.
                    if (response.getErrorCode() == 404) {
                        ToastHelper.getInstance().showToast(context, "You are already connected with this user.");
                    }else {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(62,""));
                        // With more items left, only the selected row is removed; removing the
                        // last item instead pops the fragment's back stack.
                        if (adapter.getItemCount() > 1) {
                            adapter.removeSelectedItem();
                        }else {
                            fragment.getFragmentManager().popBackStack();
                        }
                    }

                    //Mark the pending notification read if one was set
                    if (!pendingNotificationId.equals("")) {
                        markRead(pendingNotificationId);
                    }

                }else {
                    // When the error handler rejects the response, only code 404 still shows the
                    // toast and marks the notification read; any other code returns early.
                    if (response.getErrorCode() == 404) {
                        ToastHelper.getInstance().showToast(context, "You are already connected with this user.");
                    }else {
                        return;
                    }

                    //Mark the pending notification read if one was set
                    if (!pendingNotificationId.equals("")) {
                        markRead(pendingNotificationId);
                    }
                }
            }
        }
    };

    /**
     * The blocking dialog appears only before the adapter exists; later pages rely on
     * progressLayout, which the scroll listener shows.
     */
    private void loadPage(int skip) {

        if (adapter == null)
            ProgressDialogManager.getInstance().showProgressWithResource(context, R.string.message_loading);

        isLoading = true;
        SocialDataManager.getInstance(this.context).getNotifications(type, skip, 9, notificationCallback);

    }

    private void initViews(View view) {

        //Recycler view
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_social_notification);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(scrollListener);

        //load more progress bar
        progressLayout = (RelativeLayout)view.findViewById(R.id.rl_notification_progress);

        //empty view
        emptyView = (TextView)view.findViewById(R.id.tv_no_notification);
    }

    private void setupAdapter(GetNotification response) {

        //User profile
        UserProfile userProfile = AppPreferences.getInstance(context).getUserProfile();
        // The adapter receives this object along with the first page and the current user's id
        // from stored preferences.
        adapter = new NotificationAdapter(response, userProfile.getUserId(), this);
        recyclerView.setAdapter(adapter);
    }

    private void markRead(String notificationId) {

        SocialDataManager.getInstance(context).markNotificationRead(notificationId, markReadCallback);
    }

    /**
     * hasMore starts true so that the first scroll near the end can request another page.
     */
    private void resetPaging() {
        hasMore = true;
        isLoading = false;
        visibleCount = 0;
        totalCount = 0;
        firstVisibleItem = 0;
        isAwaitingPage = false;
        previousTotal = 0;
    }

    /**
     * For social, cloud, notes and digidex it returns early when the stored count is zero or less.
     * Any other type, including instant, always goes on. A text colour of 0 is fully transparent,
     * which hides the badge text.
     */
    private void updateBadge() {

        if (type.equalsIgnoreCase("social")) {
            if (AppPreferences.getInstance(context).getInt("social_count") <= 0)
                return;

        }else if (type.equalsIgnoreCase("cloud")) {
            if (AppPreferences.getInstance(context).getInt("cloud_count") <= 0)
                return;

        }else if (type.equalsIgnoreCase("notes")) {
            if (AppPreferences.getInstance(context).getInt("notes_count") <= 0)
                return;

        }else if (type.equalsIgnoreCase("digidex")) {
            if (AppPreferences.getInstance(context).getInt("digidex_count") <= 0)
                return;
        }

        ((NavigationDrawerActivity)context).getNotificationBadge().setTextColor(0);

        clearCount();
    }

    private void clearCount() {

        // The stored count is zeroed only after the server reset succeeds; on failure it stays, so
        // updateBadge will try again on the next createView.
        AuthService.getInstance(context).resetNotificationCount(type, new ApiCallback<BaseResponse>() {
            @Override
            public void onFailure(BaseResponse response) {


            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (type.equalsIgnoreCase("social")) {
                    AppPreferences.getInstance(context).putInt("social_count", 0);

                }else if (type.equalsIgnoreCase("cloud")) {
                    AppPreferences.getInstance(context).putInt("cloud_count", 0);

                }else if (type.equalsIgnoreCase("notes")) {
                    AppPreferences.getInstance(context).putInt("notes_count", 0);

                }else if (type.equalsIgnoreCase("digidex")) {
                    AppPreferences.getInstance(context).putInt("digidex_count", 0);

                }else if (type.equalsIgnoreCase("instant")) {
                    AppPreferences.getInstance(context).putInt("instant_count", 0);
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    /**
     * The order matters: the paging state is reset before the listener is attached, and the views
     * exist before loadPage, whose callbacks use progressLayout and emptyView. The layout is
     * inflated without a parent.
     */
    public View createView(Context context, Fragment fragment, String type) {

        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_social_notification, null);

        this.fragment = fragment;
        this.type = type;

        resetPaging();
        initViews(rootView);
        loadPage(0);
        updateBadge();

        return rootView;
    }

    /**
     * Must be set before connect for its result to mark this notification read.
     */
    public void setPendingNotificationId(String pendingNotificationId) {
        this.pendingNotificationId = pendingNotificationId;
    }

    /**
     * connectCallback hides this dialog on both success and failure.
     */
    public void connect(String id, String userId) {

        //Show loading
        ProgressDialogManager.getInstance().showProgressWithResource(context, R.string.message_loading);

        //Webservice
        ConnectionService.getInstance(context).updateConnection(id, userId, connectCallback);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void showEmptyView() {

        this.emptyView.setVisibility(View.VISIBLE);
    }
}
