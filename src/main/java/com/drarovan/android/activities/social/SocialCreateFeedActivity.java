/*
 * Builds the screen for writing a social feed post: free text with @-mentions, up to four attached
 * images or one link preview, and a choice of target groups. onCreate wires the views and
 * listeners, then fetches connection groups. That response fills the group picker and, when there
 * are connections, turns on mention autocomplete. Images come from an inline gallery grid or from
 * MessageEvents with code 32. Every add path raises imageCount, appends to both image lists and
 * redraws the image grid. Pasting a URL swaps it for a link preview, which disables image
 * attachment until closed, and submitting hands everything to SocialDataManager on a background
 * thread.
 */
package com.drarovan.android.activities.social;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.chat.adapter.ImageGridAdapter;
import com.drarovan.android.adapters.ConnectionSearchPresenter;
import com.drarovan.android.adapters.GroupListAdapter2;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.d.ImagePicker;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.GetConnectionGroupResponse;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse.MyConnection;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.model.apiresponse.social.ParseUrlResponse;
import com.drarovan.android.model.apiresponse.social.SharedFeed;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.recyclerview.LoadCallback;
import com.drarovan.android.recyclerview.PageListener;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.FileHelper;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.NetworkUtils;
import com.drarovan.android.utilities.PermissionManager;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.utilities.YoutubeUtils;
import com.drarovan.android.views.AttachmentImageView;
import com.drarovan.android.views.CutCopyPasteEditText;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;
import com.otaliastudios.autocomplete.CharPolicy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import pl.droidsonroids.gif.GifImageView;

/**
 * All state lives in this activity's fields and is shared by its anonymous listeners and
 * callbacks. imageCount, the two image lists and linkData together decide whether there is
 * anything to post.
 */
public class SocialCreateFeedActivity extends BaseActivity {

    /**
     * Set to the activity itself in onCreate and used by listeners and callbacks for toasts and
     * keyboard calls.
     */
    private Context context;
    private Toolbar toolbar;

    /**
     * After a paste that contains a URL, its tag holds that URL; sendPost reads the tag only while
     * linkData is non-null.
     */
    private CutCopyPasteEditText feedEdit;
    private ImageView cameraButton;
    private LinearLayout imagesLayout;
    private LinearLayout sourceDataLayout;
    private ImageView sourceImage;
    private ImageView sourceCloseButton;
    private TextView sourceTitle;
    private TextView sourceHost;

    /**
     * Its selected flag records whether the post currently has content, which lets
     * updateSendButton act only when that state flips.
     */
    private GifImageView postButton;
    /**
     * In-layout confirmation overlay: tv_yes finishes the activity and tv_no hides the overlay
     * again.
     */
    private FrameLayout discardDialog;

    private TextView privacyText;
    private TextView privacyLabel;
    private LinearLayout privacyLayout;
    private RecyclerView groupRecycler;
    /**
     * Stays null until loadGroups succeeds; handleBackNavigation and sendPost treat null as no
     * group selection.
     */
    private GroupListAdapter2 groupAdapter;

    /**
     * photoLayout hosts the gallery grid, photoButton toggles it, and photoDivider is visible only
     * while the panel is open.
     */
    private LinearLayout photoLayout;
    private ImageView photoButton;
    private LinearLayout photoDivider;

    /**
     * Passed to PermissionManager and matched in onRequestPermissionsResult; results with any
     * other code go to cameraHelper.
     */
    private static final int GALLERY_PERMISSION_REQUEST_CODE = 17;
    /**
     * A new picker is created on each camera tap, so this stays null until the first tap and the
     * result handlers skip it until then.
     */
    private ImagePicker cameraHelper;
    /**
     * Receives the same strings as selectedImagePaths on every add; its size forms the file name
     * passed to the picker in onActivityResult.
     */
    private ArrayList<String> selectedImageNames;
    private ArrayList<String> selectedImagePaths;

    /**
     * Kept between 0 and 4 by the add paths and must move in step with selectedImagePaths, because
     * refreshImageViews reads that many entries from the list.
     */
    private int imageCount = 0;
    private SimpleDraweeView youtubeThumbnail;

    /**
     * Shared MATCH_PARENT params for every AttachmentImageView placed in a grid cell.
     */
    LinearLayout.LayoutParams imageLayoutParams;
    /**
     * Indexed by imageCount - 1 to choose the container for one, two, three or four images; for
     * example, imageCount 3 shows ll_three_image.
     */
    private int[] oneImageIds = {R.id.ll_one_image, R.id.ll_two_image,
            R.id.ll_three_image, R.id.ll_four_image};

    /**
     * Cells of the two-image layout, filled in the same order as selectedImagePaths.
     */
    private int[] twoImageIds = {R.id.ll_two_image_1, R.id.ll_two_image_2};

    /**
     * Cells of the three-image layout, filled from selectedImagePaths entries 0 to 2.
     */
    private int[] threeImageIds = {R.id.ll_three_image_1, R.id.ll_three_image_2,
            R.id.ll_three_image_3};

    /**
     * Cells of the four-image layout, filled from selectedImagePaths entries 0 to 3.
     */
    private int[] fourImageIds = {R.id.ll_four_image_1, R.id.ll_four_image_2,
            R.id.ll_four_image_3, R.id.ll_four_image_4};

    /**
     * Non-null only after a successful link preview. While set, it counts as content, and sendPost
     * sends no images but does send the URL stored in feedEdit's tag.
     */
    private SharedFeed.SourceData linkData = null;

    /**
     * Replaced by the connection list from loadGroups and handed to the mention presenter.
     */
    List<MyConnection> connections = new ArrayList<>();
    /**
     * Every connection picked from the mention popup is appended here, including repeats. Entries
     * stay even if the mention text is later edited away, and they are used only for name-to-id
     * replacement.
     */
    List<MyConnection> mentionedConnections = new ArrayList<>();

    /**
     * One listener serves both the post and camera buttons and dispatches on view identity.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == postButton) {
                submitPost();
            } else if (v == cameraButton) {
                // Before the picker starts, the keyboard is hidden and the gallery panel is
                // closed, with its icon and divider reset.
                KeyboardUtils.hideKeyboard(context);
                photoButton.setImageResource(R.drawable.ic_photo);
                photoDivider.setVisibility(View.INVISIBLE);
                photoLayout.setVisibility(View.GONE);
                // The cap of four matches the four layouts listed in oneImageIds.
                if (imageCount < 4) {
                    cameraHelper = new ImagePicker(SocialCreateFeedActivity.this);
                    cameraHelper.startImageSelection();
                } else {
                    ToastHelper.getInstance().showToast(context,
                            R.string.message_exceed);
                }
            }
        }
    };

    /**
     * The view's tag is cast to String and removed by value from both lists. List.remove(Object)
     * drops only the first equal entry, so a path attached twice loses one copy per tap.
     */
    private View.OnClickListener imageRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // This guard keeps imageCount from going below zero.
            if (imageCount > 0) {
                String imageIndex = (String) v.getTag();

                selectedImagePaths.remove(imageIndex);
                selectedImageNames.remove(imageIndex);
                imageCount--;

                refreshImageViews();
                updateSendButton();
            }

        }
    };

    /**
     * The keyboard's Go action submits the post; returning false for other actions leaves them to
     * default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only IME_ACTION_GO submits the post, and returning true marks that action as
            // handled.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submitPost();
                return true;
            }
            return false;
        }
    };

    /**
     * By the time these run, submitPost has already called finish, so they only show toasts, post
     * an event and hide the progress dialog.
     */
    private  ApiCallback<BaseResponse> postCallback = new ApiCallback<BaseResponse>(){

        @Override
        public void onSuccess(BaseResponse response) {


            if (response != null) {
                // The success toast and event follow only when ErrorHandler.handleError returns
                // true for the response.
                if (ErrorHandler.getInstance().handleError(
                        SocialCreateFeedActivity.this, response)) {
                    ToastHelper.getInstance().showMessage(context,
                            R.string.msg_post_success);
                    // Broadcasts a MessageEvent with request code 37 and an empty message on the
                    // default EventBus after a successful post.
                    EventBus.getDefault().post(new MessageEvent(37, ""));
                }
            }

            // The progress dialog is hidden on every outcome, including a null response.
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(BaseResponse response) {
            if (response != null) {
                // The server's error message is shown only when handleNetworkError returns true.
                if (ErrorHandler.getInstance().handleNetworkError(
                        SocialCreateFeedActivity.this, response)) {
                    ToastHelper.getInstance().showToast(
                            SocialCreateFeedActivity.this,
                            response.getErrorMsg());
                }
            }

            ProgressDialogManager.getInstance().hideProgress();
        }
    };

    // Replaces the display names of mentioned connections with their user ids.
    private String applyStatusBarForActivity(String content) {
        // Each name is replaced everywhere in the text, in mention order, and the leading "@"
        // stays. For example, with "Ann Lee" mapped to "u12", "hi @Ann Lee" becomes "hi @u12".
        if (mentionedConnections != null && !mentionedConnections.isEmpty()) {
            for (MyConnection connection : mentionedConnections) {
                content = content.replace(connection.getFullUserName(), connection.getUserId());
            }
        }
        return content;
    }

    /**
     * Keeps groups whose name is neither null nor empty, preserving order. The source list must be
     * non-null; for example, names ["Work", "", null] leave only "Work".
     */
    private List<Group> filterNamedGroups(List<Group> source) {
        List<Group> filterGroups = new ArrayList<>();
        for (Group group : source) {
            if (group.getName() != null && !group.getName().equals("")) {
                filterGroups.add(group);
            }
        }
        return filterGroups;
    }

    private void loadLinkPreview(final String url) {
        // Clearing linkData first means a failed or empty response leaves no link attached, and
        // sendPost then ignores feedEdit's tag.
        linkData = null;
        ProgressDialogManager.getInstance().showProgressWithMessage(this,
                "Fetching data...");
        // On success with data, the image area and YouTube thumbnail are hidden and the source
        // card is filled. Both image buttons are disabled until the card's close button is tapped.
        // On failure, only the progress dialog is hidden.
        SocialDataManager.getInstance(this).parseUrl(url, new ApiCallback<ParseUrlResponse>() {
            @Override
            public void onSuccess(ParseUrlResponse response) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(
                            SocialCreateFeedActivity.this, response)) {
                        linkData = response.getData();
                        if (linkData != null) {
                            youtubeThumbnail.setVisibility(View.GONE);
                            imagesLayout.setVisibility(View.GONE);
                            sourceDataLayout.setVisibility(View.VISIBLE);
                            // Media type "video" goes through showLinkPreview, which handles
                            // YouTube thumbnails. Other types load the link's image if there is
                            // one, and the close button appears only when an image is loaded.
                            if (linkData.getMediaType() != null &&
                                    linkData.getMediaType().equals("video")) {
                                showLinkPreview(url);
                            } else if (linkData.getImage() != null &&
                                    !linkData.getImage().equals("")) {
                                ImageLoader.getInstance().loadUrl(SocialCreateFeedActivity.this,
                                        linkData.getImage(), sourceImage);
                                sourceCloseButton.setVisibility(View.VISIBLE);
                            }
                            // Title and host are written only when present, so missing values
                            // leave whatever text the views already hold.
                            if (linkData.getTitle() != null &&
                                    !linkData.getTitle().equals("")) {
                                sourceTitle.setText(linkData.getTitle());
                            }
                            if (linkData.getHost() != null && !linkData.getHost().equals("")) {
                                sourceHost.setText(linkData.getHost());
                            }
                            // This runs after linkData is set, so the link alone is enough to
                            // enable posting.
                            updateSendButton();
                            cameraButton.setImageResource(R.drawable.ic_photo_camera_disabled);
                            cameraButton.setEnabled(false);
                            photoButton.setImageResource(R.drawable.ic_photo_disabled);
                            photoButton.setEnabled(false);
                        }
                    }
                }

                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(ParseUrlResponse response) {

                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    private void showLinkPreview(String url) {
        // Any URL containing "youtu" takes the YouTube path. An empty video id returns without
        // showing an image or the close button.
        if (url.contains("youtu")) {
            String videoId = YoutubeUtils.getInstance().extractVideoId(url);
            if (videoId.equals("")) {
                return;
            }
            // Picasso loads the default thumbnail for the extracted id and shows the placeholder
            // while it loads.
            Picasso.get().load(YoutubeUtils.getInstance().getDefaultThumbnailUrl(videoId)).placeholder(R.drawable.camera_placeholder_white).into(sourceImage);
        } else if (linkData.getImage() != null &&
                !linkData.getImage().equals("")) {
            ImageLoader.getInstance().loadUrl(this, linkData.getImage(), sourceImage);
        } else {
            return;
        }
        // This is reached only when an image load was started, so the close button never appears
        // over an empty card.
        sourceCloseButton.setVisibility(View.VISIBLE);

    }

    /**
     * Sets a fixed title and a white toolbar; the navigation icon goes through
     * handleBackNavigation, just like the system back key.
     */
    private void initToolbar() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        TextView textViewTitle = (TextView) toolbar
                .findViewById(R.id.tvTitleToolBar);
        ImageView navigationImage = (ImageView) toolbar
                .findViewById(R.id.ivNavigation);
        textViewTitle.setText("Write a Status");
        toolbar.setContentInsetStartWithNavigation(0);
        textViewTitle.setTextColor(ContextCompat.getColor(this,
                R.color.social_tool_bar));
        toolbar.setBackgroundColor(Color.WHITE);
        navigationImage.setImageResource(R.drawable.ic_left);
        navigationImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackNavigation();
            }
        });
    }

    /**
     * Must run before bindListeners and before loadGroups, because both use the views looked up
     * here.
     */
    private void initViews() {
        feedEdit = (CutCopyPasteEditText) this.findViewById(R.id.edt_feed);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);
        imagesLayout = (LinearLayout) findViewById(R.id.lLayout_images);
        sourceDataLayout = (LinearLayout) findViewById(R.id.ll_source_data);
        sourceImage = (ImageView) findViewById(R.id.iv_image);
        sourceCloseButton = (ImageView) findViewById(R.id.iv_close);
        sourceTitle = (TextView) findViewById(R.id.tv_title);
        sourceHost = (TextView) findViewById(R.id.tv_host);
        // Closing the preview undoes what loadLinkPreview changed: the image area is shown again,
        // linkData is cleared and both image buttons are re-enabled. feedEdit's tag is left as is,
        // but it is ignored while linkData is null.
        sourceCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesLayout.setVisibility(View.VISIBLE);
                sourceDataLayout.setVisibility(View.GONE);
                linkData = null;
                updateSendButton();
                cameraButton.setImageResource(R.drawable.ic_photo_camera);
                cameraButton.setEnabled(true);
                photoButton.setImageResource(R.drawable.ic_photo);
                photoButton.setEnabled(true);
            }
        });
        postButton = (GifImageView) findViewById(R.id.btn_post);
        photoLayout = (LinearLayout) findViewById(R.id.ll_photo);
        photoButton = (ImageView) findViewById(R.id.iv_photo);
        photoDivider = (LinearLayout) findViewById(R.id.divider_photo);
        youtubeThumbnail = (SimpleDraweeView) findViewById(R.id.iv_youtu);
        imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        discardDialog = (FrameLayout) findViewById(R.id.ll_confirm_discard);
        findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardDialog.setVisibility(View.GONE);
            }
        });
        privacyText = (TextView) findViewById(R.id.tv_privacy);
        privacyLabel = (TextView) findViewById(R.id.tv_privacy1);
        privacyLayout = (LinearLayout) findViewById(R.id.ll_privacy);
        groupRecycler = (RecyclerView) findViewById(R.id.recycler_group);
        groupRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Opens the group picker in place of the post area; handleBackNavigation reverses this and
        // copies the selection into both privacy labels.
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_post).setVisibility(View.GONE);
            }
        });
        // Tapping the label inside the picker acts as back, which closes the picker and updates
        // the labels.
        privacyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackNavigation();
            }
        });

        feedEdit.setOnCutCopyPasteListener(new CutCopyPasteEditText.CutCopyPasteListener() {

            @Override
            public void onCut() {

            }

            @Override
            public void onCopy() {

            }

            @Override
            public void onPaste() {
                // Reads the whole text after the paste, not just the pasted part.
                String content = feedEdit.getText().toString();
                List<String> linkList = AppUtils.extractUrls(content);
                if (!linkList.isEmpty()) {
                    String url = linkList.get(0);
                    loadLinkPreview(url);
                    String newContent = content.replace(url, "");
                    // setText with a plain String drops existing spans, such as bolded mentions.
                    // It also fires the TextWatcher, which re-evaluates the post button.
                    feedEdit.setText(newContent);
                    feedEdit.setTag(url);
                }
            }
        });

        feedEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit re-checks whether the post has content.
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Runs on every layout pass and copies the height of the first three-image cell onto
        // ll_two, so the two-image row always matches the three-image row's height once that row
        // has been laid out; until then ll_two keeps its own height.
        findViewById(R.id.ll_three_image_1).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = findViewById(R.id.ll_three_image_1).getHeight();
                        LinearLayout.LayoutParams layoutParams =
                                (LinearLayout.LayoutParams) findViewById(R.id.ll_two).getLayoutParams();
                        // Only a changed height is set, since setting it asks for another layout pass.
                        if (height > 0 && layoutParams.height != height) {
                            layoutParams.height = height;
                            findViewById(R.id.ll_two).setLayoutParams(layoutParams);
                        }
                    }
                });
    }

    /**
     * Acts only on transitions, using the selected flag as the remembered state. Until the first
     * transition, the button keeps its look and enabled state from the layout.
     */
    private void updateSendButton() {
        if (isFeedEmpty()) {
            if (postButton.isSelected()) {
                postButton.setImageResource(R.drawable.ic_send_deactivate_gif);
                postButton.setSelected(false);
                postButton.setEnabled(false);
            }
        } else if (!postButton.isSelected()) {
            postButton.setImageResource(R.drawable.ic_send_activate_gif);
            postButton.setSelected(true);
            postButton.setEnabled(true);

        }
    }

    /**
     * Empty means no attached images, whitespace-only text and no link. For example, "  " alone
     * counts as empty, while one image with no text does not.
     */
    private boolean isFeedEmpty() {
        boolean isImagesEmpty = imageCount < 1;
        boolean isFeedEmpty = feedEdit.getText().toString().trim().isEmpty();
        boolean isLinkEmpty = linkData == null;

        return isImagesEmpty && isFeedEmpty && isLinkEmpty;
    }

    /**
     * Connects the post, camera, editor and photo controls to their handlers; it must run after
     * initViews.
     */
    private void bindListeners() {
        postButton.setOnClickListener(actionClickListener);
        cameraButton.setOnClickListener(actionClickListener);
        feedEdit.setOnEditorActionListener(editorActionListener);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the panel hides the keyboard and then requests storage permission; the
                // grid itself is built later by openGallery. Closing the panel only hides it and
                // keeps the grid.
                if (photoLayout.getVisibility() == View.GONE) {
                    KeyboardUtils.hideKeyboard(SocialCreateFeedActivity.this);
                    photoButton.setImageResource(R.drawable.ic_photo_selected);
                    photoDivider.setVisibility(View.VISIBLE);
                    photoLayout.setVisibility(View.VISIBLE);
                    requestGalleryPermission();

                } else {
                    photoButton.setImageResource(R.drawable.ic_photo);
                    photoDivider.setVisibility(View.INVISIBLE);
                    photoLayout.setVisibility(View.GONE);
                }
            }
        });

        // Hides the photo panel when the keyboard opens.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    photoButton.setImageResource(R.drawable.ic_photo);
                    photoDivider.setVisibility(View.INVISIBLE);
                    photoLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * openGallery can run from onStart, from onFinish and from onRequestPermissionsResult. Each
     * call rebuilds photoLayout, so repeated calls still leave one grid.
     */
    private void requestGalleryPermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Labels given to PermissionManager in the same order as the permissions above.
        String[] description = {"Gallery", "Storage"};
        PermissionManager.getInstance().requestPermissions(this,
                permissions, GALLERY_PERMISSION_REQUEST_CODE, description,
                new LoadCallback() {
                    @Override
                    public void onStart() {
                        openGallery();
                    }

                    @Override
                    public void onError(String error) {
                        ToastHelper.getInstance().showToast(
                                SocialCreateFeedActivity.this,
                                R.string.permission_denied_photo);
                    }

                    @Override
                    public void onFinish() {
                        openGallery();
                    }
                });
    }

    /**
     * Image paths come from FileHelper. A tap on a grid cell closes the panel and attaches that
     * image if fewer than four are already attached.
     */
    private void openGallery() {
        final ArrayList<String> imagePaths = FileHelper.getInstance()
                .getImagePaths(this);
        if (imagePaths == null || imagePaths.isEmpty()) {
            return;
        }

        // Each call replaces the grid in photoLayout. It returns early without a grid when no
        // image paths are found.
        GridView gallery = new GridView(this);
        // Three columns with 2-pixel gaps in both directions.
        gallery.setNumColumns(3);
        gallery.setColumnWidth(GridView.AUTO_FIT);
        gallery.setHorizontalSpacing(2);
        gallery.setVerticalSpacing(2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        gallery.setLayoutParams(layoutParams);
        photoLayout.removeAllViews();
        photoLayout.addView(gallery);
        ImageGridAdapter imageGridAdapter = new ImageGridAdapter(this,
                imagePaths);
        gallery.setAdapter(imageGridAdapter);
        imageGridAdapter.setOnImageClickListener(new PageListener() {
            @Override
            public void onPage(int position) {
                KeyboardUtils
                        .hideKeyboard(SocialCreateFeedActivity.this);
                photoLayout.setVisibility(View.GONE);
                photoButton.setImageResource(R.drawable.ic_photo);
                photoDivider.setVisibility(View.INVISIBLE);
                // The position indexes the same imagePaths list that backs the adapter, which is
                // why it is captured as final.
                String imagePath = imagePaths.get(position);
                // Same cap as the camera path; the path is appended to both lists before the grid
                // is redrawn.
                if (imageCount < 4) {
                    imageCount++;
                    selectedImagePaths.add(imagePath);
                    selectedImageNames.add(imagePath);
                    refreshImageViews();
                } else {
                    ToastHelper.getInstance().showToast(
                            SocialCreateFeedActivity.this,
                            "You can select 4 photos at maxium");
                }
            }
        });
    }

    private void submitPost() {
        // Without a network connection, only a toast is shown and the screen stays open.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // This check matches isFeedEmpty, except that it uses the size of selectedImagePaths
            // instead of imageCount.
            if (feedEdit.getText().toString().trim().isEmpty() && selectedImagePaths.size() < 1 && linkData == null) {
                ToastHelper.getInstance().showToast(this, R.string.validation_create_feed);
                return;
            }

            // The keyboard is hidden through the focused view's window token, and only when some
            // view has focus.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            ToastHelper.getInstance().showToast(context, R.string.msg_post_updating);
            // sendPost reads feedEdit, groupAdapter and linkData on this new thread while finish
            // is requested right after start.
            Thread thread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            sendPost();
                        }
                    }
            );
            thread.start();
            finish();
        } else {
            ToastHelper.getInstance().showToast(this,
                    R.string.error_no_Network);
        }
    }

    /**
     * Handles three cases in order. An open group picker is closed and its selection is copied
     * into the labels. Empty text with no images exits normally. Otherwise the discard overlay is
     * shown. A link preview alone does not trigger the overlay.
     */
    private void handleBackNavigation() {
        KeyboardUtils.hideKeyboard(this);
        if (privacyLayout.getVisibility() == View.VISIBLE) {
            privacyLayout.setVisibility(View.GONE);
            findViewById(R.id.ll_post).setVisibility(View.VISIBLE);
            if (groupAdapter != null) {
                String label = groupAdapter.getSelectedNames();
                // An empty selection is shown as "All".
                if (label.equals("")) {
                    label = "All";
                }
                privacyText.setText(label);
                privacyLabel.setText(label);
            }
        } else if (feedEdit.getText().toString().trim().isEmpty() &&
                selectedImagePaths.size() <= 0) {
            super.onBackPressed();
        } else {
            discardDialog.setVisibility(View.VISIBLE);
        }
    }

    private void sendPost() {
        List<String> groupIds = null;
        // An empty id list is sent when there is no adapter or when the selected names are exactly
        // "All"; otherwise the adapter's selected ids are sent.
        if (groupAdapter == null || groupAdapter.getSelectedNames().equals("All")) {
            groupIds = new ArrayList<>();
        } else {
            groupIds = groupAdapter.getSelectedIds();
        }
        // Mention names are swapped for user ids first; an empty result falls back to the
        // unchanged text.
        String text = applyStatusBarForActivity(feedEdit.getText().toString());
        if (text.equals("")) {
            text = feedEdit.getText().toString();
        }
        // Images are sent only when there is no link. The URL from feedEdit's tag is sent only
        // when there is a link, and the empty list is passed in place of images in that case.
        SocialDataManager.getInstance(this).createFeed(text,
                linkData == null ? selectedImagePaths : new ArrayList<String>(), groupIds, linkData, linkData == null ? null : (String) feedEdit.getTag(), postCallback);
    }

    /**
     * Fetches groups and connections together. The group list and mention autocomplete both depend
     * on this call succeeding, and a failure only shows a toast.
     */
    private void loadGroups() {
        CloudApiClient.getInstance(this).getConnectionGroups(new ApiCallback<GetConnectionGroupResponse>(){
            @Override
            public void onSuccess(GetConnectionGroupResponse response) {
                if (response != null) {
                    if (ErrorHandler.getInstance().handleError(
                            SocialCreateFeedActivity.this, response)) {
                        if (response.getData() != null) {
                            List<Group> groups = new ArrayList<>();
                            // A "All" entry with an empty second value is always listed first,
                            // ahead of the named groups.
                            groups.add(new Group("All", ""));
                            // getGroups() must be non-null here, because filterNamedGroups
                            // iterates over it.
                            groups.addAll(filterNamedGroups(response.getData().getGroups()));
                            groupAdapter = new GroupListAdapter2(
                                    SocialCreateFeedActivity.this,
                                    groups);
                            groupRecycler.setAdapter(groupAdapter);
                            connections = response.getData().getConnections();
                            // Mention autocomplete is set up only when at least one connection
                            // exists.
                            if (connections != null && !connections.isEmpty()) {
                                setupMentions();
                            }
                        }

                    }
                }
            }
            @Override
            public void onFailure(GetConnectionGroupResponse response) {

                if (response != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(
                            SocialCreateFeedActivity.this, response)) {
                        ToastHelper.getInstance().showToast(context,
                                response.getErrorMsg());
                    }
                }

            }

        });
    }

    /**
     * Typing '@' opens a white popup, at elevation 6, whose items come from
     * ConnectionSearchPresenter filtering the connections. Picking an item rewrites the '@' query
     * as a bolded full name and records the connection.
     */
    private void setupMentions() {

        ColorDrawable drawable = new ColorDrawable(Color.WHITE);
        CharPolicy tokenizer = new CharPolicy('@');
        ConnectionSearchPresenter presenter = new ConnectionSearchPresenter(this, connections);
        AutocompleteCallback<MyConnection> mentionListener = new AutocompleteCallback<MyConnection>() {
            @Override
            public void onPopupVisibilityChanged(boolean isShow) {

            }

            @Override
            public boolean onPopupItemClicked(Editable editableText, MyConnection content) {
                // getQueryRange gives the bounds of the text after '@', so start - 1 points at the
                // '@' itself. With no active query, the method returns false and changes nothing.
                int[] mentionSpanBounds = CharPolicy.getQueryRange(editableText);

                if (mentionSpanBounds == null) {
                    return false;
                }

                int mentionTextStart = mentionSpanBounds[0];
                int mentionTextEnd = mentionSpanBounds[1];

                mentionedConnections.add(content);

                // For example, with "hi @an" and "Ann Lee", the query range is [4, 6]. replace(3,
                // 6, "@Ann Lee ") gives "hi @Ann Lee ", and the bold span runs from 3 to 4 + 9 - 1
                // = 12, covering all nine characters.
                String mentionPart = "@" + content.getFullUserName() + " ";

                editableText.replace(mentionTextStart - 1, mentionTextEnd, mentionPart);
                editableText.setSpan(new StyleSpan(Typeface.BOLD),
                        mentionTextStart - 1, mentionTextStart + mentionPart.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            }
        };
        Autocomplete.<MyConnection>on(feedEdit).with(6.0F).with(drawable).with(tokenizer).with(presenter).with(mentionListener).build();
    }


    /**
     * All four containers are hidden, and then the one matching imageCount is shown. Its cells are
     * cleared and refilled from the first imageCount paths, each with imageRemoveListener
     * attached. With imageCount 0, nothing is shown.
     */
    public void refreshImageViews() {

        for (int i = 0; i < 4; i++) {
            findViewById(oneImageIds[i]).setVisibility(View.GONE);
        }

        if (imageCount > 0) {
            findViewById(oneImageIds[imageCount - 1]).setVisibility(View.VISIBLE);
        }

        switch (imageCount) {
            case 1:
                LinearLayout oneImageLayout = (LinearLayout) findViewById(R.id.ll_one_image);
                // Clearing the cell first keeps repeated redraws from stacking image views.
                oneImageLayout.removeAllViews();
                AttachmentImageView oneImageView = new AttachmentImageView(this);
                oneImageView.setImageFromFile(selectedImagePaths.get(0));
                oneImageView.setClickListener(imageRemoveListener);
                oneImageLayout.addView(oneImageView, imageLayoutParams);

                break;
            case 2:
                for (int i = 0; i < 2; i++) {
                    LinearLayout twoImageLayout = (LinearLayout) findViewById(twoImageIds[i]);
                    twoImageLayout.removeAllViews();
                    AttachmentImageView twoImageView = new AttachmentImageView(this);
                    twoImageView.setImageFromFile(selectedImagePaths.get(i));
                    twoImageView.setClickListener(imageRemoveListener);
                    twoImageLayout.addView(twoImageView, imageLayoutParams);
                }
                break;
            case 3:
                for (int i = 0; i < 3; i++) {
                    LinearLayout thressImageLayout = (LinearLayout) findViewById(threeImageIds[i]);
                    thressImageLayout.removeAllViews();
                    AttachmentImageView threeImageView = new AttachmentImageView(this);
                    threeImageView.setImageFromFile(selectedImagePaths.get(i));
                    threeImageView.setClickListener(imageRemoveListener);
                    thressImageLayout.addView(threeImageView, imageLayoutParams);
                }
                break;
            case 4:
                for (int i = 0; i < 4; i++) {
                    LinearLayout fourImageLayout = (LinearLayout) findViewById(fourImageIds[i]);
                    fourImageLayout.removeAllViews();
                    AttachmentImageView fourImageView = new AttachmentImageView(this);
                    fourImageView.setImageFromFile(selectedImagePaths.get(i));
                    fourImageView.setClickListener(imageRemoveListener);
                    fourImageLayout.addView(fourImageView, imageLayoutParams);
                }
                break;
            default:
                break;
        }

        updateSendButton();

    }

    /**
     * Has no null check, so groupAdapter must already be set; it uses the same "All" fallback as
     * handleBackNavigation.
     */
    public void updatePrivacyLabel() {
        String label = groupAdapter.getSelectedNames();
        if (label.equals("")) {
            label = "All";
        }
        privacyText.setText(label);
        privacyLabel.setText(label);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker receives a file name of "filename" plus the count of selected names; for
        // example, two attached images give "filename2".
        if (cameraHelper != null) {
            cameraHelper.handleActivityResult(requestCode, resultCode, data,
                    "filename" + selectedImageNames.size());
        }

        // Runs after every result, whatever the request code, and rebuilds the grid in
        // photoLayout.
        openGallery();
    }

    @Override
    public void onBackPressed() {
        // System back follows the same path as the toolbar icon, so the picker, the discard
        // overlay and normal exit are all handled in one place.
        handleBackNavigation();
    }

    /**
     * Order matters: views are found before listeners are bound, the image lists exist before any
     * image can be added, and loadGroups runs last because its callback uses groupRecycler and
     * feedEdit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_create_feed);
        context = this;
        initToolbar();
        initViews();
        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        bindListeners();
        selectedImagePaths = new ArrayList<>();
        selectedImageNames = new ArrayList<>();
        loadGroups();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach the activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // Request code 32 carries an image path as its message, which is attached exactly like a
        // gallery pick. Other codes are ignored.
        if (messageEvent.getRequestCode() == 32) {
            // The plain @Subscribe annotation uses EventBus's default POSTING mode, so this runs
            // on whichever thread posts the event.
            if (imageCount < 4) {
                imageCount += 1;
                selectedImagePaths.add(messageEvent.getMessage());
                selectedImageNames.add(messageEvent.getMessage());
                refreshImageViews();
            } else {
                ToastHelper.getInstance().showToast(this, "You can select 4 photos at maxium");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a non-empty result whose first permission is granted opens the gallery; results for
        // other request codes go to the picker if one exists.
        if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        } else {
            if (cameraHelper != null) {
                cameraHelper.handlePermissionResult(requestCode, permissions,
                        grantResults);
            }
        }
    }


}
