/*
 * Shows a preview of a feed item passed in as JSON, lets the user add a message and choose target
 * groups, and then shares the feed. onCreate parses the feed, then builds the toolbar, views and
 * post button in that order, and finally loads the group list asynchronously. A privacy panel with
 * the group list swaps places with the post area, and both back paths close that panel before
 * leaving the screen. Tapping post starts the share on a background thread and closes the activity
 * at once. The share result arrives later in shareCallback, which posts a MessageEvent on success.
 */
package com.drarovan.android.activities.social;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.adapters.GroupListAdapter2;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.instant.GetGroupResponse;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.model.apiresponse.social.Feed;
import com.drarovan.android.model.apiresponse.social.ShareFeedResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.YoutubeUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareFeedActivity extends BaseActivity
{
    private TextView postButton;
    private EditText feedEditText;
    /**
     * Parsed from the "detail" extra in onCreate. It is null when that extra is absent, and
     * initViews then skips the whole preview.
     */
    Feed feed;
    private Toolbar toolbar;
    /**
     * Stays null until loadGroups succeeds, so every reader checks for null before using it.
     */
    private GroupListAdapter2 groupAdapter;
    private TextView privacyText, privacyTextSecond;
    private RecyclerView groupRecycler;
    private LinearLayout privacyLayout;

    /**
     * Set to this activity in onCreate and passed to the image loader and toast calls.
     */
    private Context context;
    private View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to postButton, so this check passes for every click it
            // receives.
            if (v == postButton)
            {
                KeyboardUtils.hideKeyboard(ShareFeedActivity.this);
                ToastHelper.getInstance().showToast(ShareFeedActivity.this, R.string.message_social_shared_feed_on_fb);
                // The share call runs on a new thread, and the text and selected group ids are
                // read inside that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        applyStatusBarForActivity(feed.getId());
                    }
                }).start();
                // Finishes without waiting for the server, so the result is handled only by
                // shareCallback and the EventBus event it posts.
                finish();
            }

        }
    };
    /**
     * Receives the result of shareFeed. A MessageEvent with code 77 is posted only when the
     * response is non-null and handleError returns true for it.
     */
    private ApiCallback<ShareFeedResponse> shareCallback = new ApiCallback<ShareFeedResponse>() {
        @Override
        public void onSuccess(ShareFeedResponse response) {
            if(response != null){
                if(ErrorHandler.getInstance().handleError(ShareFeedActivity.this, response)){
                    EventBus.getDefault().post(new MessageEvent(77, ""));
                }
            }
        }

        @Override
        public void onFailure(ShareFeedResponse errorResponse) {
            if(errorResponse != null){
                ErrorHandler.getInstance().handleNetworkError(ShareFeedActivity.this, errorResponse);
            }
        }
    };
    /**
     * Hides the progress dialog in both outcomes, even when the response is null. On success it
     * shows a toast and posts a MessageEvent with code 37. On failure it shows the server error
     * message only when handleNetworkError returns true.
     */
    private ApiCallback<BaseResponse> postCallback = new ApiCallback<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse response) {
            BaseResponse baseResponse = response;
            if (baseResponse != null) {
                if (ErrorHandler.getInstance().handleError(ShareFeedActivity.this, baseResponse)) {
                    ToastHelper.getInstance().showToast(context, R.string.msg_post_success);
                    EventBus.getDefault().post(new MessageEvent(37, ""));
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(BaseResponse errorResponse) {
            BaseResponse baseResponse = errorResponse;
            if (baseResponse != null) {
                if (ErrorHandler.getInstance().handleNetworkError(ShareFeedActivity.this, baseResponse)) {
                    ToastHelper.getInstance().showToast(ShareFeedActivity.this, baseResponse.getErrorMsg());
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Sends the feed id, the typed text and the selected group ids to SocialDataManager.shareFeed.
     * If groups have not loaded yet, an empty id list is sent.
     */
    private void applyStatusBarForActivity(String postId){
        List<String> groupIds = new ArrayList<>();
        if( groupAdapter != null){
            groupIds = groupAdapter.getSelectedIds();
        }
        SocialDataManager.getInstance(this).shareFeed(postId, feedEditText.getText().toString(), groupIds, shareCallback);
    }

    private void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitleToolBar = (TextView) toolbar.findViewById(R.id.tvTitleToolBar);
        ImageView ivLeftButton = (ImageView) toolbar.findViewById(R.id.ivNavigation);
        tvTitleToolBar.setText("Share Post");
        toolbar.setContentInsetStartWithNavigation(0);
        tvTitleToolBar.setTextColor(ContextCompat.getColor(this, R.color.social_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        ivLeftButton.setImageResource(R.drawable.ic_left);

        // The toolbar back icon runs the same logic as the system back button, so it first closes
        // an open privacy panel.
        ivLeftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hidePrivacyPanel();
            }
        });
    }

    /**
     * Also serves as the back handler. If the privacy panel is open, it closes the panel, shows
     * the post area again and copies the selected group names into both privacy labels. Otherwise
     * it leaves the screen.
     */
    private void hidePrivacyPanel(){
        KeyboardUtils.hideKeyboard(ShareFeedActivity.this);
        if(privacyLayout.getVisibility() == View.VISIBLE){
            privacyLayout.setVisibility(View.GONE);
            findViewById(R.id.ll_post).setVisibility(View.VISIBLE);
            if( groupAdapter != null){
                String privacyString = groupAdapter.getSelectedNames();
                // An empty string means no group is selected, so both labels show "All".
                if(privacyString.equals("")){
                    privacyString = "All";
                }
                privacyText.setText(privacyString);
                privacyTextSecond.setText(privacyString);
            }
        }else{
            // Calls super rather than this class's onBackPressed, which would call back into this
            // method without end.
            super.onBackPressed();
        }
    }
    private void initViews(){
        feedEditText = (EditText) findViewById(R.id.edt_feed);
        postButton = (TextView) findViewById(R.id.btn_post);
        privacyText = (TextView) findViewById(R.id.tv_privacy);
        privacyTextSecond = (TextView) findViewById(R.id.tv_privacy1);
        privacyLayout = (LinearLayout) findViewById(R.id.ll_privacy);
        groupRecycler = (RecyclerView) findViewById(R.id.recycler_group);
        groupRecycler.setLayoutManager(new LinearLayoutManager(this));
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the panel hides ll_post, so only one of the two areas is visible at a
                // time.
                privacyLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_post).setVisibility(View.GONE);
            }
        });
        privacyTextSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePrivacyPanel();
            }
        });

        if (feed != null)
        {
            ImageView feedUserAvatarImageView = (ImageView) findViewById(R.id.image1);
            ImageView feedUserAvatarImageViewT = (ImageView) findViewById(R.id.image2);
            ImageView feedPlayImageView = (ImageView) findViewById(R.id.image_view_play);
            TextView feedBrandDescriptionTextView = (TextView) findViewById(R.id.text_view_content);
            TextView productCaptionTextView = (TextView) findViewById(R.id.text_view_content_time);
            TextView feedDescriptionTextView = (TextView) findViewById(R.id.tv_social_detail);
            RelativeLayout detailImageRelativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_images_feed);
            RelativeLayout brandBoxRelativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_content);
            RelativeLayout llImage1 = (RelativeLayout) findViewById(R.id.rl_image1);
            RelativeLayout llImage2 = (RelativeLayout) findViewById(R.id.rl_image2);
            View deviderView = findViewById(R.id.view_image_divide);
            TextView tvCountImages = (TextView) findViewById(R.id.tvCountImages);
            // The feed type decides both whether the description is shown and whether the brand
            // box is filled.
            boolean isUserFeed = feed.getFeedType().equals("USER");

            if (isUserFeed)
            {
                if (feed.getContent().length() > 0)
                {
                    feedDescriptionTextView.setVisibility(View.VISIBLE);
                    feedDescriptionTextView.setText(feed.getContent().trim());
                }
                else
                {
                    feedDescriptionTextView.setVisibility(View.GONE);
                }
            }
            else
            {
                // For non-user feeds this hide can be overridden: the check below sets visibility
                // again either way.
                if (feed.getBrands() != null && !feed.getBrands().getBrandImgUrl().isEmpty())
                {
                    feedDescriptionTextView.setVisibility(View.GONE);
                }
                // The description is shown for a non-user feed only when the first image has an
                // empty URL and the content is non-empty. Every other case, including a feed with
                // no images, hides it.
                if (feed.getImages() != null && feed.getImages().size() > 0 && feed.getImages().get(0).getUrl().length() < 1 && feed.getContent().length() > 0)
                {
                    feedDescriptionTextView.setVisibility(View.VISIBLE);
                    feedDescriptionTextView.setText(feed.getContent().trim());
                }
                else
                {
                    feedDescriptionTextView.setVisibility(View.GONE);
                }
            }

            // Images take priority over videos. One image with a non-empty URL fills a single
            // slot, one image with an empty URL hides the image block, and two or more images fill
            // two slots. Videos are shown only when the image list is null or empty.
            ArrayList<Feed.Image> imageList = feed.getImages();
            if (imageList != null && imageList.size() > 0)
            {
                if (imageList.size() == 1)
                {
                    deviderView.setVisibility(View.GONE);
                    // The check uses getUrl, but the image that is loaded comes from getSecureUrl.
                    if (!imageList.get(0).getUrl().equals(""))
                    {
                        feedPlayImageView.setVisibility(View.GONE);
                        detailImageRelativeLayout.setVisibility(View.VISIBLE);
                        llImage1.setVisibility(View.VISIBLE);
                        llImage2.setVisibility(View.GONE);
                        tvCountImages.setVisibility(View.GONE);
                        String imageUrl = imageList.get(0).getSecureUrl();
                        ImageLoader.getInstance().loadUrlWithSize(context, imageUrl, R.drawable.transparent, R.drawable.transparent, feedUserAvatarImageView);
                    }
                    else
                    {
                        feedPlayImageView.setVisibility(View.GONE);
                        detailImageRelativeLayout.setVisibility(View.GONE);
                    }
                }
                else if (imageList.size() > 1)
                {
                    feedPlayImageView.setVisibility(View.GONE);
                    detailImageRelativeLayout.setVisibility(View.VISIBLE);
                    if (imageList.size() > 1)
                    {
                        deviderView.setVisibility(View.VISIBLE);
                        llImage1.setVisibility(View.VISIBLE);
                        llImage2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadUrlWithSize(context, imageList.get(0).getSecureUrl(), R.drawable.transparent, R.drawable.transparent, feedUserAvatarImageView);
                        ImageLoader.getInstance().loadUrlWithSize(context, imageList.get(1).getSecureUrl(), R.drawable.transparent, R.drawable.transparent, feedUserAvatarImageViewT);

                        // shows how many images beyond the first two are hidden
                        if (imageList.size() > 2)
                        {
                            tvCountImages.setVisibility(View.VISIBLE);
                            // For example, 5 images show the first two and the label "+ 3 ".
                            tvCountImages.setText("+ " + String.valueOf(imageList.size() - 2) + " ");
                        }
                        else
                        {
                            tvCountImages.setVisibility(View.GONE);
                        }
                    }

                    else
                    {
                        String imageUrl = imageList.get(0).getSecureUrl();
                        ImageLoader.getInstance().loadUrlWithSize(context, imageUrl, R.drawable.transparent, R.drawable.transparent, feedUserAvatarImageView);
                        tvCountImages.setVisibility(View.GONE);
                        llImage1.setVisibility(View.VISIBLE);
                        llImage2.setVisibility(View.GONE);
                        deviderView.setVisibility(View.GONE);
                    }
                }
            }
            else if (feed.getVideos() != null && feed.getVideos().size() > 0)
            {
                // The cast applies to density before the multiply. With density 2.75 this gives 2
                // * 200 = 400 px.
                detailImageRelativeLayout.getLayoutParams().height = (int) context.getResources().getDisplayMetrics().density * 200;
                detailImageRelativeLayout.setVisibility(View.VISIBLE);
                deviderView.setVisibility(View.GONE);
                llImage1.setVisibility(View.VISIBLE);
                feedUserAvatarImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                llImage2.setVisibility(View.GONE);
                tvCountImages.setVisibility(View.GONE);

                feedPlayImageView.setVisibility(View.VISIBLE);
                // Matching "youtu" covers both youtube.com and youtu.be links. A thumbnail is
                // loaded only when a non-empty video id can be extracted.
                if (feed.getVideos().get(0).contains("youtu"))
                {
                    String videoId = YoutubeUtils.getInstance().extractVideoId(feed.getVideos().get(0));
                    if (!videoId.equals(""))
                    {
                        String url = YoutubeUtils.getInstance().getMqThumbnailUrl(videoId);
                        ImageLoader.getInstance().loadUrlWithPlaceholder(context, url, R.drawable.transparent, R.drawable.transparent, feedUserAvatarImageView);
                    }
                }
                else if (feed.getVideos().get(0).contains("vimeo"))
                {

                }
                else
                {
                    // Video URLs that are neither YouTube nor Vimeo get a transparent image under
                    // the play icon.
                    ImageLoader.getInstance().loadResourceSimple(context, R.drawable.transparent, feedUserAvatarImageView);
                }
            }
            else
            {
                feedPlayImageView.setVisibility(View.GONE);
                detailImageRelativeLayout.setVisibility(View.GONE);
            }

            if (feed.getFeedType().equals("BRAND"))
            {
                brandBoxRelativeLayout.setVisibility(View.VISIBLE);
                // Collapses each run of two or more whitespace characters into one space before
                // trimming. For example, "a   b " becomes "a b".
                feedBrandDescriptionTextView.setText(feed.getContent().replaceAll("\\s{2,}", " ").trim());
                productCaptionTextView.setText(feed.getBrands().getBrandName().trim());
            }else{
                brandBoxRelativeLayout.setVisibility(View.GONE);
            }

        }
    }
    private void setupPostClick(){
        postButton.setOnClickListener(postClickListener);
    }
    @Override
    public void onBackPressed() {
        // Routed through hidePrivacyPanel so that back first closes an open panel instead of
        // leaving the screen.
        hidePrivacyPanel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_feed);
        context = ShareFeedActivity.this;

        // get feed from intent
        String str = getIntent().getStringExtra("detail");
        // Gson returns null for a null string, so a missing extra leaves feed null.
        feed = new Gson().fromJson(str, Feed.class);

        initToolbar();
        // initViews must run before setupPostClick because it assigns postButton, and before
        // loadGroups because it sets up groupRecycler.
        initViews();
        setupPostClick();
        loadGroups();
    }
    private void loadGroups(){
        ChatService.getInstance(this).searchGroups(new ApiCallback<GetGroupResponse>() {
            @Override
            public void onSuccess(GetGroupResponse response) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(ShareFeedActivity.this, response))
                    {
                        List<Group> groups = new ArrayList<Group>();
                        // A synthetic "All" entry with an empty id is placed first, followed by
                        // the groups returned by the server.
                        Group allGroup = new Group("All", "");
                        groups.add(allGroup);
                        List<Group> resGroups = response.getGroups();
                        groups.addAll(resGroups);
                        groupAdapter = new GroupListAdapter2(ShareFeedActivity.this, groups);
                        groupRecycler.setAdapter(groupAdapter);
                    }
                }
            }

            @Override
            public void onFailure(GetGroupResponse response) {

            }
        });
    }
}
