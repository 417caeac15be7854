/*
 * Shows a user's social timeline in a RecyclerView inside a parent ProfileFragment and pages more
 * feeds in as the list is scrolled. With no "other_user_id" argument, it first fetches the
 * signed-in profile, then rebuilds the adapter with that profile and loads the first page. Feeds
 * come from SocialDataManager in pages of five, and feedsCallback appends or replaces them
 * depending on the refreshing flag. The scroll listener and feedsCallback share the loading,
 * hasMore, reachedTop and previousTotal fields to decide when the next page is requested. The
 * fragment also sends invites through FriendService and takes comment-count updates from EventBus.
 */
package com.drarovan.android.fragments.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarovan.android.R;
import com.drarovan.android.adapters.social.SocialFeedAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.invite.InviteViaEmailResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.apiresponse.social.Feed;
import com.drarovan.android.model.apiresponse.social.GetFeedsResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.FriendService;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileSocialFragment extends BaseLoadFragment{
    private View rootView;

    private MyProfileResponse myProfile;
    private SocialFeedAdapter feedAdapter;
    private String otherUserId;
    /**
     * Set by refreshFeeds and read once by displayFeeds, which clears it; while it is true the
     * next response replaces the list instead of appending to it.
     */
    private boolean refreshing;

    private RecyclerView feedRecycler;
    private LinearLayoutManager layoutManager;
    private RelativeLayout progressBar;

    /**
     * Blocks scroll-triggered loads while a request is in flight. resetState sets it to true and
     * only feedsCallback clears it, so paging cannot start before the first feed response arrives.
     */
    private boolean loading;
    /**
     * Becomes false once a page comes back with fewer than five feeds; after that the scroll
     * listener stops requesting pages.
     */
    private boolean hasMore;
    private int visibleItemCount;
    private int firstVisibleItem;
    private int itemCount;
    private boolean reachedTop;

    /**
     * The item count recorded the last time new items were seen; reachedTop stays set until the
     * count grows past this value.
     */
    private int previousTotal = 0;

    private int totalItemCount;
    private int visibleThreshold = 3; // The minimum amount of items to have below your current scroll position before loading more.
    private int pageOffset = 0;

    /**
     * Marks the next feed response as a full replacement, so the adapter contents are swapped and
     * the parent scrolls to the top.
     */
    public void refreshFeeds(int offset){
        refreshing = true;
        loadFeeds(offset);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 39 removes the adapter's selected feed only when the result code is 40; request
        // 64 asks the parent ProfileFragment to reload its data.
        switch (requestCode) {
            case 39:
                if (resultCode == 40) {
                    feedAdapter.removeSelectedFeed();
                }
                break;
            case 64:
                ((ProfileFragment)getParentFragment()).loadData();
                break;
            default:
                // do nothing for this case
        }
    }

    /////////////////////////
    //// ON SCROLL LISTENER
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Nothing is checked while a request is pending or after the last short page.
            if (!loading && hasMore) {
                visibleItemCount = feedRecycler.getChildCount();
                // Despite the names, firstVisibleItem holds the total item count from the layout
                // manager, and totalItemCount holds the last visible adapter position.
                firstVisibleItem = layoutManager.getItemCount();
                totalItemCount = layoutManager.findLastVisibleItemPosition();

                // A shrinking count (for example after a replace) lowers the recorded value, and
                // an empty list re-arms reachedTop.
                if (firstVisibleItem < previousTotal) {
                    previousTotal = firstVisibleItem;
                    if (firstVisibleItem == 0) {
                        reachedTop = true;
                    }
                }

                // Clears the guard once the list has grown. Example: after the first page,
                // previousTotal 0 and a count of 5 give reachedTop false and previousTotal 5.
                if (reachedTop) {
                    if (firstVisibleItem > previousTotal) {
                        reachedTop = false;
                        previousTotal = firstVisibleItem;
                    }
                }

                // Loads when the count is below the last visible position plus the threshold of 3.
                // Example: with 10 items, a last visible position of 7 gives 10 < 10, so nothing
                // loads; at position 8, 10 < 11 triggers a load with offset
                // feedAdapter.getItemCount()-1.
                if (!reachedTop && firstVisibleItem < (totalItemCount + visibleThreshold)) {
                    progressBar.setVisibility(View.VISIBLE);
                    loading = true;

                    // load feeds from the endpoint
                    loadFeeds(feedAdapter.getItemCount()-1);
                    // Stops a second request until the count grows past previousTotal again.
                    reachedTop = true;
                }
            }
        }
    };
    //// END ON SCROLL LISTENER

    private void resetState(){
        // Sets loading to true so the listener stays idle until the first feed response, and sets
        // reachedTop to true so growth from zero items is needed before paging.
        hasMore = true;
        loading = true;
        visibleItemCount = 0;
        firstVisibleItem = 0;
        itemCount =0;
        reachedTop =true;
        previousTotal=0;
        totalItemCount=0;
    }

    private void initViews(){
        progressBar = (RelativeLayout)rootView.findViewById(R.id.relative_layout_progress_bar);
        feedRecycler = (RecyclerView)rootView.findViewById(R.id.recyler_feed);
        feedRecycler.setNestedScrollingEnabled(false);

        setupRecycler();
    }

    @Override
    public void loadData() {

    }

    /**
     * Falls back to the signed-in user's id from AppPreferences when no other user id was passed
     * or it is empty.
     */
    private String resolveUserId(){
        if(otherUserId == null || otherUserId.isEmpty()){
            return AppPreferences.getInstance(getActivity()).getUserProfile().getUserId();
        }else{
            return otherUserId;
        }
    }

    /**
     * Called from initViews and again after the profile loads; each call creates a new adapter
     * with the current myProfile and attaches the scroll listener.
     */
    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(getActivity());
        feedRecycler.setLayoutManager(layoutManager);
        feedRecycler.setItemAnimator(new DefaultItemAnimator());

        // setup the social feed adapter
        feedAdapter = new SocialFeedAdapter(getActivity(),new ArrayList<>(), this);
        feedAdapter.setMyProfile(myProfile); //set profile data
        feedRecycler.setAdapter(feedAdapter);
        feedRecycler.addOnScrollListener(scrollListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so a repeated onCreate does not register the same subscriber twice; onDestroy
        // unregisters it.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_social,  null);
        resetState();

        // init views
        initViews();

        // check if we load other users feed
        if(getArguments() != null){
            // The own profile is loaded only when this id is missing or empty; when an id is
            // present, this method starts no load.
            otherUserId = getArguments().getString("other_user_id");
            if(otherUserId == null || otherUserId.equals("")){
                loadProfile();
            }
        }else{
            loadProfile();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadProfile(){
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        UserProfileApi.getInstance(getActivity()).getMyProfile(profileCallback);
    }

    private void displayFeeds(GetFeedsResponse feedsResponse){
        if(!refreshing){
            feedAdapter.appendFeeds(feedsResponse.getData());
        }else{
            refreshing = false;
            // Only the replace path reverses each feed's comment list in place; appended pages
            // keep the server's order.
            for(Feed feed : feedsResponse.getData())
                Collections.reverse(feed.getComments());
            feedAdapter.replaceFeeds(feedsResponse.getData());
            ((ProfileFragment)getParentFragment()).scrollToTop();
        }
    }

    public void loadFeeds(int offset){
        progressBar.setVisibility(View.VISIBLE);
        // The page size of 5 must match the size check in feedsCallback.onSuccess, which treats a
        // shorter page as the last one.
        SocialDataManager.getInstance(getActivity()).getTimelineByType("USER".toLowerCase(), resolveUserId(), offset, 5, feedsCallback);
    }

    public void sendInvite(String email, boolean viaEmail){
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(),R.string.message_loading);
        ArrayList<String> userToSend = new ArrayList<String>();
        userToSend.add(email);

        // An email invite goes through inviteViaEmail with inviteCallback, otherwise
        // sendInviteEmails with baseCallback; on success both mark a pending connection in the
        // adapter.
        if(viaEmail){
            FriendService.getInstance(getActivity()).inviteViaEmail(userToSend, inviteCallback);
        }else{
            FriendService.getInstance(getActivity()).sendInviteEmails(userToSend, baseCallback);
        }
    }

    public void refreshAdapter(){
        feedAdapter.markConnectionPending();
    }

    ///////////////////////
    /// CALLBACKS
    //////////////////////
    private ApiCallback<MyProfileResponse> profileCallback = new ApiCallback<MyProfileResponse>() {
        @Override
        public void onFailure(MyProfileResponse body) {
            // A toast is shown only when a body exists and ErrorHandler.handleNetworkError returns
            // true. The progress bar and the dialog are hidden in either case.
            if(body != null){
                if(ErrorHandler.getInstance().handleNetworkError(getActivity(), body)){
                    ToastHelper.getInstance().showToast(getActivity(), body.getErrorMsg());
                }
            }
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(MyProfileResponse body) {
            if(body != null){
                // Only when handleError accepts the body is the adapter rebuilt with the profile
                // and the first page requested at offset 0.
                if(ErrorHandler.getInstance().handleError(getActivity(), body)){
                    myProfile = body;
                    // setup the adapter
                    myProfile = body;
                    setupRecycler();
                    loadFeeds(0);
                }
            }

            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    private ApiCallback<GetFeedsResponse> feedsCallback = new ApiCallback<GetFeedsResponse>() {
        @Override
        public void onFailure(GetFeedsResponse body) {
            // loading is cleared on every failure so scrolling can retry; the progress bar is
            // hidden whether or not there was a body.
            loading = false;
            if(body != null){
                if(ErrorHandler.getInstance().handleNetworkError(getActivity(), body)){
                    ToastHelper.getInstance().showToast(getActivity(), body.getErrorMsg());
                }
            }
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(GetFeedsResponse body) {
            // Cleared before the body is checked, so any response lets scrolling trigger another
            // request.
            loading = false;
            if(body != null){
                if(ErrorHandler.getInstance().handleError(getActivity(),body))
                {
                    displayFeeds(body);
                    progressBar.setVisibility(View.GONE);

                    // A page under five items means the server has no more, so paging stops. For
                    // example, a response of 3 feeds sets hasMore to false.
                    if(body.getData().size() < 5){
                        hasMore = false;
                    }
                }
            }
        }
    };

    private ApiCallback<BaseResponse> baseCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onFailure(BaseResponse body) {
            if(body != null){
                if(ErrorHandler.getInstance().handleNetworkError(getActivity(), body)){
                    ToastHelper.getInstance().showToast(getActivity(), body.getErrorMsg());
                }
            }

            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(BaseResponse body) {
            if(body != null){
                if(ErrorHandler.getInstance().handleError(getActivity(), body)){
                    refreshAdapter();
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    private ApiCallback<InviteViaEmailResponse> inviteCallback = new ApiCallback<InviteViaEmailResponse>() {
        @Override
        public void onFailure(InviteViaEmailResponse body) {
            if(body != null){
                if(ErrorHandler.getInstance().handleNetworkError(getActivity(), body)){
                    ToastHelper.getInstance().showToast(getActivity(), body.getErrorMsg());
                }
            }
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(InviteViaEmailResponse body) {
            if(body != null){
                if(ErrorHandler.getInstance().handleError(getActivity(), body)){
                    refreshAdapter();
                }
            }

            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    ///////////////////////////
    // NOTIFICATIONS///////////
    ///////////////////////////
    @Subscribe
    public void onEvent(MessageEvent event) {
        // Only request code 29 is handled; its message is parsed as an int, and Integer.valueOf
        // throws NumberFormatException if the text is not numeric.
        switch(event.getRequestCode()) {
                case 29:
                    int commentCount = Integer.valueOf(event.getMessage());
                    // Passes the new count to the adapter, which applies it to its selected feed.
                    feedAdapter.setSelectedCommentCount(commentCount);
                break;
            default:
                // do nothing here
        }
    }
}
