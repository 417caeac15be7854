/*
 * Shows who liked a feed post and opens the profile of a tapped user. onCreateView decodes the
 * post from the "detail" JSON argument and fills the header counts, onActivityCreated starts the
 * likes request, and likesCallback stores the response and builds the list adapter from it. The
 * click listener reads users back from that stored response by position. The toolbar is hidden in
 * loadData and shown again in onPause, unless the screen was opened from the comment list or with
 * from_brand_detail set.
 */
package com.drarovan.android.fragments.social;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.social.LikesListAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.model.apiresponse.social.Feed;
import com.drarovan.android.model.apiresponse.social.GetLikesListResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class LikeListFragment extends BaseLoadFragment {
    private RecyclerView likeListView;

    private TextView commentCountView;
    private TextView likeCountView;
    private ImageView likeIcon;
    private ImageView commentIcon;
    private ImageView backButton;

    /**
     * Kept after a successful load so a tapped row position can be mapped back to a like.
     */
    private GetLikesListResponse likesResponse;

    private String feedId;
    private Feed feed;

    /**
     * When true, onPause leaves the toolbar hidden, because the comment list this screen was
     * opened from keeps it hidden too.
     */
    private boolean fromCommentList = false;

    private void setupViews(View rootView){
        commentCountView = (TextView) rootView.findViewById(R.id.txt_comment);
        likeCountView = (TextView) rootView.findViewById(R.id.txt_like);
        likeIcon = (ImageView) rootView.findViewById(R.id.img_likeIcon);
        commentIcon = (ImageView) rootView.findViewById(R.id.img_comment);
        backButton = (ImageView)rootView.findViewById(R.id.iv_back);

        likeListView = (RecyclerView) rootView.findViewById(R.id.recycler_view_like_list);
        commentCountView.setText(String.valueOf(feed.getCommentCount()));
        likeCountView.setText(String.valueOf(feed.getLikeCount()));
        likeIcon.setSelected(feed.isLike());
        // The comment icon is selected when the post has at least one comment; 0 leaves it plain
        // and 3 selects it.
        commentIcon.setSelected(feed.getCommentCount() > 0);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private ItemClickSupport.OnItemClickListener likeItemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, int position, View v) {
            // Positions line up because showLikes builds the adapter from this same list of likes.
            GetLikesListResponse.Data.Like like = likesResponse.getData().getLikes().get(position);
            openProfile(like.get_id());
        }
    };

    /**
     * Always passes the user id as other_user_id, without comparing it with the signed-in user's
     * id.
     */
    private void openProfile(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("other_user_id", userId);
        bundle.putBoolean("come_from_social",true);
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(bundle);
        // Adds the profile on top and hides this list, so Back shows the list again without
        // reloading it.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, profileFragment)
                .addToBackStack(null)
                .hide(this)
                .commitAllowingStateLoss();
    }

    private void showLikes(ArrayList<GetLikesListResponse.Data.Like> likes){
        LikesListAdapter likesAdapter = new LikesListAdapter(getActivity(),likes);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setStackFromEnd(false);
        likeListView.setLayoutManager(layoutManager);
        likeListView.setItemAnimator(new DefaultItemAnimator());
        likeListView.setAdapter(likesAdapter);
        // The click listener is bound only after data has arrived, so a tap cannot read
        // likesResponse before it has been assigned.
        ItemClickSupport.of(likeListView).setOnItemClickListener(likeItemClickListener);
    }

    private void loadLikes(){
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(),R.string.message_loading);
        SocialDataManager.getInstance(getActivity()).getFeedLikes(feedId,likesCallback);
    }

    private ApiCallback<GetLikesListResponse> likesCallback = new ApiCallback<GetLikesListResponse>() {
        @Override
        public void onSuccess(GetLikesListResponse response) {
            // The response is kept and shown only when it is non-null and handleError returns
            // true; the progress dialog is hidden either way.
            if(response != null && ErrorHandler.getInstance().handleError(getActivity(),response)){
                likesResponse = response;
                showLikes(likesResponse.getData().getLikes());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(GetLikesListResponse response) {
            if(response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(),response)){
                ToastHelper.getInstance().showToast(getActivity(),response.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    @Override
    public void loadData() {
        NavigationDrawerActivity actionBar = (NavigationDrawerActivity) getActivity();
        if(null != actionBar)
        actionBar.hideToolbar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has set feedId and found the list view that the
        // callback fills.
        loadLikes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_like_list, null);
        // Defaults to an empty id when no arguments are passed.
        feedId = "";
        if(getArguments() != null) {
            feed = new Gson().fromJson(getArguments().getString("detail"), Feed.class);
            feedId = feed.getId();
            fromCommentList = getArguments().getBoolean("fromCommentList");
        }
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if(!getArguments().getBoolean("from_brand_detail",false))
        {
            // Posts code 79 with an empty payload when the view is torn down, except when
            // from_brand_detail is set.
            EventBus.getDefault().post(new MessageEvent(79,""));
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        NavigationDrawerActivity actionBar = (NavigationDrawerActivity) getActivity();
        // Shows the toolbar again when leaving, except when it was opened from the comment list or
        // with from_brand_detail set.
        if(null != actionBar && !fromCommentList && !getArguments().getBoolean("from_brand_detail",false))
            actionBar.showToolbar();
    }
}
