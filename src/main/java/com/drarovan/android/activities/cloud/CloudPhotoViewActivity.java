/*
 * Shows cloud files full screen in one of three modes, chosen in onCreate from the launch intent:
 * a swipeable pager over a JSON list of files, a one-item pager built from a file fetched by id,
 * or a single view for a file passed as JSON. In single mode, images go to a zoomable PhotoView
 * and other types go to a MediaPlayerFragment. The more and comment buttons open a details screen
 * and a comment screen for the file currently shown. Comment counts come back through
 * onActivityResult or a MessageEvent, and each update changes both the model and the label. A
 * details result of RESULT_OK ends this screen too and passes RESULT_OK to its caller.
 */
package com.drarovan.android.activities.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.BaseActivity;
import com.drarovan.android.fragments.cloud.MediaPlayerFragment;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudFileDetailResponse;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.CustomViewPager;
import com.github.chrisbanes.photoview.PhotoView;
import com.ortiz.touch.TouchImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CloudPhotoViewActivity extends BaseActivity{
    CustomViewPager viewPager;
    TextView commentCountText;
    LinearLayout commentLayout;
    PhotoView photoView;

    /**
     * Set by the id and detail paths and left null when a photo list is passed in, where fileList
     * is the source instead.
     */
    CloudFile cloudFile;
    FileInFolder currentFile;
    String fileId;
    /**
     * onActivityResult matches on these request codes to tell a result from the details screen
     * apart from one from the comment screen.
     */
    private int detailRequestCode = 1110;
    private int commentRequestCode = 1111;
    /**
     * Pager data. It starts empty so the id path can append its one file, and the list parsed in
     * onCreate replaces it wholesale.
     */
    private ArrayList<FileInFolder> fileList = new ArrayList<>();
    /**
     * The page shown first. It is read from the intent only in list mode, so the id path always
     * opens at 0.
     */
    private int selectedPosition = 0;
    ImageView moreButton;

    /**
     * Fetches one file's details by id under a loading dialog. On a usable response it wraps the
     * file in a one-item fileList and reuses the pager setup rather than the single-file view. The
     * dialog is hidden on every callback path, including a null response.
     */
    private void applyStatusBarForActivity(String id) {
        ProgressDialogManager.getInstance().showProgressWithResource(this, R.string.message_loading);
        CloudApiClient.getInstance(this).getFileDetail(id, new ApiCallback<CloudFileDetailResponse>() {
            @Override
            public void onSuccess(CloudFileDetailResponse result) {
                handleSuccess(result);
            }

            @Override
            public void onFailure(CloudFileDetailResponse error) {
                handleFailure(error);
            }

            public void handleSuccess(CloudFileDetailResponse response) {
                if(response != null) {
                    // Continues only when the error handler returns true; otherwise nothing is
                    // added and the pager stays without an adapter.
                    if(ErrorHandler.getInstance().handleError(CloudPhotoViewActivity.this, response)) {
                        if(response.getFileDetail() != null) {
                            cloudFile = new CloudFile(response.getFileDetail());
                            currentFile = new FileInFolder(cloudFile);
                            fileList.add(currentFile);
                            setupPagerView();
                        }
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            public void handleFailure(CloudFileDetailResponse response) {
                if(response != null) {
                    // The server's error message is toasted only when handleNetworkError returns
                    // true.
                    if(ErrorHandler.getInstance().handleNetworkError(
                            CloudPhotoViewActivity.this, response)) {
                        ToastHelper.getInstance().showToast(CloudPhotoViewActivity.this, response.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    private void initViews() {
        moreButton = (ImageView) findViewById(R.id.iv_more);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoView = (PhotoView) findViewById(R.id.iv_image);

        commentCountText = (TextView) findViewById(R.id.tv_comment);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
    }

    /**
     * Single-file mode: hides the pager, wires the more and comment buttons to the one cloudFile,
     * and picks a viewer by MIME type. It requires cloudFile to be set and initViews to have run.
     */
    private void setupSingleFileView() {
        viewPager.setVisibility(View.GONE);

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CloudPhotoViewActivity.this, CloudFileDetailsActivity.class);
                // The details screen receives the file as a JSON string under "detail".
                intent.putExtra("detail", new Gson().toJson(cloudFile));
                startActivityForResult(intent, detailRequestCode);
            }
        });

        commentCountText.setText(AppUtils.commentsText(cloudFile.getCommentCount()));
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloudPhotoViewActivity.this, CloudFileCommentActivity.class);
                // Posted as a sticky event so the comment screen can still pick up the file when
                // it registers, even though that happens after this post.
                EventBus.getDefault().postSticky(cloudFile);
                startActivityForResult(intent, commentRequestCode);
            }
        });
        // A zero file size hides the bottom bar; INVISIBLE keeps its space in the layout.
        if (cloudFile.getFileSize() == 0){

            findViewById(R.id.ll_bottom).setVisibility(View.INVISIBLE);

        }
        // Any MIME type without "image" in it goes to the player fragment. For example,
        // "video/mp4" gives type "video", while a type that is neither audio nor video passes an
        // empty type.
        if (!cloudFile.getMimeType().contains("image")){
                String type = "";
                if (cloudFile.getMimeType().startsWith("audio")){
                    type = "audio";
                }else if (cloudFile.getMimeType().startsWith("video")){
                    type = "video";
                }
            MediaPlayerFragment mediaPlayerFragment = new MediaPlayerFragment();
            Bundle args = new Bundle();
            // Only spaces in the source path are percent-encoded, so "a b.mp3" becomes
            // "a%20b.mp3".
            args.putString("web_view_url",cloudFile.getSourcePath().replace(" " , "%20"));
            args.putString("type",type);
            args.putString("name",cloudFile.getName());
            mediaPlayerFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container,mediaPlayerFragment,"");
            // fragment open transition
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        } else {
            photoView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadUrlWithSize(this, cloudFile.getSourcePath(),
                    R.drawable.select_photo_default, R.drawable.select_photo_default, photoView);
        }
    }

    /**
     * Pager mode needs a non-empty fileList; otherwise it returns before any adapter or listener
     * is attached. The more and comment handlers look up the current page at click time, so they
     * follow swipes without being rebuilt.
     */
    private void setupPagerView() {
        if(fileList == null || fileList.isEmpty()) {
            return;
        }
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedPosition);

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CloudPhotoViewActivity.this, CloudFileDetailsActivity.class);
                // A fresh CloudFile is built from the current FileInFolder, so the details screen
                // sees the file on the visible page.
                intent.putExtra("detail", new Gson().toJson(new CloudFile(
                        fileList.get(viewPager.getCurrentItem()))));
                startActivityForResult(intent, detailRequestCode);
            }
        });

        // Sets the initial label for the page chosen by setCurrentItem above; onPageSelected
        // updates it for later pages.
        commentCountText.setText(AppUtils.commentsText(fileList.get(viewPager.getCurrentItem()).getCommentCount()));
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloudPhotoViewActivity.this, CloudFileCommentActivity.class);
                EventBus.getDefault().postSticky(new CloudFile(fileList.get(viewPager.getCurrentItem())));
                startActivityForResult(intent, commentRequestCode);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Refreshes the comment label for whichever page the user lands on.
                commentCountText.setText(AppUtils.commentsText(fileList.get(viewPager.getCurrentItem()).getCommentCount()));
            }
        });
    }

    /**
     * A details result of RESULT_OK broadcasts a MessageEvent with request code 80 and closes this
     * screen with RESULT_OK as well. A comment result carries the new count in "key_count",
     * defaulting to 0. In pager modes the count is stored on the current page's file, otherwise on
     * cloudFile, and it is then shown in the label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == detailRequestCode && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new MessageEvent(80, ""));
            setResult(RESULT_OK);
            finish();
        }
        if(requestCode == commentRequestCode && resultCode == RESULT_OK) {
            int count = data.getIntExtra("key_count", 0);
            if(fileList != null && !fileList.isEmpty()) {
                fileList.get(viewPager.getCurrentItem()).setCommentCount(count);
            } else {
                cloudFile.setCommentCount(count);
            }
            commentCountText.setText(AppUtils.commentsText(count));
        }
    }

    /**
     * The extras are checked in a fixed order, so an intent carrying both "photos_list" and
     * "detail" opens the pager. With none of the three extras, no content is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_photo_view);

        initViews();

        // The guard keeps a second register call from throwing for a subscriber that is already
        // registered.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if(getIntent().hasExtra("photos_list")) {
            Type collectionType = new TypeToken<ArrayList<FileInFolder>>(){}.getType();
            String stringValue = getIntent().getStringExtra("photos_list");
            // If the JSON parses to null or to an empty list, setupPagerView returns without
            // attaching an adapter.
            fileList = new Gson().fromJson(stringValue, collectionType);
            selectedPosition = getIntent().getIntExtra("selected_photo_position", 0);
            setupPagerView();
        } else if(getIntent().hasExtra("id")){
            fileId = getIntent().getStringExtra("id");
            applyStatusBarForActivity(fileId);
        } else if(getIntent().hasExtra("detail")) {
            cloudFile = new Gson().fromJson(getIntent().getStringExtra("detail"), CloudFile.class);
            setupSingleFileView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * For request code 94, the event's status is taken as the new comment count and applied the
     * same way as a comment result in onActivityResult.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        if(event.getRequestCode() == 94) {
            int count = event.getStatus();
            if(fileList != null && !fileList.isEmpty()) {
                fileList.get(viewPager.getCurrentItem()).setCommentCount(count);
            } else {
                cloudFile.setCommentCount(count);
            }
            commentCountText.setText(AppUtils.commentsText(count));
        }
    }

    /**
     * Builds one zoomable image page per entry of fileList, reading the field on every call so the
     * count and contents follow it.
     */
    private class ImagePagerAdapter extends android.support.v4.view.PagerAdapter {
        Context context;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages load from the file's link, while the single-file view uses getSourcePath.
            final String photoUrl = fileList.get(position).getLink();
            final TouchImageView imageView = new TouchImageView(context);
            imageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                @Override
                public void onMove() {
                    // disable paging while the image is zoomed
                    if(imageView.isZoomed()) {
                        viewPager.setPagingEnabled(false);
                    } else {
                        viewPager.setPagingEnabled(true);
                    }
                }
            });

            ImageLoader.getInstance().loadUrlWithSize(context, photoUrl,
                    R.drawable.select_photo_default, R.drawable.select_photo_default, imageView);
            // Each page is a freshly built view that is added and returned as its own key. That is
            // why isViewFromObject compares by identity.
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((TouchImageView) object);
        }
    }
}
