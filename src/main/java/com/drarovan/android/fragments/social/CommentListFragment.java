/*
 * Shows the comment thread for one feed post, lets the user post a new comment and links to the
 * post's list of likes. onCreateView decodes the post from the "detail" JSON argument, wires up
 * the views and starts loading the comments. loadCallback builds the adapter from the response.
 * postComment sends the typed text, and on success postCallback raises the count and appends a
 * locally built copy of the comment instead of fetching the thread again. The comment count, the
 * adapter and the input field are shared across these callbacks, and the input must still hold the
 * posted text when addLocalComment reads it.
 */
package com.drarovan.android.fragments.social;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.social.CommentsAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.android.model.apiresponse.social.Comment;
import com.drarovan.android.model.apiresponse.social.Feed;
import com.drarovan.android.model.apiresponse.social.GetCommentsResponse;
import com.drarovan.android.model.apiresponse.social.NewCommentResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

import pl.droidsonroids.gif.GifImageView;

public class CommentListFragment extends BaseLoadFragment {
    private RecyclerView commentsView;
    private EditText commentInput;
    private TextView commentCountView;
    private TextView likeCountView;
    private ImageView likeIcon;
    private ImageView backButton;
    /**
     * Its selected state tracks whether the input holds non-blank text; the text watcher checks it
     * so that the GIF is only swapped when that state changes.
     */
    private GifImageView sendButton;

    private View rootView;

    private CommentsAdapter commentsAdapter;

    private String feedId;
    /**
     * Decoded from the "detail" argument; it supplies the like state and like count for the header
     * and is serialized again for LikeListFragment.
     */
    private Feed feed;

    private boolean commentAdded;

    /**
     * Set to the size of the loaded thread and raised by one for each successful post; shown in
     * the header's comment count.
     */
    private int commentCount = 0;

    private void showComments(GetCommentsResponse response){
        // The adapter exists only after the first load succeeds; a post that finishes before then
        // reloads the thread in addLocalComment.
        commentsAdapter = new CommentsAdapter(getActivity(),response.getComments(),this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Rows are laid out from the top; notifyCommentsChanged then scrolls toward the last
        // position.
        layoutManager.setStackFromEnd(false);
        commentsView.setLayoutManager(layoutManager);
        commentsView.setItemAnimator(new DefaultItemAnimator());
        commentsView.setAdapter(commentsAdapter);
        notifyCommentsChanged();
        // Replaces any count raised by a post that finished before the load did; for example, a
        // count of 1 from that early post becomes the size of the reloaded thread.
        commentCount = response.getComments().size();
        commentCountView.setText(String.valueOf(commentCount));
        // Puts the cursor in the input so the user can type a comment right away.
        commentInput.requestFocus();
    }

    private void initViews(){
        commentsView = (RecyclerView) rootView.findViewById(R.id.recycler_view_comments);
        commentInput = (EditText) rootView.findViewById(R.id.edit_text_comment);
        commentCountView = (TextView)rootView.findViewById(R.id.txt_comment);
        likeCountView = (TextView) rootView.findViewById(R.id.txt_like);
        likeIcon = (ImageView)rootView.findViewById(R.id.img_likeIcon);
        backButton = (ImageView)rootView.findViewById(R.id.iv_back);

        likeIcon.setSelected(feed.isLike());
        likeCountView.setText(String.valueOf(feed.getLikeCount()));

        sendButton = (GifImageView) rootView.findViewById(R.id.button_post);
        rootView.findViewById(R.id.button_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input made only of whitespace is rejected with a toast; the text that is posted
                // is not trimmed.
                if(!commentInput.getText().toString().trim().isEmpty())
                    postComment();
                else
                    ToastHelper.getInstance().showToast(getActivity(),"Please enter comment");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the top entry of the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Swap the send button state only when it actually changes
                if(commentInput.getText().toString().trim().isEmpty()) {
                    // The early returns mean typing "a" and then "ab" swaps to the active GIF only
                    // once; an empty or blank input shows the inactive GIF and disables the
                    // button.
                    if (!sendButton.isSelected())
                        return;
                    sendButton.setImageResource(R.drawable.ic_send_deactivate_gif);
                    sendButton.setSelected(false);
                    sendButton.setEnabled(false);
                }
                else {
                    if(sendButton.isSelected())
                        return;
                    sendButton.setImageResource(R.drawable.ic_send_activate_gif);
                    sendButton.setSelected(true);
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The like count and the like icon open LikeListFragment with the same arguments;
        // fromCommentList stops that fragment's onPause from showing the toolbar that this screen
        // keeps hidden.
        rootView.findViewById(R.id.txt_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("detail",new Gson().toJson(feed));
                bundle.putBoolean("come_from_social_feed",true);
                bundle.putBoolean("fromCommentList",true);
                LikeListFragment likeListFragment = new LikeListFragment();
                likeListFragment.setArguments(bundle);
                // Adds the fragment on top and hides this one so the thread and the input are kept
                // for Back; commitAllowingStateLoss lets the commit go through even after state
                // has been saved.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, likeListFragment)
                        .addToBackStack(null)
                        .hide(CommentListFragment.this)
                        .commitAllowingStateLoss();
            }
        });

        rootView.findViewById(R.id.img_likeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("detail",new Gson().toJson(feed));
                bundle.putBoolean("come_from_social_feed",true);
                bundle.putBoolean("fromCommentList",true);
                LikeListFragment likeListFragment = new LikeListFragment();
                likeListFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, likeListFragment)
                        .addToBackStack(null)
                        .hide(CommentListFragment.this)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Builds the just-posted comment locally from the stored profile instead of reloading the
     * thread; it reads the input before it is cleared below. If the first load has not finished
     * (no adapter yet), the thread is reloaded instead.
     */
    private void addLocalComment(){
        Comment comment = new Comment();
        comment.setComment(commentInput.getText().toString());
        // Uses the device clock at the moment the post succeeds, not a time taken from the server
        // response.
        comment.setCommentTime(Calendar.getInstance().getTimeInMillis());
        UserProfile profile = AppPreferences.getInstance(getActivity()).getUserProfile();
        // Joins the first and last names with one space; for example, first name A and last name B
        // give "A B".
        comment.setUserName(profile.getName().getFirstName() + " " + profile.getName().getLastName());
        // Fills the comment's nested user, name and image objects in place, so Comment must
        // provide them non-null.
        Comment.CommentUser user = comment.getUser();
        user.getName().setFirstName(profile.getName().getFirstName());
        user.getName().setLastName(profile.getName().getLastName());
        user.getImageUrl().setUrl(profile.getMainImageUrl().getUrl());
        comment.setUser(user);
        if(commentsAdapter != null)
            commentsAdapter.addComment(comment);
        else
            loadComments();
        // Clearing the input fires the text watcher, which switches the send button back to its
        // inactive GIF and disables it.
        commentInput.setText("");
        notifyCommentsChanged();
        commentCountView.setText(String.valueOf(commentCount));
        // Broadcasts the new comment as JSON, together with the feed id and code 98, on the
        // default EventBus.
        EventBus.getDefault().post(new MessageEvent(98,feedId,new Gson().toJson(comment)));
    }

    private void notifyCommentsChanged(){
        // Uses the item count as the target, for example 10 for ten comments, to aim at the end of
        // the list; it does nothing before the first load has created the adapter.
        if(commentsAdapter != null)
            commentsView.scrollToPosition(commentsAdapter.getItemCount());
    }

    private void loadComments(){
        // The progress dialog is hidden in every branch of both callbacks.
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(),R.string.message_loading);
        SocialDataManager.getInstance(getActivity()).getComments(feedId,loadCallback);
    }

    private void postComment(){
        // The text is read here for the request and read again in addLocalComment once the post
        // succeeds.
        KeyboardUtils.hideKeyboard(getActivity(),commentInput);
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(),R.string.message_loading);
        SocialDataManager.getInstance(getActivity()).postComment(feedId,commentInput.getText().toString(),postCallback);
    }

    private ApiCallback<GetCommentsResponse> loadCallback = new ApiCallback<GetCommentsResponse>() {
        @Override
        public void onSuccess(GetCommentsResponse response) {
            // Comments are shown only when the response is non-null and handleError returns true;
            // the progress dialog is hidden either way.
            if(response != null && ErrorHandler.getInstance().handleError(getActivity(),response)){
                showComments(response);
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(GetCommentsResponse response) {
            if(response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(),response)){
                ToastHelper.getInstance().showToast(getActivity(),response.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    private ApiCallback<NewCommentResponse> postCallback = new ApiCallback<NewCommentResponse>() {
        @Override
        public void onSuccess(NewCommentResponse response) {
            if(response != null && ErrorHandler.getInstance().handleError(getActivity(),response)){
                // Raised before addLocalComment writes the count to the header, so 4 comments
                // become 5 on screen.
                commentCount++;
                addLocalComment();
                commentAdded =true;
            }
            ProgressDialogManager.getInstance().hideProgress();

        }

        @Override
        public void onFailure(NewCommentResponse response) {
            if(response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(),response)){
                ToastHelper.getInstance().showToast(getActivity(),response.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();

        }
    };

    /**
     * Hides the activity toolbar because this layout has its own back button and header.
     */
    @Override
    public void loadData() {
        NavigationDrawerActivity actionBar = (NavigationDrawerActivity) getActivity();
        if(null != actionBar)
            actionBar.hideToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_social_comment_list, null);
        // Requires an arguments bundle holding a "detail" JSON string for a Feed; the id read from
        // it is used for both loading and posting.
        feed = new Gson().fromJson(getArguments().getString("detail"), Feed.class);
        feedId = feed.getId();
        commentCount = 0;
        initViews();
        // Starts only after initViews, because loadCallback writes into the views found there.
        loadComments();
        return rootView;
    }

    @Override
    public void onDestroy() {
        NavigationDrawerActivity actionBar = (NavigationDrawerActivity) getActivity();
        // Shows the toolbar that loadData hid, unless the screen was opened with from_brand_detail
        // set.
        if(null != actionBar && !getArguments().getBoolean("from_brand_detail",false))
        actionBar.showToolbar();
        super.onDestroy();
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
}
