/*
 * Binds social posts into RecyclerView rows: author or brand, text with #tag and @user links, a
 * one-to-three tile image grid or a video thumbnail, link previews, shared-post content, counts,
 * up to five inline comments and a comment box; a second holder draws a profile header from
 * myProfile. Listener objects shared by all holders find their row through view tags written by
 * setPositionTags. Server actions first store their row in selectedPosition, commentPosition or
 * clickedPosition, and the matching callback reads that field, updates the in-memory Feed and
 * notifies, or asks the host to reload. The host fragment's type picks navigation, menu choices
 * and events.
 */
package com.drarovan.android.adapters.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.drarovan.android.R;
import com.drarovan.android.activities.settings.WebViewActivity;
import com.drarovan.android.activities.social.ReportPostActivity;
import com.drarovan.android.activities.social.ShareFeedActivity;
import com.drarovan.android.activities.social.VimeoPlayerActivity;
import com.drarovan.android.activities.social.YouTubePlayerActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.brands.BrandDetailFragment;
import com.drarovan.android.fragments.cloud.ImagePagerDialogFragment;
import com.drarovan.android.fragments.instant.InstantOptionsDialog;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.fragments.location.ProfileSocialFragment;
import com.drarovan.android.fragments.social.AllFeedFragment;
import com.drarovan.android.fragments.social.BrandFeedFragment;
import com.drarovan.android.fragments.social.BrandFeedFragment2;
import com.drarovan.android.fragments.social.CommentListFragment;
import com.drarovan.android.fragments.social.ConnectionFeedFragment;
import com.drarovan.android.fragments.social.LikeListFragment;
import com.drarovan.android.fragments.social.ShareDialogFragment;
import com.drarovan.android.fragments.social.SocialTagFeedFragment;
import com.drarovan.android.model.apiresponse.digidex.DeleteConnectionWithIdResponse;
import com.drarovan.android.model.apiresponse.explore.FollowResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.android.model.apiresponse.social.Comment;
import com.drarovan.android.model.apiresponse.social.DeleteFeedResponse;
import com.drarovan.android.model.apiresponse.social.Feed;
import com.drarovan.android.model.apiresponse.social.GetCommentsResponse;
import com.drarovan.android.model.apiresponse.social.LikeFeedResponse;
import com.drarovan.android.model.apiresponse.social.NewCommentResponse;
import com.drarovan.android.model.apiresponse.social.RecentLike;
import com.drarovan.android.model.apiresponse.social.ShareFacebookResponse;
import com.drarovan.android.model.apiresponse.social.SharedFeed;
import com.drarovan.android.model.apiresponse.social.TaggedUsers;
import com.drarovan.android.model.apiresponse.social.VimeoResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.callback.ValueCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.api.service.ExploreService;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.api.service.VimeoClient;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.DateUtils2;
import com.drarovan.android.utilities.FacebookHelper;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.VimeoHelper;
import com.drarovan.android.utilities.YoutubeUtils;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class SocialFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View-type codes matched in onCreateViewHolder: the header value inflates profile_header into
     * a ProfileHeaderHolder, and any other value falls to the default branch, which inflates the
     * feed row.
     */
    private final int viewTypeHeader = 1;
    private final int viewTypeFeed = 0;
    /**
     * Used for inflation, image loading, preferences and toasts; navigation and dialogs go through
     * the host fragment instead, so the fragment's activity has to be attached when those run.
     */
    private Context context;
    private Fragment fragment;
    /**
     * The adapter's own list. Adapter positions index it directly because toFeedIndex returns its
     * argument unchanged, so every stored position below is also a list index.
     */
    private ArrayList<Feed> feeds;
    /**
     * Set through setMyProfile. The header bind is skipped while it is null, but showOptionsMenu
     * on a ProfileSocialFragment host and markConnectionPending call myProfile.getData() directly,
     * so it has to be set before those run.
     */
    private MyProfileResponse myProfile;
    /**
     * Row indexes remembered across asynchronous requests. selectedPosition serves like, follow,
     * unfollow, unfriend, delete, report and the comment and like screens; commentPosition serves
     * posting and loading comments; clickedPosition serves sharing. Each holds one index, so a
     * callback acts on whichever row was stored last.
     */
    private int selectedPosition, commentPosition, clickedPosition;
    /**
     * Holder whose comment box sent the last comment; newCommentCallback reads the typed text from
     * it and clears the box after the server accepts the post.
     */
    private FeedViewHolder pendingHolder;
    /**
     * One flag per adapter position telling whether that row lists every comment instead of the
     * last five. It is sized in the constructor, copied larger in appendFeeds, reset to all false
     * in replaceFeeds and set by toggleComments and commentsCallback.
     */
    private boolean[] commentsExpanded;

    /**
     * Copies the list into a new ArrayList, so later adds and removes here do not change the
     * caller's list, although the Feed objects themselves are shared with the caller.
     */
    public SocialFeedAdapter(Context context, ArrayList<Feed> feeds, Fragment fragment) {
        this.feeds = new ArrayList<>(feeds);
        // Every row starts collapsed; the array length equals the feed count at this point, and
        // appendFeeds grows it when rows are added.
        commentsExpanded = new boolean[feeds.size()];
        // Reverses every feed's comments and stores them back. For comments received as c1..c7 the
        // list becomes c7..c1, and the collapsed view later shows its last five, c5..c1. A feed
        // whose comment list is null makes Collections.reverse throw here.
        for(int k=0;k<this.feeds.size();++k) {
            ArrayList<Comment> comments = this.feeds.get(k).getComments();
            Collections.reverse(comments);
            this.feeds.get(k).setComments(comments);
        }
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
            // Every position reports the feed view type, so each row is created from
            // list_item_social_feed through the default branch below.
            return viewTypeFeed;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        FeedViewHolder feedViewHolder;
        ProfileHeaderHolder profileHeaderHolder;
        switch (viewType) {
            case viewTypeHeader: {
                itemView = LayoutInflater.from(context).inflate(R.layout.profile_header, parent, false);
                profileHeaderHolder = new ProfileHeaderHolder(itemView);
                return profileHeaderHolder;
            }
            default: {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_social_feed, parent, false);
                feedViewHolder = new FeedViewHolder(itemView);
                return feedViewHolder;
            }
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Feed rows are bound only when the list has data; a ProfileHeaderHolder is bound only
        // after setMyProfile has supplied a profile.
        if (holder instanceof FeedViewHolder && !feeds.isEmpty()) {
            final FeedViewHolder feedHolder = (FeedViewHolder) holder;

            // Only position 0 receives the extra top inset computed by AppUtils.dpToPx(context,
            // 11).
            if(position == 0)
                feedHolder.itemView.setPadding(0, AppUtils.dpToPx(context, 11),0,0);

            // Identity mapping, so feedPosition equals position; several listeners below index
            // feeds with position directly and rely on this.
            final int feedPosition = toFeedIndex(position);

            // Writes this holder's adapter position into the tags of the like, comment, share,
            // like-count, options and follow views; the listener objects shared by all holders
            // parse those tags to find the row when tapped.
            feedHolder.setPositionTags();

            final Feed feed = feeds.get(feedPosition);

            // Only the exact type USER takes the person branch; every other type, BRAND included,
            // takes the brand branch, which expects feed.getBrands() to be present.
            if(feed.getFeedType().equals("USER")) {
                // Shows first and last name joined by one space; the initials are set now and
                // hidden again below if a photo URL exists.
                feedHolder.nameText.setText(feed.getUserProfile().getName().getFirstName() + " " + feed.getUserProfile().getName().getLastName());
                String initials = AppUtils.getInitials(feed.getUserProfile().getName());
                feedHolder.initialsText.setText(initials);

                // Loads the blue background first; the check below then either replaces it with
                // the photo or loads the same background again behind the initials.
                ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, feedHolder.profileImage);

                //for changing share icon if post is from the current user
                String currentUser = AppPreferences.getInstance(context).getString("user_id");
                // Compares the author id with the user_id preference; shareListener makes the same
                // comparison and opens no share dialog for the user's own post, so the greyed icon
                // matches what a tap does.
                if(feed.getUserProfile().getId().equals(currentUser)) {
                    feedHolder.shareButton.setImageResource(R.drawable.share_icon_disabled);
                    feedHolder.shareText.setTextColor(Color.parseColor("#cccccc"));
                } else {
                    feedHolder.shareButton.setImageResource(R.drawable.ic_share);
                    feedHolder.shareText.setTextColor(Color.parseColor("#929292"));
                }

                // A photo URL loads in the small size from ImageOptions and hides the initials; a
                // missing URL object or an empty URL shows the initials over the blue background.
                if(feed.getUserProfile() != null && feed.getUserProfile().getMainImageUrl() != null && !feed.getUserProfile().getMainImageUrl().getUrl().isEmpty()) {
                    ImageLoader.getInstance().loadUrlWithInsert(context, feed.getUserProfile().getMainImageUrl().getUrl(), R.drawable.no_my_photo, R.drawable.no_my_photo, feedHolder.profileImage, ImageOptions.getInstance(context).getSmallUrl());
                    feedHolder.initialsText.setVisibility(View.GONE);
                } else{
                    feedHolder.initialsText.setVisibility(View.VISIBLE);
                    feedHolder.initialsText.setText(initials);
                    ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, feedHolder.profileImage);
                }

                // Empty content hides detailText. Otherwise the trimmed text is shown, hashtag
                // links are built on it, and applyTaggedUsers may then replace the text with the
                // content whose user ids are swapped for names.
                if(feed.getContent().length() > 0) {
                    feedHolder.detailText.setVisibility(View.VISIBLE);
                    feedHolder.detailText.setText(feed.getContent().trim());
                    applyFeedTags(feedHolder.detailText, feed);
                    applyTaggedUsers(feedHolder.detailText, feed);
                } else
                    feedHolder.detailText.setVisibility(View.GONE);

                // Avatar and name both open the author's profile; the feed object is captured at
                // bind time, so the tap uses this row's data.
                feedHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(feed.getUserProfile().getId());
                    }
                });

                feedHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(feed.getUserProfile().getId());
                    }
                });
            } else {
                feedHolder.setPositionTags();
                feedHolder.nameText.setText(feed.getBrands().getBrandName());
                // A non-empty brand image URL loads the small brand logo and hides detailText; an
                // empty URL loads the no_my_photo drawable and leaves detailText to the check
                // below.
                if(!feed.getBrands().getBrandImgUrl().isEmpty()) {
                    ImageLoader.getInstance().loadUrlWithInsert(feedHolder.profileImage.getContext(), feed.getBrands().getBrandImgUrl(), R.drawable.no_my_photo, R.drawable.no_my_photo, feedHolder.profileImage, ImageOptions.getInstance(context).getSmallUrl());
                    feedHolder.detailText.setVisibility(View.GONE);
                }
                else
                    ImageLoader.getInstance().loadResourceWithSize(feedHolder.profileImage.getContext(), R.drawable.no_my_photo, R.drawable.no_my_photo, R.drawable.no_my_photo, feedHolder.profileImage);

                // Brand text appears in detailText only when the first image has an empty URL and
                // content exists. Example: one image entry with URL "" and content "Hi" shows
                // "Hi"; a null or empty image list, or a real first URL, hides it.
                if(feed.getImages() != null && feed.getImages().size() > 0 && feed.getImages().get(0).getUrl().length() < 1 && feed.getContent().length() > 0) {
                    feedHolder.detailText.setVisibility(View.VISIBLE);
                    feedHolder.detailText.setText(feed.getContent().trim());
                    applyFeedTags(feedHolder.detailText, feed);
                    applyTaggedUsers(feedHolder.detailText, feed);
                } else
                    feedHolder.detailText.setVisibility(View.GONE);

                feedHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips navigation when the host already is a brand detail screen. The
                        // brand id is read from feeds.get(position) at tap time, using the
                        // position captured in this bind.
                        if(!(fragment instanceof BrandDetailFragment)) {
                            Bundle brandBundle = new Bundle();
                            brandBundle.putString(BrandDetailFragment.BRAND_ID_KEY, feeds.get(position).getBrands().getBrandId());

                            BrandDetailFragment brandDetailFragment = new BrandDetailFragment();
                            brandDetailFragment.setArguments(brandBundle);
                            // Adds the brand screen over the host, hides the host and pushes the
                            // change on the back stack so Back returns to this list;
                            // commitAllowingStateLoss lets the commit run even after the activity
                            // state was saved, in which case the change is not kept in that saved
                            // state.
                            fragment.getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.fragment_container,brandDetailFragment)
                                    .addToBackStack(null)
                                    .hide(fragment)
                                    .commitAllowingStateLoss();
                        }
                    }
                });

                feedHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!(fragment instanceof BrandDetailFragment)) {
                            Bundle brandBundle = new Bundle();
                            brandBundle.putString(BrandDetailFragment.BRAND_ID_KEY, feeds.get(position).getBrands().getBrandId());

                            BrandDetailFragment brandDetailFragment = new BrandDetailFragment();
                            brandDetailFragment.setArguments(brandBundle);
                            fragment.getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.fragment_container,brandDetailFragment)
                                    .addToBackStack(null)
                                    .hide(fragment)
                                    .commitAllowingStateLoss();
                        }
                    }
                });

                // Brand rows always get the normal share icon and colour, because a reused holder
                // may still carry the greyed look of the user's own post.
                feedHolder.shareButton.setImageResource(R.drawable.ic_share);
                feedHolder.shareText.setTextColor(Color.parseColor("#929292"));
            }

            // The relative time is recomputed on each bind; the shared-post branch below may
            // append a "Shared via" suffix to it.
            feedHolder.timeText.setText(DateUtils2.getRelativeTime(context, feed.getCreated()));
            // Resets state that later branches set only in some cases: the shared-brand branch
            // adds a time click listener, the video branch tags contentLayout, and the shared
            // branch can hide contentText. Without the reset a reused holder would carry them into
            // this row.
            feedHolder.timeText.setOnClickListener(null);
            feedHolder.contentLayout.setTag(null);
            feedHolder.contentText.setVisibility(View.VISIBLE);

            // Layout by image count: 1 uses oneImageLayout, 2 the two-up layout, 3 or more the
            // three-up layout; a null or empty list falls through to the video check.
            ArrayList<Feed.Image> images = feed.getImages();

            if (images != null && images.size() > 0) {
                if (images.size() == 1) {
                    // A single image with an empty URL counts as no picture and hides the whole
                    // image area; the emptiness test uses getUrl while loading uses getSecureUrl.
                    if (images.get(0).getUrl().equals("")) {
                        feedHolder.playButton.setVisibility(View.GONE);
                        feedHolder.imagesLayout.setVisibility(View.GONE);
                    } else {
                        feedHolder.oneImageLayout.setVisibility(View.VISIBLE);
                        feedHolder.twoImageLayout.setVisibility(View.GONE);
                        feedHolder.threeImageLayout.setVisibility(View.GONE);
                        feedHolder.playButton.setVisibility(View.GONE);
                        feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                        String imgUrl = images.get(0).getSecureUrl();
                        ImageLoader.getInstance().loadUrlWithSize(context, imgUrl, R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.firstImage);
                    }
                } else if (images.size() == 2) {
                    feedHolder.oneImageLayout.setVisibility(View.GONE);
                    feedHolder.twoImageLayout.setVisibility(View.VISIBLE);
                    feedHolder.threeImageLayout.setVisibility(View.GONE);
                    feedHolder.playButton.setVisibility(View.GONE);
                    feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrlWithSize(context, images.get(0).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.secondImageLeft);
                    ImageLoader.getInstance().loadUrlWithSize(context, images.get(1).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.secondImageRight);
                } else if (images.size() == 3) {
                    feedHolder.oneImageLayout.setVisibility(View.GONE);
                    feedHolder.twoImageLayout.setVisibility(View.GONE);
                    feedHolder.threeImageLayout.setVisibility(View.VISIBLE);
                    feedHolder.playButton.setVisibility(View.GONE);
                    feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                    // Exactly three images hide the overflow counter, which a reused row may still
                    // show from an earlier bind.
                    feedHolder.itemView.findViewById(R.id.tv_more_count).setVisibility(View.GONE);

                    ImageLoader.getInstance().loadUrlWithSize(context, images.get(0).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageLeft);
                    ImageLoader.getInstance().loadUrlWithSize(context, images.get(1).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageMiddle);
                    ImageLoader.getInstance().loadUrlWithSize(context, images.get(2).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageRight);
                } else if (images.size() > 3) {
                    feedHolder.oneImageLayout.setVisibility(View.GONE);
                    feedHolder.twoImageLayout.setVisibility(View.GONE);
                    feedHolder.threeImageLayout.setVisibility(View.VISIBLE);
                    feedHolder.playButton.setVisibility(View.GONE);
                    feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                    // More than three shows the first three and a counter of the rest: 7 images
                    // display "4 +" from String.format("%d +", 7 - 3). Tapping a tile still opens
                    // the pager over all 7.
                    feedHolder.itemView.findViewById(R.id.tv_more_count).setVisibility(View.VISIBLE);
                    ((TextView) feedHolder.itemView.findViewById(R.id.tv_more_count)).setText(String.format("%d +", images.size() - 3));

                    ImageLoader.getInstance().loadUrlWithSize(context, images.get(0).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageLeft);
                    ImageLoader.getInstance().loadUrlWithSize(context, images.get(1).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageMiddle);
                    ImageLoader.getInstance().loadUrlWithSize(context, images.get(2).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageRight);
                }

                // The pager receives every image URL, including those beyond the third tile, so
                // images not shown in the grid can be reached by swiping.
                final ArrayList<String> imageUrls = new ArrayList<>();

                for(Feed.Image image : images)
                    imageUrls.add(image.getSecureUrl());

                // A link on the feed takes precedence over the photo viewer for the first tile.
                // The tile is disabled for one second after starting the web view so a repeated
                // tap in that second is ignored.
                feedHolder.firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if(feed.getLink() != null && !feed.getLink().equals("")) {
                            v.setEnabled(false);
                            Intent webIntent = new Intent(fragment.getActivity(), WebViewActivity.class);
                            webIntent.putExtra("web_view_url", feed.getLink());
                            webIntent.putExtra("web_view_header", "");
                            fragment.startActivity(webIntent);
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() { v.setEnabled(true); }
                            }, 1000);
                        } else
                            showPhotoViewer(imageUrls, 0);
                    }
                });

                // Each tile opens the pager at its own index in the full list: 0 and 1 in the
                // two-up layout, 0, 1 and 2 in the three-up layout.
                feedHolder.secondImageLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotoViewer(imageUrls, 0);
                    }
                });

                feedHolder.secondImageRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotoViewer(imageUrls, 1);
                    }
                });

                feedHolder.thirdImageLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotoViewer(imageUrls, 0);
                    }
                });

                feedHolder.thirdImageMiddle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotoViewer(imageUrls, 1);
                    }
                });

                feedHolder.thirdImageRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotoViewer(imageUrls, 2);
                    }
                });

            } else if(feed.getVideos() != null && feed.getVideos().size() > 0){
                // Videos are used only when there are no images; the single tile shows a thumbnail
                // of the first video with the play button over it, and later videos in the list
                // are not shown.
                feedHolder.oneImageLayout.setVisibility(View.VISIBLE);
                feedHolder.twoImageLayout.setVisibility(View.GONE);
                feedHolder.threeImageLayout.setVisibility(View.GONE);
                feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                feedHolder.playButton.setVisibility(View.VISIBLE);
                // The first video URL goes into the tags of contentLayout and playButton; their
                // click handlers read the tag, which is why the bind clears the contentLayout tag
                // beforehand.
                feedHolder.contentLayout.setTag(feed.getVideos().get(0));
                feedHolder.playButton.setTag(feed.getVideos().get(0));

                // Host detection is a substring test: any URL containing youtu, as both the long
                // and short YouTube host names do, is treated as YouTube; otherwise one containing
                // vimeo is treated as Vimeo.
                if (feed.getVideos().get(0).contains("youtu")) {
                    String ytId = YoutubeUtils.getInstance().extractVideoId(feed.getVideos().get(0));

                    // An empty extracted id makes no thumbnail request at all.
                    if(!ytId.equals("")) {
                        Picasso.get()
                                .load(YoutubeUtils.getInstance().getMqThumbnailUrl(ytId))
                                .placeholder(R.drawable.camera_placeholder_white)
                                .into(feedHolder.firstImage);
                    }
                } else if (feed.getVideos().get(0).contains("vimeo")) {
                    // Vimeo thumbnails need an API lookup, so the image arrives asynchronously
                    // through loadFeedVideoThumb.
                    loadFeedVideoThumb(feed, feedHolder);

                } else {
                    // Other hosts get the camera placeholder, and openVideo opens nothing for
                    // them.
                    ImageLoader.getInstance().loadResource(context, R.drawable.camera_placeholder_white, feedHolder.firstImage);
                }

                // The first tile plays the feed's first video; the play button reads the URL from
                // its own tag instead. Both skip null or empty URLs.
                feedHolder.firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String videoUrl = feed.getVideos().get(0);
                        if(videoUrl != null && !videoUrl.isEmpty())
                            openVideo(videoUrl);
                    }
                });

                feedHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String videoUrl = (String) v.getTag();
                        if(videoUrl != null && !videoUrl.isEmpty())
                            openVideo(videoUrl);
                    }
                });
            }
            else {
                // No images and no videos hide the image area and play button; the link-preview
                // code further down may show the area again.
                feedHolder.playButton.setVisibility(View.GONE);
                feedHolder.imagesLayout.setVisibility(View.GONE);
            }

            // The like button's selected flag mirrors feed.isLike(); likeCallback flips isLike and
            // rebinds the row after a successful request.
            if(feed.isLike())
                feedHolder.likeButton.setSelected(true);
            else
                feedHolder.likeButton.setSelected(false);

            // Counts are formatted by AppUtils; a count above zero also marks the count text
            // selected below.
            feedHolder.likeCountText.setText(AppUtils.formatLikeCount(feed.getLikeCount()));
            feedHolder.commentCountText.setText(AppUtils.formatCommentCount(feed.getCommentCount()));

            if(feed.getLikeCount() > 0)
                feedHolder.likeCountText.setSelected(true);
            else
                feedHolder.likeCountText.setSelected(false);

            // A non-zero comment count selects both the count text and the comment icon.
            if(feed.getCommentCount() > 0) {
                feedHolder.commentCountText.setSelected(true);
                feedHolder.commentButton.setSelected(true);
            }
            else {
                feedHolder.commentCountText.setSelected(false);
                feedHolder.commentButton.setSelected(false);
            }

            // Tap order on the link box: a video URL in the tag opens the player; otherwise a
            // BRAND feed opens its link titled with the brand name, and any other feed opens its
            // link only when it has source data and a non-empty link. The view is re-enabled after
            // one second whichever path ran.
            feedHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    v.setEnabled(false);
                    // The tag is the video URL set in the video branch. Each bind clears it first,
                    // so a feed without a video has no tag.
                    String videoUrl = (String) v.getTag();
                    if(videoUrl != null && !videoUrl.isEmpty())
                        openVideo(videoUrl);
                    else {
                        if(feed.getFeedType().equals("BRAND")) {
                            Intent webIntent = new Intent(fragment.getActivity(), WebViewActivity.class);
                            webIntent.putExtra("web_view_url", feed.getLink());
                            webIntent.putExtra("web_view_header", feed.getBrands().getBrandName());
                            fragment.startActivity(webIntent);
                        } else {
                            if(feed.getSourceData() != null) {
                                if(feed.getLink() != null && !feed.getLink().equals("")) {
                                    Intent webIntent = new Intent(fragment.getActivity(), WebViewActivity.class);
                                    webIntent.putExtra("web_view_url", feed.getLink());
                                    webIntent.putExtra("web_view_header", feed.getSourceData().getHost());
                                    fragment.startActivity(webIntent);
                                }
                            }
                        }
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() { v.setEnabled(true); }
                    }, 1000);
                }
            });

            // Same web-view rules as the link box without the video check: brand posts open their
            // link under the brand name, other posts only with source data and a non-empty link.
            feedHolder.detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.setEnabled(false);
                    if(feed.getFeedType().equals("BRAND")) {
                        Intent webIntent = new Intent(fragment.getActivity(), WebViewActivity.class);
                        webIntent.putExtra("web_view_url", feed.getLink());
                        webIntent.putExtra("web_view_header", feed.getBrands().getBrandName());
                        fragment.startActivity(webIntent);
                    } else {
                        if(feed.getSourceData() != null) {
                            if(feed.getLink() != null && !feed.getLink().equals("")) {
                                Intent webIntent = new Intent(fragment.getActivity(), WebViewActivity.class);
                                webIntent.putExtra("web_view_url", feed.getLink());
                                webIntent.putExtra("web_view_header", feed.getSourceData().getHost());
                                fragment.startActivity(webIntent);
                            }
                        }
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() { v.setEnabled(true); }
                    }, 1000);
                }
            });

            // Brand posts show their text in the link box, with runs of two or more whitespace
            // characters turned into one space: "Big   sale" followed by two line breaks and "now"
            // becomes "Big sale now". Other feed types hide the box until a share or link preview
            // below shows it again.
            if(feed.getFeedType().equals("BRAND")) {
                feedHolder.contentLayout.setVisibility(View.VISIBLE);
                feedHolder.contentText.setText(feed.getContent().replaceAll("\\s{2,}", " ").trim());
                feedHolder.contentTimeText.setText(feed.getBrands().getBrandName().trim());
                applyFeedTags(feedHolder.contentText, feed);
                applyTaggedUsers(feedHolder.contentText, feed);
            }
            else
                feedHolder.contentLayout.setVisibility(View.GONE);


            // A shared post overrides parts of what was set above: the time suffix, the detail
            // text, the link box and, when it has no link data, the image area.
            final SharedFeed sharedFeed = feed.getSharedFeed();

            if(sharedFeed != null) {
                //set share content
                if(sharedFeed.getBrands() != null) {
                    // A shared brand adds " - Shared via " plus the brand name and makes the time
                    // text open that brand. When the share also has a user profile, the next
                    // statement rewrites the text with the user's full name while the brand
                    // listener stays attached.
                    feedHolder.timeText.setText(DateUtils2.getRelativeTime(context, feed.getCreated()) + " - Shared via " + sharedFeed.getBrands().getBrandName());
                    feedHolder.timeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!(fragment instanceof BrandDetailFragment)) {
                                Bundle brandBundle = new Bundle();
                                brandBundle.putString(BrandDetailFragment.BRAND_ID_KEY, sharedFeed.getBrands().getBrandId());

                                BrandDetailFragment brandDetailFragment = new BrandDetailFragment();
                                brandDetailFragment.setArguments(brandBundle);
                                fragment.getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .add(R.id.fragment_container,brandDetailFragment)
                                        .addToBackStack(null)
                                        .hide(fragment)
                                        .commitAllowingStateLoss();
                            }
                        }
                    });
                }
                if(sharedFeed.getUserProfile() != null)
                    feedHolder.timeText.setText(DateUtils2.getRelativeTime(context, feed.getCreated()) + " - Shared via " + sharedFeed.getUserProfile().getName().getUserFullName());


                //set content
                String shareContent = feed.getContent();
                // For shares, detailText shows the raw content, untrimmed and without tag links,
                // replacing the text set in the author branch; empty content hides it.
                if(shareContent.equals(""))
                    feedHolder.detailText.setVisibility(View.GONE);
                else {
                    feedHolder.detailText.setVisibility(View.VISIBLE);
                    feedHolder.detailText.setText(shareContent);
                }

                //set share content
                if(sharedFeed.getSourceData() != null) {
                    // With link data, the box shows the shared title and either the shared brand
                    // name or the source host.
                    feedHolder.contentLayout.setVisibility(View.VISIBLE);
                    feedHolder.contentText.setText(sharedFeed.getSourceData().getTitle());
                    if(sharedFeed.getBrands() != null)
                        feedHolder.contentTimeText.setText(sharedFeed.getBrands().getBrandName());
                    else
                        feedHolder.contentTimeText.setText(sharedFeed.getSourceData().getHost());

                    // Only when the shared post has no images does its preview image fill the
                    // first tile; a null or empty preview URL hides the image area again, and a
                    // tap opens the shared link. When it has images, the grid keeps what the
                    // feed's own images produced.
                    if(sharedFeed.getImages().isEmpty()) {
                        feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                        feedHolder.oneImageLayout.setVisibility(View.VISIBLE);
                        feedHolder.twoImageLayout.setVisibility(View.GONE);
                        feedHolder.threeImageLayout.setVisibility(View.GONE);
                        feedHolder.playButton.setVisibility(View.GONE);

                        ImageLoader.getInstance().loadUrlWithSize(context, sharedFeed.getSourceData().getImage(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.firstImage);

                        if(sharedFeed.getSourceData().getImage() == null || sharedFeed.getSourceData().getImage().isEmpty())
                            feedHolder.imagesLayout.setVisibility(View.GONE);

                        feedHolder.firstImage.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(final View v) {
                                v.setEnabled(false);
                                Intent webIntent = new Intent(fragment.getActivity(), WebViewActivity.class);
                                webIntent.putExtra("web_view_url", sharedFeed.getLink());
                                webIntent.putExtra("web_view_header", "");
                                fragment.startActivity(webIntent);
                                new Handler().postDelayed(new Runnable() {
                                    @Override public void run() { v.setEnabled(true); }
                                }, 1000);

                            }
                        });
                    }
                } else {
                    // The shared post has no link data. With a brand, the box shows the shared
                    // text plus the brand name. Without one, contentText is hidden and the shared
                    // text moves into contentTimeText. Each bind shows contentText again before
                    // this block, so recycled rows do not keep it hidden.
                    feedHolder.contentLayout.setVisibility(View.VISIBLE);

                    feedHolder.contentText.setText(sharedFeed.getContent());
                    if(sharedFeed.getBrands() != null)
                        feedHolder.contentTimeText.setText(sharedFeed.getBrands().getBrandName());
                    else {
                        feedHolder.contentText.setVisibility(View.GONE);
                        feedHolder.contentTimeText.setText(sharedFeed.getContent());
                    }

                    // The shared post's own images or videos then replace the grid, following the
                    // same count rules as the feed's images above.
                    ArrayList<SharedFeed.Image> sharedImages = sharedFeed.getImages();

                    if (sharedImages != null && sharedImages.size() > 0) {
                        if (sharedImages.size() == 1) {
                            if(sharedImages.get(0).getUrl().equals("")) {
                                feedHolder.playButton.setVisibility(View.GONE);
                                feedHolder.imagesLayout.setVisibility(View.GONE);
                            } else {
                                feedHolder.oneImageLayout.setVisibility(View.VISIBLE);
                                feedHolder.twoImageLayout.setVisibility(View.GONE);
                                feedHolder.threeImageLayout.setVisibility(View.GONE);
                                feedHolder.playButton.setVisibility(View.GONE);
                                feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                                String imgUrl = sharedImages.get(0).getSecureUrl();
                                ImageLoader.getInstance().loadUrlWithSize(context, imgUrl, R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.firstImage);
                            }
                        } else if (sharedImages.size() == 2) {
                            feedHolder.oneImageLayout.setVisibility(View.GONE);
                            feedHolder.twoImageLayout.setVisibility(View.VISIBLE);
                            feedHolder.threeImageLayout.setVisibility(View.GONE);
                            feedHolder.playButton.setVisibility(View.GONE);
                            feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().loadUrlWithSize(context, sharedImages.get(0).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.secondImageLeft);
                            ImageLoader.getInstance().loadUrlWithSize(context, sharedImages.get(1).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.secondImageRight);
                        } else if (sharedImages.size() == 3) {
                            feedHolder.oneImageLayout.setVisibility(View.GONE);
                            feedHolder.twoImageLayout.setVisibility(View.GONE);
                            feedHolder.threeImageLayout.setVisibility(View.VISIBLE);
                            feedHolder.playButton.setVisibility(View.GONE);
                            feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                            feedHolder.itemView.findViewById(R.id.tv_more_count).setVisibility(View.GONE);

                            ImageLoader.getInstance().loadUrlWithSize(context, sharedImages.get(0).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageLeft);
                            ImageLoader.getInstance().loadUrlWithSize(context, sharedImages.get(1).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageMiddle);
                            ImageLoader.getInstance().loadUrlWithSize(context, sharedImages.get(2).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageRight);
                        } else if (sharedImages.size() > 3) {
                            feedHolder.oneImageLayout.setVisibility(View.GONE);
                            feedHolder.twoImageLayout.setVisibility(View.GONE);
                            feedHolder.threeImageLayout.setVisibility(View.VISIBLE);
                            feedHolder.playButton.setVisibility(View.GONE);
                            feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                            feedHolder.itemView.findViewById(R.id.tv_more_count).setVisibility(View.VISIBLE);
                            ((TextView) feedHolder.itemView.findViewById(R.id.tv_more_count)).setText(String.format("%d +", sharedImages.size() - 3));

                            ImageLoader.getInstance().loadUrlWithSize(context, sharedImages.get(0).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageLeft);
                            ImageLoader.getInstance().loadUrlWithSize(context, sharedImages.get(1).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageMiddle);
                            ImageLoader.getInstance().loadUrlWithSize(context, sharedImages.get(2).getSecureUrl(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.thirdImageRight);
                        }

                        // The pager gets every shared image URL, so images beyond the third tile
                        // are reachable by swiping.
                        final ArrayList<String> sharedImageUrls = new ArrayList<>();

                        for(SharedFeed.Image image : sharedImages)
                            sharedImageUrls.add(image.getSecureUrl());

                        // The first tile prefers the shared post's link over the pager; unlike the
                        // feed's own first tile, it does not disable itself for a second.
                        feedHolder.firstImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(sharedFeed.getLink() != null && !sharedFeed.getLink().isEmpty()) {
                                    Intent webIntent = new Intent(fragment.getActivity(), WebViewActivity.class);
                                    webIntent.putExtra("web_view_url", sharedFeed.getLink());
                                    webIntent.putExtra("web_view_header", "");
                                    fragment.startActivity(webIntent);
                                } else
                                    showPhotoViewer(sharedImageUrls, 0);
                            }
                        });

                        feedHolder.secondImageLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPhotoViewer(sharedImageUrls, 0);
                            }
                        });

                        feedHolder.secondImageRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPhotoViewer(sharedImageUrls, 1);
                            }
                        });

                        feedHolder.thirdImageLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPhotoViewer(sharedImageUrls, 0);
                            }
                        });

                        feedHolder.thirdImageMiddle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPhotoViewer(sharedImageUrls, 1);
                            }
                        });

                        feedHolder.thirdImageRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPhotoViewer(sharedImageUrls, 2);
                            }
                        });

                    } else if(sharedFeed.getVideos() != null && sharedFeed.getVideos().size() > 0) {
                        // Shared video: the play button is tagged with the first shared video URL,
                        // but contentLayout gets no tag in this branch, so a tap on the box
                        // follows the web-view rules unless the feed's own video branch tagged it.
                        feedHolder.oneImageLayout.setVisibility(View.VISIBLE);
                        feedHolder.twoImageLayout.setVisibility(View.GONE);
                        feedHolder.threeImageLayout.setVisibility(View.GONE);
                        feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                        feedHolder.playButton.setVisibility(View.VISIBLE);
                        feedHolder.playButton.setTag(sharedFeed.getVideos().get(0));

                        if (sharedFeed.getVideos().get(0).contains("youtu")) {
                            String ytId = YoutubeUtils.getInstance().extractVideoId(sharedFeed.getVideos().get(0));

                            if (!ytId.equals("")) {
                                Picasso.get()
                                        .load(YoutubeUtils.getInstance().getMqThumbnailUrl(ytId))
                                        .placeholder(R.drawable.camera_placeholder_white)
                                        .into(feedHolder.firstImage);
                            }
                        } else if(sharedFeed.getVideos().get(0).contains("vimeo")) {
                            loadSharedVideoThumb(sharedFeed, feedHolder);
                        } else {
                            ImageLoader.getInstance().loadResource(context, R.drawable.camera_placeholder_white, feedHolder.firstImage);
                        }

                        // Both click handlers read the URL from feed.getSharedFeed() at tap time
                        // rather than from the play button's tag.
                        feedHolder.firstImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String videoUrl = feed.getSharedFeed().getVideos().get(0);
                                if(videoUrl != null && !videoUrl.isEmpty())
                                    openVideo(videoUrl);
                            }
                        });

                        feedHolder.playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String videoUrl = feed.getSharedFeed().getVideos().get(0);
                                if(videoUrl != null && !videoUrl.isEmpty())
                                    openVideo(videoUrl);
                            }
                        });

                    }
                    else {
                        // A shared post with neither images nor videos hides the image area and
                        // the play button.
                        feedHolder.playButton.setVisibility(View.GONE);
                        feedHolder.imagesLayout.setVisibility(View.GONE);
                    }
                }

                // Shared hashtags are linked in contentText after its text was set above.
                applySharedFeedTags(feedHolder.contentText, sharedFeed);
            }

            // The feed's own link preview is applied after the shared-post block, so where both
            // exist the preview's title and host in the link box win.
            final SharedFeed.SourceData sourceData = feed.getSourceData();

            if(sourceData != null) {
                feedHolder.contentLayout.setVisibility(View.VISIBLE);
                feedHolder.contentText.setText(sourceData.getTitle());
                feedHolder.contentTimeText.setText(sourceData.getHost());

                // With no images, a video keeps the thumbnail from the video branch and shows the
                // play button; without a video the preview image loads into the first tile. A null
                // or empty preview image then hides the whole image area in both cases.
                if(feed.getImages().isEmpty()) {
                    feedHolder.imagesLayout.setVisibility(View.VISIBLE);
                    feedHolder.oneImageLayout.setVisibility(View.VISIBLE);
                    feedHolder.twoImageLayout.setVisibility(View.GONE);
                    feedHolder.threeImageLayout.setVisibility(View.GONE);
                    feedHolder.playButton.setVisibility(View.GONE);
                    if(feed.getVideos() != null && !feed.getVideos().isEmpty())
                        feedHolder.playButton.setVisibility(View.VISIBLE);
                    else
                        ImageLoader.getInstance().loadUrlWithSize(context, sourceData.getImage(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, feedHolder.firstImage);

                    if(sourceData.getImage() == null || sourceData.getImage().equals(""))
                        feedHolder.imagesLayout.setVisibility(View.GONE);

                    // A non-empty link replaces the first tile's click handler with one that opens
                    // the link and disables the tile for one second after the tap.
                    if(feed.getLink() != null && !feed.getLink().equals("")) {
                        feedHolder.firstImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                v.setEnabled(false);
                                Intent webIntent = new Intent(fragment.getActivity(), WebViewActivity.class);
                                webIntent.putExtra("web_view_url", feed.getLink());
                                webIntent.putExtra("web_view_header", "");
                                fragment.startActivity(webIntent);
                                new Handler().postDelayed(new Runnable() {
                                    @Override public void run() { v.setEnabled(true); }
                                }, 1000);
                            }
                        });
                    }
                }
            }


            // Only the BrandFeedFragment2 host shows a Follow/Unfollow label instead of the
            // options button. followListener decides follow versus unfollow by comparing the label
            // text with "Follow", so the label text doubles as state.
            if(fragment instanceof BrandFeedFragment2) {
                feedHolder.optionsButton.setVisibility(View.GONE);
                feedHolder.followText.setVisibility(View.VISIBLE);
                if(feed.isFollowed()) {
                    feedHolder.followText.setText("Unfollow");
                    feedHolder.followText.setTextColor(ContextCompat.getColor(context, R.color.social_tool_bar));
                }
                else {
                    feedHolder.followText.setText("Follow");
                    feedHolder.followText.setTextColor(ContextCompat.getColor(context, R.color.cloud_tool_bar));
                }
            } else {
                feedHolder.optionsButton.setVisibility(View.VISIBLE);
                feedHolder.followText.setVisibility(View.GONE);
            }

            // The comments block is hidden at zero and shown for any positive count.
            if(feed.getCommentCount() == 0)
                feedHolder.commentsLayout.setVisibility(View.GONE);
            else
                feedHolder.commentsLayout.setVisibility(View.VISIBLE);

            // The view-more bar appears only above five comments. Its label is "Hide comments" for
            // an expanded row, otherwise the count beyond five with singular or plural: 6 gives
            // "View 1 more comment", 9 gives "View 4 more comments". The count comes from
            // getCommentCount, not from the loaded list.
            if(feed.getCommentCount() <=5)
                feedHolder.viewMoreLayout.setVisibility(View.GONE);
            else {
                feedHolder.viewMoreLayout.setVisibility(View.VISIBLE);

                if(commentsExpanded.length > 0 && commentsExpanded[position])
                    feedHolder.viewMoreText.setText("Hide comments");
                else
                    feedHolder.viewMoreText.setText(feed.getCommentCount() - 5 == 1 ? "View " + (feed.getCommentCount() - 5) + " more comment" : "View " + (feed.getCommentCount() - 5) + " more comments");

                // toggleComments reads this label to learn the current state, so the expanded text
                // has to stay exactly "Hide comments".
                feedHolder.viewMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleComments(feedHolder, position);
                    }
                });
            }

            ArrayList<Comment> allComments = feed.getComments();
            ArrayList<Comment> comments;
            // Collapsed rows with more than five loaded comments show the last five, copied into a
            // new list; 8 comments give indexes 3 to 7. Expanded rows, rows with five or fewer,
            // and positions beyond the flag array show the whole list.
            if(commentsExpanded.length > position && !commentsExpanded[position] && allComments.size() > 5)
                comments = new ArrayList<>(allComments.subList(allComments.size()-5, allComments.size()));
            else
                comments = allComments;

            // A new CommentsAdapter and layout manager are created on every bind, so a reused
            // holder's comment list shows only this feed's comments.
            final CommentsAdapter commentsAdapter = new CommentsAdapter(fragment.getActivity(), comments, fragment);
            // Overrides canScrollVertically() to return false. The nested list does no scrolling of its own and the
            // outer list scrolls instead, together with nested scrolling being turned off.
            LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            feedHolder.commentsList.setLayoutManager(layoutManager);
            feedHolder.commentsList.setNestedScrollingEnabled(false);
            feedHolder.commentsList.setAdapter(commentsAdapter);

            // The avatar beside the comment box belongs to the signed-in user from stored
            // preferences, loaded in the tiny size, or shows initials over the blue background
            // when no photo URL exists.
            UserProfile profile = AppPreferences.getInstance(context).getUserProfile();
            String initials = AppUtils.getInitials(profile.getName());

            if(profile.getMainImageUrl() != null && profile.getMainImageUrl().getUrl() != null && !profile.getMainImageUrl().getUrl().isEmpty() ) {
                feedHolder.myInitialsText.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsert(context, profile.getMainImageUrl().getUrl(), R.drawable.no_my_photo, R.drawable.no_my_photo, feedHolder.myPhotoView, ImageOptions.getInstance(context).getTinyUrl());
            } else{
                feedHolder.myInitialsText.setVisibility(View.VISIBLE);
                feedHolder.myInitialsText.setText(initials);
                ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, feedHolder.myPhotoView);
            }

            // Swaps the send button between active and inactive only when its selected flag
            // disagrees with whether the trimmed text is empty, so further typing in the same
            // state does not reload the GIF.
            feedHolder.commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    if(feedHolder.commentInput.getText().toString().trim().isEmpty()) {
                        if(feedHolder.postButton.isSelected()) {
                            feedHolder.postButton.setImageResource(R.drawable.ic_send_deactivate_gif);
                            feedHolder.postButton.setSelected(false);
                            feedHolder.postButton.setEnabled(false);
                        }
                    } else {
                        if(!feedHolder.postButton.isSelected()) {
                            feedHolder.postButton.setImageResource(R.drawable.ic_send_activate_gif);
                            feedHolder.postButton.setSelected(true);
                            feedHolder.postButton.setEnabled(true);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) { }
            });

            // A non-empty trimmed comment hides the keyboard, records the row and holder for
            // newCommentCallback, then posts the untrimmed text; an empty one only shows a toast.
            feedHolder.postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!feedHolder.commentInput.getText().toString().trim().isEmpty()) {
                        KeyboardUtils.hideKeyboardFromView(fragment.getActivity(), feedHolder.commentInput);
                        // Stored before the request because the callback has no other way to know
                        // which feed and input box the response belongs to.
                        commentPosition = position;
                        pendingHolder = feedHolder;
                        postComment(feeds.get(position).getId(), feedHolder.commentInput.getText().toString());
                    } else {
                        ToastHelper.getInstance().showToast(context, "Please enter comment");
                    }
                }
            });

        }
        else if(holder instanceof ProfileHeaderHolder && myProfile != null) {
            // Header rows show the profile held by myProfile; the edit button's text and enabled
            // state are reset on each bind.
            ProfileHeaderHolder headerHolder = (ProfileHeaderHolder) holder;

            headerHolder.editButton.setText("Edit");
            headerHolder.editButton.setEnabled(true);
            headerHolder.nameText.setText(myProfile.getData().getName().getFirstName() + " " + myProfile.getData().getName().getLastName());
            String initials = AppUtils.getInitials(myProfile.getData().getName());
            headerHolder.initialsText.setText(initials);

            ImageLoader.getInstance().loadResourceWithSize(context, R.drawable.bg_blue_profile_pic, R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, headerHolder.profileImage);

            // The first experience entry builds the position line: position "Lead" with firm
            // "Studio" gives "Lead @ Studio". With no entries the line is left unchanged.
            int experienceCount = myProfile.getData().getExperience()!=null?myProfile.getData().getExperience().size():0;

            String at = "";
            if(experienceCount > 0)
                at = " @ " + myProfile.getData().getExperience().get(0).getFirmName();

            if(myProfile.getData().getExperience() != null && myProfile.getData().getExperience().size() > 0)
                headerHolder.positionText.setText(myProfile.getData().getExperience().get(0).getPosition() + at);

            // The connection count becomes text by string concatenation; the following count is
            // the size of the followed-brand list and stays unchanged when that list is null.
            headerHolder.connectionsText.setText(myProfile.getData().getConnectionsCount() + "");

            if(myProfile.getData().getFollowedBrand() != null)
                headerHolder.followingText.setText(String.valueOf(myProfile.getData().getFollowedBrand().size()));

            // A main image URL loads the large profile photo and hides the initials; otherwise the
            // initials show over the blue background, which is set both as the view background and
            // as the loaded image.
            if(myProfile.getData().getMainImageURL().getUrl() != null && !myProfile.getData().getMainImageURL().getUrl().equals("")) {
                ImageLoader.getInstance().loadUrlWithInsert(headerHolder.profileImage.getContext(), myProfile.getData().getMainImageURL().getUrl(), R.drawable.no_my_photo, R.drawable.no_my_photo, headerHolder.profileImage, ImageOptions.getInstance(context).getLargeUrl());
                headerHolder.initialsText.setVisibility(View.GONE);
            } else {
                headerHolder.initialsText.setVisibility(View.VISIBLE);
                headerHolder.initialsText.setText(initials);
                headerHolder.profileImage.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_profile_pic));
                ImageLoader.getInstance().loadResourceWithSize(context, R.drawable.bg_blue_profile_pic, R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, headerHolder.profileImage);
            }

            // On another user's profile the edit button is hidden and the friend request button is shown.
            if(!myProfile.getData().getId().equals(AppPreferences.getInstance(context).getUserProfile().getUserId())) {
                // Viewing someone else's profile: edit is hidden and not clickable, and the
                // friend-request area is shown.
                headerHolder.editButton.setVisibility(View.GONE);
                headerHolder.editButton.setClickable(false);
                headerHolder.friendRequestLayout.setVisibility(View.VISIBLE);

                // Friend-request state comes from the connection status: null or empty allows
                // sending an invite; PENDING swaps the icon for pending text and removes the click
                // handler; ACCEPTED shows the added-user icon. Any other value leaves the layout
                // as it was.
                if(myProfile.getData().getConnectionStatus()==null || myProfile.getData().getConnectionStatus().equals("")){
                    headerHolder.friendRequestLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            view.setEnabled(false);
                            // Invites by primary email when one exists, passing true, otherwise by
                            // the user id with false. The cast needs the host to be a
                            // ProfileSocialFragment.
                            if (myProfile.getData().getContactInfo() != null && myProfile.getData().getContactInfo().getPrimaryEmail() != null && myProfile.getData().getContactInfo().getPrimaryEmail().length() > 0) {
                                ((ProfileSocialFragment) fragment).sendInvite(myProfile.getData().getContactInfo().getPrimaryEmail(), true);
                            } else{
                                ((ProfileSocialFragment) fragment).sendInvite(myProfile.getData().getId(), false);
                            }
                            new Handler().postDelayed(new Runnable() { @Override public void run() { view.setEnabled(true); } }, 1000);
                        }
                    });
                } else if(myProfile.getData().getConnectionStatus().equals("PENDING")){
                    headerHolder.friendRequestIcon.setVisibility(View.GONE);
                    headerHolder.pendingText.setVisibility(View.VISIBLE);
                    headerHolder.friendRequestLayout.setOnClickListener(null);
                    headerHolder.friendRequestLayout.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(),R.color.signup_input_hint_color));

                } else if(myProfile.getData().getConnectionStatus().equals("ACCEPTED")) {
                    ImageLoader.getInstance().loadResourceWithSize(context, R.drawable.user_added, R.drawable.user_added, R.drawable.user_added, headerHolder.friendRequestIcon);
                    headerHolder.friendRequestLayout.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(),R.color.pending_request));
                }
            }

            // The cover image loads in screen width when a cover URL exists; otherwise the
            // profile_bg drawable fills it.
            if(myProfile.getData().getCoverImageURL() != null && myProfile.getData().getCoverImageURL().getUrl().length() > 0)
                ImageLoader.getInstance().loadUrlWithInsert(headerHolder.coverImage.getContext(), myProfile.getData().getCoverImageURL().getUrl(), R.drawable.profile_bg, R.drawable.profile_bg, headerHolder.coverImage, ImageOptions.getInstance(context).getScreenWidthUrl());
            else
                ImageLoader.getInstance().loadResourceWithSize(headerHolder.coverImage.getContext(), R.drawable.profile_bg, R.drawable.profile_bg, R.drawable.profile_bg, headerHolder.coverImage);

            // Green light for an online user and always for the user's own profile; grey
            // otherwise.
            if(myProfile.getData().isOnline() || myProfile.getData().getId().equals(AppPreferences.getInstance(context).getUserProfile().getUserId()))
                ImageLoader.getInstance().loadResourceWithSize(context, R.drawable.status_green, R.drawable.status_green, R.drawable.status_green, headerHolder.statusLight);
            else
                ImageLoader.getInstance().loadResourceWithSize(context, R.drawable.status_gray, R.drawable.status_gray, R.drawable.status_gray, headerHolder.statusLight);

        }
    }

    /*Show selected item's options menu*/
    private void showOptionsMenu(View v) {
        // The tapped view's tag holds the row index written by setPositionTags; Integer.parseInt
        // throws if no tag was set.
        final int position = Integer.parseInt(v.getTag().toString());
        Feed feed = feeds.get(position);
        String userId = AppPreferences.getInstance(context).getUserProfile().getUserId();

        // The position and the chosen menu type are stored as extra tags on the button view, and
        // the type is read back from that tag below.
        v.setTag(R.id.selected_feed_position, position);

        // Menu type decision. On a profile host the owner gets delete and everyone else report. On
        // a person's post, someone else's gets report plus unfriend when they are friends, report
        // alone when not; the user's own post gets delete.
        if(fragment instanceof ProfileSocialFragment)                //on a profile, only the profile owner may delete posts
            if(!AppPreferences.getInstance(context).getUserProfile().getUserId().equals(myProfile.getData().getId()))
                v.setTag(R.id.feed_type_tag, "feed_type_inappropriate");
            else
                v.setTag(R.id.feed_type_tag, "DELETE_POST");

        else if(feed.getFeedType().equals("USER")) {    //if selected user feed, check the current user
            if (!feed.getUserProfile().getId().equals(userId)) {
                if (feed.isFriend())
                    v.setTag(R.id.feed_type_tag, "USER");
                else
                    v.setTag(R.id.feed_type_tag, "feed_type_inappropriate");

            } else {
                v.setTag(R.id.feed_type_tag, "DELETE_POST");
            }
        } else if(feed.getFeedType().equals("BRAND")) {    //if selected brand feed, check the current user brand
            // A brand post with a non-empty share list that the user does not follow offers delete
            // when the user's id is in the list, else report only; shares [u1, u2] with user u2
            // gives delete. Any other brand post offers report plus unfollow.
            if(feed.getShares() != null && feed.getShares().size() > 0 && !feed.isFollowed()) {
                if(feed.getShares().indexOf(userId) == -1) {
                    v.setTag(R.id.feed_type_tag, "feed_type_inappropriate");
                } else {
                    v.setTag(R.id.feed_type_tag, "DELETE_POST");
                }
            } else
                v.setTag(R.id.feed_type_tag, "BRAND");
        }

        String feedType = v.getTag(R.id.feed_type_tag).toString();

        final String[] options;
        List<String> optionList = new ArrayList<>();
        // Each menu type maps to its labels and Cancel is appended last for every type, so the
        // delete and report-only menus hold two entries and the others three.
        switch (feedType) {
            case "USER":
                optionList.add(fragment.getString(R.string.menu_report_inappropriate));
                optionList.add(fragment.getString(R.string.menu_unfriend));
                break;
            case "BRAND":
                optionList.add(fragment.getString(R.string.menu_report_inappropriate));
                optionList.add(fragment.getString(R.string.menu_unfollow));
                break;
            case "DELETE_POST":
                optionList.add(fragment.getString(R.string.menu_delete_post));
                break;
            case "feed_type_inappropriate":
                optionList.add(fragment.getString(R.string.menu_report_inappropriate));
                break;
        }

        optionList.add(fragment.getString(R.string.label_cancel));

        options = optionList.toArray(new String[0]);

        Bundle bundle = new Bundle();
        bundle.putStringArray("key_option_array", options);

        final InstantOptionsDialog dialog = new InstantOptionsDialog();
        dialog.setArguments(bundle);
        dialog.setStyle(0, R.style.CustomDialog);

        // The chosen label is matched against string resources rather than by index, since the
        // option list differs per type; Cancel matches none and only dismisses the dialog.
        dialog.setListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int index, View itemView) {
                String selected = options[index];

                if(selected.equals(context.getString(R.string.menu_report_inappropriate))) {
                    reportPost(position);

                } else if(selected.equals(context.getString(R.string.menu_unfriend))) {
                    unfriend(position);

                } else if(selected.equals(context.getString(R.string.menu_unfollow))) {
                    unfollowUser(position);

                } else if(selected.equals(context.getString(R.string.menu_delete_post))) {
                    deleteFeed(position);
                }
                dialog.dismiss();
            }
        });

        dialog.show(fragment.getFragmentManager(), "");
    }

    //    this class holds feed UI views
    public class FeedViewHolder  extends RecyclerView.ViewHolder{

        /**
         * View references found once per holder in bindViews and reused for each row this holder
         * is bound to.
         */
        private ImageView profileImage, shareButton, firstImage, optionsButton,
                secondImageLeft, secondImageRight, thirdImageLeft, thirdImageMiddle, thirdImageRight,
                likeButton, commentButton, playButton;
        private LinearLayout oneImageLayout, twoImageLayout, threeImageLayout, commentLayout, shareLayout, commentsLayout, viewMoreLayout;
        private RelativeLayout imagesLayout, contentLayout;
        private TextView nameText, timeText, likeCountText, commentCountText, shareText,
                contentText, contentTimeText, detailText, viewMoreText, initialsText, myInitialsText, followText;
        private RecyclerView commentsList;
        private ImageView myPhotoView;
        private GifImageView postButton;
        private EditText commentInput;

        public FeedViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * Looks up every child view and attaches the adapter's shared listener objects once; those
         * listeners find the row through tags, so they need no rebinding when the holder is
         * reused.
         */
        private void bindViews(View itemView) {
            profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
            firstImage = (ImageView) itemView.findViewById(R.id.iv_image1);
            secondImageLeft = (ImageView) itemView.findViewById(R.id.iv_image2_1);
            secondImageRight = (ImageView) itemView.findViewById(R.id.iv_image2_2);
            thirdImageLeft = (ImageView) itemView.findViewById(R.id.iv_image3_1);
            thirdImageMiddle = (ImageView) itemView.findViewById(R.id.iv_image3_2);
            thirdImageRight = (ImageView) itemView.findViewById(R.id.iv_image3_3);
            oneImageLayout = (LinearLayout) itemView.findViewById(R.id.ll_one_image);
            twoImageLayout = (LinearLayout) itemView.findViewById(R.id.ll_two_image);
            threeImageLayout = (LinearLayout) itemView.findViewById(R.id.ll_three_image);
            optionsButton = (ImageView) itemView.findViewById(R.id.image_view_options);
            likeButton = (ImageView) itemView.findViewById(R.id.img_likeIcon);
            commentButton = (ImageView) itemView.findViewById(R.id.img_comment);
            playButton = (ImageView) itemView.findViewById(R.id.image_view_play);
            shareButton = (ImageView) itemView.findViewById(R.id.img_share);
            nameText = (TextView) itemView.findViewById(R.id.contact_name);
            timeText = (TextView) itemView.findViewById(R.id.text_view_feed_time);
            likeCountText = (TextView) itemView.findViewById(R.id.txt_like);
            commentCountText = (TextView) itemView.findViewById(R.id.txt_comment);
            contentText = (TextView) itemView.findViewById(R.id.text_view_content);
            contentTimeText = (TextView) itemView.findViewById(R.id.text_view_content_time);
            detailText = (TextView) itemView.findViewById(R.id.tv_social_detail);
            initialsText = (TextView) itemView.findViewById(R.id.tv_name_initials);
            shareText = (TextView) itemView.findViewById(R.id.txt_share);
            followText = (TextView) itemView.findViewById(R.id.tv_follow);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.layout_comment);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_share);
            imagesLayout = (RelativeLayout) itemView.findViewById(R.id.relative_layout_images_feed);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.relative_layout_content);

            likeButton.setOnClickListener(likeListener);
            commentLayout.setOnClickListener(commentListener);
            shareLayout.setOnClickListener(shareListener);
            optionsButton.setOnClickListener(optionsListener);
            // Registering for a context menu also makes a long press on the options button open
            // the host fragment's context menu.
            fragment.registerForContextMenu(optionsButton);
            followText.setOnClickListener(followListener);
            likeCountText.setOnClickListener(likeCountListener);

            commentsLayout = (LinearLayout) itemView.findViewById(R.id.ll_comments);
            viewMoreLayout = (LinearLayout) itemView.findViewById(R.id.ll_view_more);
            viewMoreText = (TextView) itemView.findViewById(R.id.btnViewMoreComments);
            commentsList = (RecyclerView) itemView.findViewById(R.id.lv_comments);
            myPhotoView = (ImageView) itemView.findViewById(R.id.img_myPhoto);
            myInitialsText = (TextView) itemView.findViewById(R.id.tv_my_name_initials);
            commentInput = (EditText) itemView.findViewById(R.id.edit_text_comment);
            postButton = (GifImageView) itemView.findViewById(R.id.button_post);
        }

        /**
         * Copies the holder's current position from getAdapterPosition() onto every view whose listener parses a
         * position tag.
         */
        public void setPositionTags() {
            // Read at bind time through getAdapterPosition; the listeners later parse these values
            // with Integer.parseInt, so the row they act on is the one from the most recent bind.
            int position = getAdapterPosition();
            likeButton.setTag(position);
            commentLayout.setTag(position);
            shareLayout.setTag(position);
            likeCountText.setTag(position);
            optionsButton.setTag(position);
            followText.setTag(position);
        }
    }

    /**
     * Holds the profile header views; onBindViewHolder fills them from myProfile.
     */
    private class ProfileHeaderHolder  extends RecyclerView.ViewHolder{

        private ImageView profileImage, statusLight, coverImage, friendRequestIcon;
        private RelativeLayout friendRequestLayout;
        private LinearLayout connectionsLayout;
        private TextView nameText, positionText, connectionsText, followingText, initialsText, pendingText;
        private Button editButton;

        public ProfileHeaderHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View v) {
            editButton = (Button) v.findViewById(R.id.btnEdit);
            friendRequestIcon = (ImageView) v.findViewById(R.id.image_view_friend_request);
            friendRequestLayout = (RelativeLayout) v.findViewById(R.id.relative_layout_friend_request);
            pendingText = (TextView) v.findViewById(R.id.text_view_pending);
            nameText = (TextView) v.findViewById(R.id.tvUserName);
            initialsText = (TextView) v.findViewById(R.id.tv_name_initials);
            positionText = (TextView) v.findViewById(R.id.tvPosition);
            connectionsText = (TextView) v.findViewById(R.id.tvConnections);
            profileImage = (ImageView) v.findViewById(R.id.ivProfile);
            followingText = (TextView) v.findViewById(R.id.tvFollowing);
            statusLight = (ImageView) v.findViewById(R.id.ivStatusLight);
            coverImage = (ImageView) v.findViewById(R.id.iv_cover);
            connectionsLayout = (LinearLayout)v.findViewById(R.id.ll_connections);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    v.setEnabled(false);
                    new Handler().postDelayed(new Runnable() { @Override public void run() {v.setEnabled(true);  } }, 1000);
                }
            });

            connectionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Opens the image pager at the tapped index over the given URL list, passed under the keys
     * selected_photo_position and photos_list.
     */
    private void showPhotoViewer(ArrayList<String> images, int position) {
        ImagePagerDialogFragment dialog = new ImagePagerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("selected_photo_position", position);
        bundle.putStringArrayList("photos_list", images);
        dialog.setArguments(bundle);
        dialog.show(fragment.getFragmentManager(), "");
    }

    /**
     * Uses the view-more label as the expanded state. Hide collapses to the last five and clears
     * the flag. Show uses the loaded list when it already holds every comment, otherwise it
     * fetches them and commentsCallback sets the flag and rebinds. Example: count 12 with 5 loaded
     * triggers a fetch; count 7 with 7 loaded expands at once.
     */
    private void toggleComments(FeedViewHolder feedHolder, int position) {
        int feedPosition = toFeedIndex(position);
        Feed feed = feeds.get(feedPosition);

        if(feedHolder.viewMoreText.getText().equals("Hide comments")) {
            commentsExpanded[position] = false;
            CommentsAdapter commentsAdapter = new CommentsAdapter(fragment.getActivity(), new ArrayList<>(feed.getComments().subList(feed.getComments().size()-5, feed.getComments().size())), fragment);
            feedHolder.commentsList.setAdapter(commentsAdapter);
            feedHolder.viewMoreText.setText((feed.getCommentCount() - 5) == 1 ? "View " + (feed.getCommentCount() - 5) + " more comment" : "View " + (feed.getCommentCount() - 5) + " more comments");
        } else {
            if(feed.getCommentCount() != feed.getComments().size()) {
                commentPosition = position;
                loadComments(feed.getId());
            } else {
                commentsExpanded[position] = true;
                CommentsAdapter commentsAdapter = new CommentsAdapter(fragment.getActivity(), feed.getComments(), fragment);
                feedHolder.commentsList.setAdapter(commentsAdapter);
                feedHolder.viewMoreText.setText("Hide comments");
            }
        }
    }

    /**
     * Adapter position and list index are the same because no header row is inserted before the
     * feeds.
     */
    private int toFeedIndex(final int position) {
        return position;
    }

    /**
     * Fetches Vimeo data for the first video's id. The first result's large thumbnail fills the
     * tile, an error loads the placeholder, and an empty result leaves the tile as it is. The
     * holder is captured, so the image goes to whichever row that holder shows when the answer
     * arrives.
     */
    private void loadFeedVideoThumb(Feed feed, final FeedViewHolder holder) {
        VimeoClient.getInstance().loadVimeoVideos(VimeoHelper.getInstance().extractVideoId(feed.getVideos().get(0)), new ValueCallback<List<VimeoResponse>>() {
            @Override
            public void onError(String message) {
                ImageLoader.getInstance().loadResourceWithSize(context, R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, holder.firstImage);
            }

            @Override
            public void onResult(List<VimeoResponse> responses) {
                if(responses != null && responses.size()>0) {
                    ImageLoader.getInstance().loadUrlWithSize(context, responses.get(0).getThumbnail_large(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, holder.firstImage);
                }
            }
        });
    }

    /**
     * Same lookup as loadFeedVideoThumb, for the first video of a shared post.
     */
    private void loadSharedVideoThumb(SharedFeed feed, final FeedViewHolder holder) {
        VimeoClient.getInstance().loadVimeoVideos(VimeoHelper.getInstance().extractVideoId(feed.getVideos().get(0)), new ValueCallback<List<VimeoResponse>>() {
            @Override
            public void onError(String message) {
                ImageLoader.getInstance().loadResourceWithSize(context, R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, holder.firstImage);
            }

            @Override
            public void onResult(List<VimeoResponse> responses) {
                if(responses != null && responses.size()>0) {
                    ImageLoader.getInstance().loadUrlWithSize(context, responses.get(0).getThumbnail_large(), R.drawable.camera_placeholder_white, R.drawable.camera_placeholder_white, holder.firstImage);
                }
            }
        });
    }

    /**
     * Builds a like entry carrying only the current user's photo and puts it first; a null list is
     * replaced by a new one. likeCallback later finds this entry again by comparing photo URLs
     * when the user unlikes.
     */
    private void addRecentLike(Feed feed) {
        RecentLike recentLike = new RecentLike();
        recentLike.setMainImageUrl(AppPreferences.getInstance(context).getUserProfile().getMainImageUrl());
        ArrayList<RecentLike> likes = feed.getRecentLikes();
        likes = likes == null ? new ArrayList<RecentLike>() : likes;
        likes.add(0, recentLike);
        feed.setRecentLikes(likes);
    }

    /**
     * Shows the loading dialog; newCommentCallback hides it whether the post succeeds or fails.
     */
    private void postComment(String feedId, String comment) {
        ProgressDialogManager.getInstance().showProgressForActivity(fragment.getActivity(), com.drarovan.android.R.string.message_loading);
        SocialDataManager.getInstance(fragment.getActivity()).postComment(feedId, comment, newCommentCallback);
    }

    private void openTaggedUser(String userName, List<TaggedUsers> taggedUsers) {
        if(taggedUsers != null && !taggedUsers.isEmpty()) {
            for (TaggedUsers taggedUser : taggedUsers) {
                if(userName.contains(taggedUser.getName().getUserFullName())) {
                    openUserProfile(taggedUser.getId());
                    break;
                }
            }
        }
    }

    /**
     * Creates one link per tag for the literal text '#' plus tag, styled with a fixed colour and
     * no underline. A tap strips every '#' from the tapped text and opens the tag feed over the
     * host, with Back returning here. LinkBuilder styles only occurrences already present in the
     * view's text.
     */
    private void applyFeedTags(TextView detailText, final Feed feed) {
        if(feed.getTags() != null && !feed.getTags().isEmpty()) {
            final List<Link> taggedStringList = new ArrayList<>();
            for (String tag : feed.getTags()) {
                Link taggedString = new Link('#' + tag);
                taggedString.setUnderlined(false);
                taggedString.setTextColor(Color.parseColor("#22bfb9"));
                taggedString.setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String tagText) {
                        SocialTagFeedFragment socialTagFeedFragment = SocialTagFeedFragment.newInstance(tagText.replace("#", ""));
                        fragment.getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragment_container, socialTagFeedFragment)
                                .addToBackStack(null)
                                .hide(fragment)
                                .commitAllowingStateLoss();
                    }
                });
                taggedStringList.add(taggedString);
            }

            LinkBuilder.on(detailText)
                    .addLinks(taggedStringList)
                    .build();
        }
    }

    /**
     * Same as applyFeedTags, for the shared post's tags.
     */
    private void applySharedFeedTags(TextView detailText, final SharedFeed sharedFeed) {
        if(sharedFeed.getTags() != null && !sharedFeed.getTags().isEmpty()) {
            final List<Link> taggedStringList = new ArrayList<>();
            for (String tag : sharedFeed.getTags()) {
                Link taggedString = new Link('#' + tag);
                taggedString.setUnderlined(false);
                taggedString.setTextColor(Color.parseColor("#22bfb9"));
                taggedString.setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String tagText) {
                        SocialTagFeedFragment socialTagFeedFragment = SocialTagFeedFragment.newInstance(tagText.replace("#", ""));
                        fragment.getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragment_container, socialTagFeedFragment)
                                .addToBackStack(null)
                                .hide(fragment)
                                .commitAllowingStateLoss();
                    }
                });
                taggedStringList.add(taggedString);
            }

            LinkBuilder.on(detailText)
                    .addLinks(taggedStringList)
                    .build();
        }
    }

    private void applyTaggedUsers(TextView detailText, final Feed feed) {

        String contentString = feed.getContent();
        if(feed.getTaggedUsers() != null && !feed.getTaggedUsers().isEmpty()) {
            final List<Link> taggedStringList = new ArrayList<>();

            for (TaggedUsers taggedUser : feed.getTaggedUsers()) {
                contentString = contentString.replace(taggedUser.getId(), taggedUser.getName().getUserFullName());

                Link taggedString = new Link('@' + taggedUser.getName().getUserFullName());
                taggedString.setUnderlined(false);
                taggedString.setTextColor(Color.parseColor("#397BDE"));
                taggedString.setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String userName) {
                        openTaggedUser(userName, feed.getTaggedUsers());
                    }
                });
                taggedStringList.add(taggedString);
            }

            // Replaces whatever text the caller set, trimmed or not, with the content after id
            // substitution, before the links are built.
            detailText.setText(contentString);
            LinkBuilder.on(detailText)
                    .addLinks(taggedStringList)
                    .build();
        }
    }

    public void setMyProfile(MyProfileResponse myProfile) {
        this.myProfile = myProfile;
    }

    /**
     * YouTube URLs open the native player with an extracted id under "videoId"; Vimeo URLs pass
     * the whole trimmed URL as "web_view_url"; any other URL does nothing. The id is extracted
     * from the untrimmed argument.
     */
    private void openVideo(String url) {
        String videoUrl = url.trim();
        if(videoUrl.contains("youtu")) {
            String ytId = YoutubeUtils.getInstance().extractVideoId(url);
            Intent youtubeIntent = new Intent(fragment.getActivity(), YouTubePlayerActivity.class);
            youtubeIntent.putExtra("videoId", ytId);
            fragment.startActivity(youtubeIntent);
        } else if(videoUrl.contains("vimeo")){
            Intent vimeoIntent = new Intent(fragment.getActivity(), VimeoPlayerActivity.class);
            vimeoIntent.putExtra("web_view_url", videoUrl);
            fragment.startActivity(vimeoIntent);
        }
    }

    /**
     * Sends an event only from the three feed hosts, with a delta that encodes the host: 1 or 0
     * for follow or unfollow from BrandFeedFragment2, -1 from AllFeedFragment and -2 from
     * BrandFeedFragment, whatever the follow direction.
     */
    private void postFeedEvent(String brandId, boolean isFollow) {
        int delta = isFollow ? 1 : 0;

        if(!(fragment instanceof BrandFeedFragment2) && !(fragment instanceof AllFeedFragment) && !(fragment instanceof BrandFeedFragment))
            return;

        if(fragment instanceof AllFeedFragment)
            delta = fragment instanceof AllFeedFragment ? -1 : delta;

        if(fragment instanceof BrandFeedFragment)
            delta = fragment instanceof BrandFeedFragment ? -2 : delta;

        EventBus.getDefault().post(new MessageEvent(87, delta, brandId));
    }

    /*update the followed state on the feed.*/
    private void updateFollowState(boolean isFollowed) {
        // Marks every feed by the same owner, brand id or user id, as followed or not; the owner
        // is taken from the row in selectedPosition.
        final String userId = getFeedOwnerId(selectedPosition);
        for (int k=0;k<feeds.size();k++) {
            if(userId.equals(getFeedOwnerId(k)))
                feeds.get(k).setFollowed(isFollowed);
        }

        // On the all-feed and brand-feed hosts the list is rebuilt keeping only USER feeds and
        // followed ones. Example: [USER, BRAND A, BRAND A] after unfollowing A keeps only the USER
        // feed; any other unfollowed brand feed is dropped too.
        if (fragment instanceof AllFeedFragment || fragment instanceof BrandFeedFragment) {
            ArrayList<Feed> allFeeds = new ArrayList<>();
            allFeeds.addAll(feeds);
            feeds = new ArrayList<>();
            for(Feed fd : allFeeds)
                if(fd.getFeedType().equals("USER") || fd.isFollowed())
                    feeds.add(fd);
        }
        notifyDataSetChanged();
    }

    /**
     * Shares the link on Facebook with the clicked feed's first image when there is one. When not
     * logged in it starts a login, and facebookCallback runs shareToFacebook again after success,
     * which fetches the link anew.
     */
    private void sharePost(String shareUrl) {
        if(FacebookHelper.isLoggedIn())
            if (feeds.get(clickedPosition).getImageURL().size() > 0)
                FacebookHelper.shareLinkWithImage(fragment.getActivity(), shareUrl, feeds.get(clickedPosition).getImageURL().get(0), feeds.get(clickedPosition).getContent());
            else
                FacebookHelper.shareLink(fragment.getActivity(), shareUrl, feeds.get(clickedPosition).getContent());
        else
            FacebookHelper.login(fragment.getActivity(), facebookCallback);
    }

    /**
     * Opens another user's profile over the host with other_user_id and come_from_social in the
     * arguments; Back returns to this list.
     */
    private void openUserProfile(String userId) {
        Bundle profileBundle = new Bundle();
        profileBundle.putString("other_user_id", userId);
        profileBundle.putBoolean("come_from_social", true);

        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(profileBundle);
        fragment.getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, profileFragment)
                .addToBackStack(null)
                .hide(fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the loading dialog and fetches every comment for the feed; commentsCallback applies
     * them to the row in commentPosition.
     */
    private void loadComments(String feedId) {
        ProgressDialogManager.getInstance().showProgressForActivity(fragment.getActivity(), com.drarovan.android.R.string.message_loading);
        SocialDataManager.getInstance(fragment.getActivity()).getComments(feedId, commentsCallback);
    }

    /**
     * Shared by all holders: the row comes from the view tag, and the button is disabled for one
     * second so a second tap within that second is ignored.
     */
    private View.OnClickListener likeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            view.setEnabled(false);
            int position = Integer.parseInt(view.getTag().toString());
            likeFeed(position);
            new Handler().postDelayed(new Runnable() {
                @Override public void run() { view.setEnabled(true); }
            }, 1000);
        }
    };

    private View.OnClickListener followListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            view.setEnabled(false);
            TextView followText = (TextView) view;
            // The label text chooses the call: exactly "Follow" follows, any other text unfollows.
            if(followText.getText().toString().equals("Follow")) {
                followUser(Integer.parseInt(view.getTag().toString()));
            }else{
                unfollowUser(Integer.parseInt(view.getTag().toString()));
            }
            new Handler().postDelayed(new Runnable() {
                @Override public void run() { view.setEnabled(true); }
            }, 1000);
        }
    };

    /**
     * Opens the comment list with the whole feed serialised as JSON under "detail".
     * selectedPosition is kept so setSelectedCommentCount can update this row on return.
     */
    private View.OnClickListener commentListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            selectedPosition = Integer.parseInt(view.getTag().toString());
            Bundle commentsBundle = new Bundle();
            commentsBundle.putString("detail", new Gson().toJson(feeds.get(selectedPosition)));
            if(fragment instanceof BrandDetailFragment)
                commentsBundle.putBoolean("from_brand_detail", true);

            CommentListFragment commentListFragment = new CommentListFragment();
            commentListFragment.setArguments(commentsBundle);

            fragment.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, commentListFragment)
                    .addToBackStack(null)
                    .hide(fragment)
                    .commitAllowingStateLoss();

            new Handler().postDelayed(new Runnable() {
                        @Override public void run() { view.setEnabled(true); }
                    }, 1000);
        }
    };

    /**
     * Only other users' posts and posts without an author profile open the share dialog; the
     * user's own post re-enables the view at once and does nothing else.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            view.setEnabled(false);
            int position = Integer.parseInt(view.getTag().toString());
            clickedPosition = position;

            String userId = AppPreferences.getInstance(context).getString("user_id");
            Feed.UserProfile userProfile = feeds.get(clickedPosition).getUserProfile();
            if(userProfile == null) {
                ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                shareDialogFragment.setShareListener(shareDialogListener);
                shareDialogFragment.show(fragment.getFragmentManager(), "share_feed");
                new Handler().postDelayed(new Runnable() {
                            @Override public void run() { view.setEnabled(true); }
                        }, 1000);
            } else if(!userProfile.getId().equals(userId)) {
                ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                shareDialogFragment.setShareListener(shareDialogListener);
                shareDialogFragment.show(fragment.getFragmentManager(), "share_feed");
                new Handler().postDelayed(new Runnable() {
                            @Override public void run() { view.setEnabled(true); }
                        }, 1000);
            } else
                view.setEnabled(true);
        }
    };

    /**
     * Option one opens the in-app share screen, option two starts the Facebook share; both hide
     * the keyboard first and act on clickedPosition.
     */
    private ShareDialogFragment.ShareOptionListener shareDialogListener = new ShareDialogFragment.ShareOptionListener() {
        @Override
        public void onOptionOne() {
            KeyboardUtils.hideKeyboard(context);
            shareFeed();
        }

        @Override
        public void onOptionTwo() {
            KeyboardUtils.hideKeyboard(context);
            shareToFacebook(feeds.get(clickedPosition).getId());
        }
    };

    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        // Called after a successful login, it repeats shareToFacebook for the clicked feed; cancel
        // and error do nothing.
        public void shareAfterLogin(LoginResult loginResult) {
            shareToFacebook(feeds.get(clickedPosition).getId());
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            shareAfterLogin(loginResult);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {

        }
    };

    /**
     * Opens the like list with a JSON snapshot of the feed, marks a brand-detail origin when the
     * host is one, and records the row in selectedPosition.
     */
    private View.OnClickListener likeCountListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            view.setEnabled(false);
            selectedPosition = Integer.parseInt(view.getTag().toString());
            Bundle likeBundle = new Bundle();
            likeBundle.putString("detail", new Gson().toJson(feeds.get(selectedPosition)));
            if(fragment instanceof BrandDetailFragment)
                likeBundle.putBoolean("from_brand_detail", true);
            LikeListFragment likeListFragment = new LikeListFragment();
            likeListFragment.setArguments(likeBundle);

            fragment.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, likeListFragment)
                    .addToBackStack(null)
                    .hide(fragment)
                    .commitAllowingStateLoss();
            new Handler().postDelayed(new Runnable() {
                @Override public void run() { view.setEnabled(true); }
            }, 1000);
        }
    };

    /**
     * Finds the first feed with this id, appends the comment at the end of its list, where the
     * collapsed view's last five include it, raises the count by one and rebinds that row only.
     */
    public void addComment(String feedId, Comment comment) {
        for(int i=0;i<feeds.size();++i) {
            if(feeds.get(i).getId().equals(feedId)) {
                feeds.get(i).getComments().add(comment);
                feeds.get(i).setCommentCount(feeds.get(i).getCommentCount() + 1);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Disables the options button for one second around opening the menu.
     */
    private View.OnClickListener optionsListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            view.setEnabled(false);
            showOptionsMenu(view);
            new Handler().postDelayed(new Runnable() {
                @Override public void run() { view.setEnabled(true); }
            }, 1000);
        }
    };

    /**
     * Applies a follow change made elsewhere to every BRAND feed of that brand; unlike
     * updateFollowState, nothing is removed from the list.
     */
    public void updateBrandFollow(String brandId, boolean isFollowed) {
        if(feeds == null || feeds.isEmpty())
            return;

        for(int k=0;k<feeds.size();++k)
            if(feeds.get(k).getFeedType().equals("BRAND") && feeds.get(k).getBrands().getBrandId().equals(brandId))
                feeds.get(k).setFollowed(isFollowed);

        notifyDataSetChanged();
    }

    /**
     * Appends the new feeds and grows commentsExpanded to match, keeping existing flags and
     * setting new ones false. For example, 10 feeds plus 5 gives startSize 10 and a new size of
     * 15.
     */
    public void appendFeeds(ArrayList<Feed> extraFeeds) {
        int startSize = feeds.size();
        // New pages get their comments reversed in place, giving the same order the constructor
        // produces.
        for(Feed extraFeed : extraFeeds)
            Collections.reverse(extraFeed.getComments());
        feeds.addAll(extraFeeds);
        boolean[] newState = new boolean[feeds.size()];
        for(int k=0;k<newState.length;++k) {
            newState[k] = k<commentsExpanded.length ? commentsExpanded[k] : false;
        }
        commentsExpanded = newState;
        notifyItemRangeInserted(startSize, extraFeeds.size());
    }

    /**
     * Takes the caller's list itself instead of a copy, after emptying the old list in place. A
     * null list leaves commentsExpanded empty, but getItemCount needs a non-null list. Comments are
     * taken in the order given: cached feeds were saved already reversed, and callers reverse
     * fresh server pages first.
     */
    public void replaceFeeds(ArrayList<Feed> replacementFeeds) {
        // The last list passed in is kept by reference, so clear() also empties that caller's list
        // before the new one is taken.
        feeds.clear();
        feeds = null;
        feeds = replacementFeeds;
        commentsExpanded = new boolean[feeds == null ? 0 : feeds.size()];
        notifyDataSetChanged();
    }

    public void removeSelectedFeed() {
        // Removes the row stored by deleteFeed; when that was the last row, the host shows its
        // empty state through a method that depends on the host type.
        feeds.remove(selectedPosition);
        if(feeds.isEmpty()) {
            if(fragment instanceof AllFeedFragment)
                ((AllFeedFragment)fragment).showEmptyState();
            else if(fragment instanceof BrandFeedFragment)
                ((BrandFeedFragment)fragment).showEmptyState();
            else if(fragment instanceof ConnectionFeedFragment)
                ((ConnectionFeedFragment)fragment).showEmpty();

        }

        notifyDataSetChanged();
    }

    /**
     * Marks the header's connection as PENDING and rebinds position 0, where the header then shows
     * pending text and drops the request click handler.
     */
    public void markConnectionPending() {
        myProfile.getData().setConnectionStatus("PENDING");
        notifyItemChanged(0);
    }

    /**
     * Starts the report screen with the post id; the result returns to the host fragment's
     * onActivityResult.
     */
    public void reportPost(int position) {
        selectedPosition = position;
        Intent intent = new Intent(fragment.getActivity(), ReportPostActivity.class);
        intent.putExtra("selected_post_id", feeds.get(selectedPosition).getId());
        fragment.startActivityForResult(intent, 39);
    }

    /**
     * Checks for null first because replaceFeeds can leave feeds null.
     */
    public boolean isFeedListEmpty() {
        if(feeds == null)
            return true;

        return feeds.isEmpty();
    }

    public void setSelectedCommentCount(int commentCount) {
        // Updates the row stored by commentListener and rebinds only that row.
        feeds.get(selectedPosition).setCommentCount(commentCount);
        refreshSelectedItem();
    }

    /* refresh recycler view item when like/comment state changed*/
    private void refreshSelectedItem() {
        notifyItemChanged(selectedPosition);
    }

    /**
     * After unfriending, calls refreshFeeds(0) on whichever of the four known host types is
     * present; any other host is not refreshed.
     */
    private void refreshFragmentCount() {
        if(fragment instanceof AllFeedFragment)
            ((AllFeedFragment)fragment).refreshFeeds(0);
        else if(fragment instanceof BrandFeedFragment)
            ((BrandFeedFragment)fragment).refreshFeeds(0);
        else if(fragment instanceof ConnectionFeedFragment)
            ((ConnectionFeedFragment)fragment).refreshFeeds(0);
        else if(fragment instanceof ProfileSocialFragment)
            ((ProfileSocialFragment)fragment).refreshFeeds(0);
    }

    /* updating array list
    * if user likes the post, that post's liked state will be "true" and total likes count will be incremented by 1.
    * if user unlikes the post, it is converse.
    * and if a user likes a post, add a like to this post
    * and if the user unlikes it, find the user's like and remove it from this post*/
    private ApiCallback<LikeFeedResponse> likeCallback = new ApiCallback<LikeFeedResponse>() {
        @Override
        public void onSuccess(LikeFeedResponse data) {
            handleSuccess(data);
        }

        @Override
        public void onFailure(LikeFeedResponse data) {
            handleError(data);
        }

        // Runs only when ErrorHandler.handleError returns true. The like is treated as a toggle of
        // the state before the request: a liked post becomes unliked with the count minus one,
        // otherwise liked with the count plus one. Example: liked with 3 likes becomes unliked
        // with 2.
        public void handleSuccess(LikeFeedResponse data) {
            if(data != null && ErrorHandler.getInstance().handleError(fragment.getActivity(), data)) {
                Feed feed = feeds.get(selectedPosition);
                outer: {
                    if (feed.isLike()) {
                        feed.setLike(false);
                        feed.setLikeCount(feed.getLikeCount() - 1);
                        ArrayList<RecentLike> recentLikes = feed.getRecentLikes();
                        String currentUserMainImageUrl = AppPreferences.getInstance(context).getUserProfile().getMainImageUrl().getUrl();
                        // The user's like is found by matching photo URLs; the loop breaks right
                        // after removing it, which keeps the for-each iterator from throwing
                        // ConcurrentModificationException on the modified list.
                        for (RecentLike like : recentLikes)
                            if (currentUserMainImageUrl.equals(like.getMainImageUrl().getUrl())) {
                                recentLikes.remove(like);
                                break outer;
                            }
                    } else {
                        feed.setLike(true);
                        feed.setLikeCount(feed.getLikeCount() + 1);
                        addRecentLike(feed);
                    }
                }
                refreshSelectedItem();
            }
            // The loading dialog is hidden whatever the outcome.
            ProgressDialogManager.getInstance().hideProgress();
        }

        public void handleError(LikeFeedResponse data) {
            if(data != null && ErrorHandler.getInstance().handleNetworkError(fragment.getActivity(), data)) {
                ToastHelper.getInstance().showToast(fragment.getActivity(), data.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Brand feeds are owned by the brand id, every other type by the author's user id; follow,
     * unfollow and unfriend send this id.
     */
    public String getFeedOwnerId(int position) {
        String feedType = feeds.get(position).getFeedType();
        return feedType.equals("BRAND") ? feeds.get(position).getBrands().getBrandId() : feeds.get(position).getUserProfile().getId();
    }

    /* get feed owner's id, and send request.
    * on success, the hosting fragment reloads its feeds*/
    public void unfriend(int position) {
        // On success the host reloads its feeds instead of the adapter removing rows.
        selectedPosition = position;
        ProgressDialogManager.getInstance().showProgressForActivity(fragment.getActivity(), com.drarovan.android.R.string.message_loading);
        ConnectionService.getInstance(fragment.getActivity()).deleteConnectionWithId(getFeedOwnerId(position), unfriendCallback);
    }

    private ApiCallback<DeleteConnectionWithIdResponse> unfriendCallback = new ApiCallback<DeleteConnectionWithIdResponse>() {
        @Override
        public void onSuccess(DeleteConnectionWithIdResponse data) {
            handleSuccess(data);
        }

        @Override
        public void onFailure(DeleteConnectionWithIdResponse data) {
            handleError(data);
        }

        public void handleSuccess(DeleteConnectionWithIdResponse data) {
            if(data != null && ErrorHandler.getInstance().handleError(fragment.getActivity(), data)) {
                refreshFragmentCount();
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        public void handleError(DeleteConnectionWithIdResponse data) {
            if(data != null && ErrorHandler.getInstance().handleNetworkError(fragment.getActivity(), data)) {
                ToastHelper.getInstance().showToast(fragment.getActivity(), data.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    public void followUser(final int position) {
        selectedPosition = position;
        ProgressDialogManager.getInstance().showProgressForActivity(fragment.getActivity(), com.drarovan.android.R.string.message_loading);
        // The follow request sends the owner id from getFeedOwnerId; on success the event uses the
        // captured position while updateFollowState reads selectedPosition.
        ExploreService.getInstance(context).followBrand(getFeedOwnerId(position), new ApiCallback<FollowResponse>() {
            @Override
            public void onSuccess(FollowResponse data) {
                handleSuccess(data);
            }

            @Override
            public void onFailure(FollowResponse data) {
                handleError(data);
            }

            public void handleSuccess(FollowResponse data) {
                if(data != null && ErrorHandler.getInstance().handleError(fragment.getActivity(), data)) {
                    postFeedEvent(getFeedOwnerId(position), true);
                    updateFollowState(true);
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            public void handleError(FollowResponse data) {
                if(data != null && ErrorHandler.getInstance().handleNetworkError(fragment.getActivity(), data)) {
                    ToastHelper.getInstance().showToast(fragment.getActivity(), data.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    public void unfollowUser(final int position) {
        selectedPosition = position;
        ProgressDialogManager.getInstance().showProgressForActivity(fragment.getActivity(), com.drarovan.android.R.string.message_loading);
        // Mirror of followUser, calling unfollowBrand and passing false on success.
        ExploreService.getInstance(context).unfollowBrand(getFeedOwnerId(position), new ApiCallback<FollowResponse>() {
            @Override
            public void onSuccess(FollowResponse data) {
                handleSuccess(data);
            }

            @Override
            public void onFailure(FollowResponse data) {
                handleError(data);
            }

            public void handleSuccess(FollowResponse data) {
                if(data != null && ErrorHandler.getInstance().handleError(fragment.getActivity(), data)) {
                    postFeedEvent(getFeedOwnerId(position), false);
                    updateFollowState(false);
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            public void handleError(FollowResponse data) {
                if(data != null && ErrorHandler.getInstance().handleNetworkError(fragment.getActivity(), data)) {
                    ToastHelper.getInstance().showToast(fragment.getActivity(), data.getErrorMsg());
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    public void deleteFeed(int position) {
        selectedPosition = position;
        ProgressDialogManager.getInstance().showProgressForActivity(fragment.getActivity(), com.drarovan.android.R.string.message_loading);
        // On success deleteCallback removes the row at selectedPosition.
        SocialDataManager.getInstance(context).deleteFeed(feeds.get(position).getId(), deleteCallback);
    }

    private ApiCallback<DeleteFeedResponse> deleteCallback = new ApiCallback<DeleteFeedResponse>() {
        @Override
        public void onSuccess(DeleteFeedResponse data) {
            handleSuccess(data);
        }

        @Override
        public void onFailure(DeleteFeedResponse data) {
            handleError(data);
        }

        public void handleSuccess(DeleteFeedResponse data) {
            if(data != null && ErrorHandler.getInstance().handleError(fragment.getActivity(), data)) {
                removeSelectedFeed();
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        public void handleError(DeleteFeedResponse data) {
            if(data != null && ErrorHandler.getInstance().handleNetworkError(fragment.getActivity(), data)) {
                ToastHelper.getInstance().showToast(fragment.getActivity(), data.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /**
     * Stores the row before the request so likeCallback toggles the right feed.
     */
    private void likeFeed(int position) {
        ProgressDialogManager.getInstance().showProgress(context);
        selectedPosition = position;
        SocialDataManager.getInstance(context).likeFeed(feeds.get(position).getId(), likeCallback);
    }

    /**
     * Fetches a share URL for the feed id; shareCallback passes it to sharePost.
     */
    public void shareToFacebook(String shareId) {
        ProgressDialogManager.getInstance().showProgressForActivity(fragment.getActivity(), com.drarovan.android.R.string.message_loading);
        SocialDataManager.getInstance(context).getShareLink(shareId, shareCallback);
    }

    private ApiCallback<ShareFacebookResponse> shareCallback = new ApiCallback<ShareFacebookResponse>() {
        @Override
        public void onSuccess(ShareFacebookResponse data) {
            handleSuccess(data);
        }

        @Override
        public void onFailure(ShareFacebookResponse data) {
            handleError(data);
        }

        public void handleSuccess(ShareFacebookResponse data) {
            if(data != null && ErrorHandler.getInstance().handleError(fragment.getActivity(), data)) {
                sharePost(data.getData().getUrl());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        public void handleError(ShareFacebookResponse data) {
            if(data != null && ErrorHandler.getInstance().handleNetworkError(fragment.getActivity(), data)) {
                ToastHelper.getInstance().showToast(fragment.getActivity(), data.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /*open the share screen for the clicked feed*/
    private void shareFeed() {
        Intent shareIntent = new Intent(context, ShareFeedActivity.class);
        // Passes a JSON snapshot of the clicked feed under "detail".
        shareIntent.putExtra("detail", new Gson().toJson(feeds.get(clickedPosition)));
        fragment.startActivity(shareIntent);
    }

    /*on success, show all loaded comments of the feed*/
    private ApiCallback<GetCommentsResponse> commentsCallback = new ApiCallback<GetCommentsResponse>() {
        @Override
        public void onSuccess(GetCommentsResponse data) {
            handleSuccess(data);
        }

        @Override
        public void onFailure(GetCommentsResponse data) {
            handleError(data);
        }

        // Replaces the feed's comments with the full set and marks the row expanded. The list is
        // not reversed here, unlike in the constructor, because the comments endpoint already
        // returns them oldest first.
        public void handleSuccess(GetCommentsResponse data) {
            if(data != null && ErrorHandler.getInstance().handleError(fragment.getActivity(), data)) {
                feeds.get(commentPosition).setComments(data.getComments());
                commentsExpanded[commentPosition] = true;
                // Rebinds all rows; the row at commentPosition now shows the full list because its
                // flag is set.
                notifyDataSetChanged();
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        public void handleError(GetCommentsResponse data) {
            if(data != null && ErrorHandler.getInstance().handleNetworkError(fragment.getActivity(), data)) {
                ToastHelper.getInstance().showToast(fragment.getActivity(), data.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    /*broadcast the posted comment and clear the input*/
    private ApiCallback<NewCommentResponse> newCommentCallback = new ApiCallback<NewCommentResponse>() {
        @Override
        public void onSuccess(NewCommentResponse data) {
            handleSuccess(data);
        }

        @Override
        public void onFailure(NewCommentResponse data) {
            handleError(data);
        }

        public void handleSuccess(NewCommentResponse data) {
            if (data != null && ErrorHandler.getInstance().handleError(fragment.getActivity(), data)) {

                Comment comment = new Comment();
                // The comment text is read back from the input box, so it has to stay unchanged
                // until the response; it is cleared only after success, and on failure the text
                // stays in the box.
                comment.setComment(pendingHolder.commentInput.getText().toString());

                comment.setCommentTime(Calendar.getInstance().getTimeInMillis());

                UserProfile profile = AppPreferences.getInstance(context).getUserProfile();
                comment.setUserName(profile.getName().getFirstName() + " " + profile.getName().getLastName());
                // Fills the user object returned by the new Comment with the signed-in user's
                // names and photo URL from preferences; these calls need getUser, its name and its
                // image URL to be non-null on a fresh Comment.
                Comment.CommentUser user = comment.getUser();
                user.getName().setFirstName(profile.getName().getFirstName());
                user.getName().setLastName(profile.getName().getLastName());
                user.getImageUrl().setUrl(profile.getMainImageUrl().getUrl());
                comment.setUser(user);

                // The comment is not added to feeds here; it is sent as an event carrying the feed
                // id and the comment as JSON, and the list changes only when addComment is called
                // with it.
                EventBus.getDefault().post(new MessageEvent(98, feeds.get(commentPosition).getId(), new Gson().toJson(comment)));
                pendingHolder.commentInput.setText("");
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        public void handleError(NewCommentResponse data) {
            if(data != null && ErrorHandler.getInstance().handleNetworkError(fragment.getActivity(), data)) {
                ToastHelper.getInstance().showToast(fragment.getActivity(), data.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };

}
