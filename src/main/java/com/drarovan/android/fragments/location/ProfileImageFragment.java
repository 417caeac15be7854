/*
 * Lets the user pick a new profile picture or background image. The "position" argument sets the
 * mode and steers nearly every branch. The user can choose an image from a grid of earlier ones
 * (and, in background mode, from a server-supplied set) and save it through the profile API. The
 * user can also bring in a fresh gallery pick or camera shot. New photos pass through
 * onActivityResult. Profile pictures go on to the crop screen, while backgrounds skip it. Each
 * such path ends in finishWithResult, which posts event 97 and pops this fragment.
 */
package com.drarovan.android.fragments.location;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.CropImageActivity;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.picker.PreviousImageAdapter;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.config.AppState;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.profile.GetBFImageResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.recyclerview.LoadCallback;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.FileHelper;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.utilities.PermissionManager;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.ExpandableHeightGridView;
import com.google.gson.Gson;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfileImageFragment extends BaseLoadFragment implements View.OnClickListener{

    /**
     * Parsed from the "detail" argument in onCreate; initViews reads its album lists, so it must
     * be set before onCreateView runs.
     */
    MyProfileResponse profileData;

    private TextView uploadText;
    private TextView previousLabel;
    private TextView saveText;

    private ExpandableHeightGridView previousGrid;
    private ExpandableHeightGridView backgroundGrid;

    /**
     * previousAdapter is built in initViews, but backgroundAdapter exists only after
     * backgroundsCallback succeeds, so either grid's click handler null-checks the other adapter.
     */
    PreviousImageAdapter previousAdapter;
    PreviousImageAdapter backgroundAdapter;

    private NavigationDrawerActivity navActivity;
    /**
     * Row that onChoosePhoto inserts into MediaStore for the camera to write into on newer
     * platforms; saved in onSaveInstanceState so it survives recreation while the camera app is
     * open.
     */
    private Uri mImageUri = null;

    /**
     * URL chosen in either grid; the empty string means nothing is chosen, and the save button
     * refuses to proceed.
     */
    private String selectedPath = "";
    // 1 edits the profile picture, 2 the background image
    private int position;

    /**
     * Cache file for the camera's bitmap from the "data" extra, used when the camera returns no
     * URI; it is read back only in the older-platform branch of request 13.
     */
    private File tempFile;

    /**
     * Whichever of these two paths matches the mode is the payload that finishWithResult posts.
     */
    private String profilePath;
    private String backgroundPath;

    /**
     * Dialog callbacks: onTakePhoto opens the gallery picker under request 12, and onChoosePhoto
     * opens the camera under request 13.
     */
    private AddPhotoDialogFragment.PhotoActionListener photoSourceListener = new AddPhotoDialogFragment.PhotoActionListener() {
        @Override
        public void onTakePhoto() {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pick, 12);
        }

        @Override
        public void onChoosePhoto() {
            Intent takePhotoIntent = null;
            // Above SDK M, an empty MediaStore row is created first and passed as EXTRA_OUTPUT so
            // the camera saves the full image there; older versions pass no output and rely on the
            // returned intent instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");

                mImageUri = navActivity.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            } else {
                takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            startActivityForResult(takePhotoIntent, 13);
        }
    };

    /**
     * Receives the camera path sent by dispatchImagePath; in background mode it hands off to
     * postPathAsync and leaves the progress dialog up, otherwise it hides progress and opens the
     * crop screen.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = (String)msg.obj;
            if(position == 2) {
                postPathAsync(path);
            } else {
                ProgressDialogManager.getInstance().hideProgress();
                startCrop(path);
            }
        }
    };

    /**
     * Last step of the background camera flow: stores the path, hides the progress shown in
     * request 13 and returns the result.
     */
    private Handler backgroundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = (String)msg.obj;
            backgroundPath = path;
            ProgressDialogManager.getInstance().hideProgress();
            finishWithResult();
        }
    };

    /**
     * Any Activity is cast to NavigationDrawerActivity; a non-Activity context leaves navActivity
     * unchanged. Both onAttach overloads call this.
     */
    private void attachActivity(Context context) {
        if(context instanceof Activity) {
            navActivity = (NavigationDrawerActivity)context;
        }
    }

    private void initViews(View view) {
        uploadText = (TextView)view.findViewById(R.id.tv_upload_image);
        previousLabel = (TextView)view.findViewById(R.id.tv_previous_image);
        saveText = (TextView)view.findViewById(R.id.tv_save);

        previousGrid = (ExpandableHeightGridView)view.findViewById(R.id.grid_previous_images);
        previousGrid.setExpanded(true);
        backgroundGrid = (ExpandableHeightGridView)view.findViewById(R.id.grid_bf_backgrounds);
        backgroundGrid.setExpanded(true);
        backgroundGrid.setHorizontalSpacing(AppUtils.dpToPixels(getActivity(),2));
        backgroundGrid.setVerticalSpacing(AppUtils.dpToPixels(getActivity(),2));

        // Collects album URLs in profile mode and cover-album URLs otherwise; a null or empty list
        // leaves urls empty.
        List<String> urls = new ArrayList<>();
        if(position == 1) {
            if(profileData.getData().getAlbums() != null && !profileData.getData().getAlbums().isEmpty()) {
                for(MyProfileResponse.Album album : profileData.getData().getAlbums()) {
                    urls.add(album.getUrl());
                }
            }
        } else {
            if(profileData.getData().getCoverAlbums() != null && !profileData.getData().getCoverAlbums().isEmpty()) {
                for(MyProfileResponse.Album album : profileData.getData().getCoverAlbums()) {
                    urls.add(album.getUrl());
                }
            }
        }

        // With no earlier images the label is hidden, and the grid gets an adapter with no items.
        if(urls.isEmpty()) {
            previousLabel.setVisibility(View.GONE);
        }

        if(position == 1) {
            previousLabel.setText("PREVIOUS PROFILE PICTURES");
            previousGrid.setHorizontalSpacing(AppUtils.dpToPixels(getActivity(),4));
            previousGrid.setVerticalSpacing(AppUtils.dpToPixels(getActivity(),17));

            previousAdapter = new PreviousImageAdapter(getActivity(),urls,0);
            // Profile mode hides the server background section; backgroundGrid never gets an
            // adapter here because loadBackgrounds runs only in background mode.
            view.findViewById(R.id.layout_bf_images).setVisibility(View.GONE);
        } else {
            previousLabel.setText("PREVIOUS BACKGROUNDS");
            previousGrid.setHorizontalSpacing(AppUtils.dpToPixels(getActivity(),2));
            previousGrid.setVerticalSpacing(AppUtils.dpToPixels(getActivity(),2));

            previousAdapter = new PreviousImageAdapter(getActivity(),urls,1);
        }

        previousGrid.setAdapter(previousAdapter);

        // Selecting in one grid clears the other, so the highlighted item always matches
        // selectedPath. The "position" parameter here is the item index and hides the mode field.
        previousGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPath = previousAdapter.selectItem(position);
                if(backgroundAdapter != null) {
                    backgroundAdapter.clearSelection();
                }
            }
        });

        backgroundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPath = backgroundAdapter.selectItem(position);
                if(previousAdapter != null) {
                    previousAdapter.clearSelection();
                }
            }
        });
    }

    @Override
    public void loadData() {
        ((NavigationDrawerActivity)getActivity()).showToolbar();
        ((NavigationDrawerActivity)getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity)getActivity()).setTitleColor(R.color.profile_tool_bar);
        ((NavigationDrawerActivity)getActivity()).setNavigationIcon(R.drawable.ic_left);
        // The toolbar title text follows the mode.
        if(position == 1) {
            ((NavigationDrawerActivity)getActivity()).applyStatusBarForActivity("Profile Picture");
        } else {
            ((NavigationDrawerActivity)getActivity()).applyStatusBarForActivity("Background Image");
        }
    }

    private void bindClickListeners() {
        uploadText.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    /**
     * Asks for camera and storage permissions under request code 16. The photo-source dialog opens
     * from both onStart and onFinish; onError only shows a toast.
     */
    private void requestPhotoPermissions() {
        PermissionManager.getInstance().requestPermissions(
                navActivity,
                new String[] {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                16,
                new String[] {
                        "Camera",
                        "Gallery",
                        "Storage"
                },
                new LoadCallback() {
                    @Override
                    public void onStart() {
                        showPhotoSourceDialog();
                    }

                    @Override
                    public void onError(String error) {
                        ToastHelper.getInstance().showToast(navActivity, R.string.permission_denied_photo);
                    }

                    @Override
                    public void onFinish() {
                        showPhotoSourceDialog();
                    }
                }
        );
    }

    /**
     * Each call shows a new dialog wired to photoSourceListener under the tag "tag_photo".
     */
    public void showPhotoSourceDialog() {
        AddPhotoDialogFragment fragment = new AddPhotoDialogFragment();
        fragment.setListener(photoSourceListener);
        fragment.show(getFragmentManager(), "tag_photo");
    }

    /**
     * Posts event 97 with profilePath in profile mode and backgroundPath otherwise, then pops this
     * fragment to return to the previous screen.
     */
    private void finishWithResult() {
        if(position == 1) {
            EventBus.getDefault().post(new MessageEvent(97, profilePath));
        } else {
            EventBus.getDefault().post(new MessageEvent(97, backgroundPath));
        }

        getFragmentManager().popBackStack();
    }

    /**
     * Sends selectedPath as the profile-image argument or the background argument, with the other
     * argument null; profileCallback hides the progress shown here.
     */
    private void saveSelection() {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        if(position == 1) {
            UserProfileApi.getInstance(navActivity).updateProfileImages(selectedPath, null, profileCallback);
        } else {
            UserProfileApi.getInstance(navActivity).updateProfileImages(null, selectedPath, profileCallback);
        }
    }

    /**
     * The progress shown here is hidden by backgroundsCallback on success or failure.
     */
    private void loadBackgrounds() {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        UserProfileApi.getInstance(navActivity).getBFImage(backgroundsCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the screen stays as it was.
        if(resultCode != Activity.RESULT_OK) return;

        String path;
        Bitmap bitmap;

        switch (requestCode) {
            // Gallery pick: the bitmap is decoded from the returned URI and saved under
            // "edit_profile" plus the mode, e.g. "edit_profile2" for backgrounds. Background mode
            // finishes right away without cropping. An IOException is only logged.
            case 12 :
                if(data != null) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                        path = ImageHelper.getInstance().saveBitmapToFile(navActivity, bitmap, "edit_profile" + position);
                        if(position == 2) {
                            backgroundPath = path;
                            finishWithResult();
                            break;
                        }
                        startCrop(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 13 :
                // This progress is hidden later by imageHandler in profile mode or by
                // backgroundHandler in background mode.
                ProgressDialogManager.getInstance().showProgressWithResource(navActivity, R.string.message_loading);
                // When the camera returns an intent without a URI, its bitmap from the "data"
                // extra is cached to tempFile for the older-platform branch below.
                if(data != null && data.getData() == null) {
                    Bundle extras = data.getExtras();
                    if(extras != null) {
                        tempFile = ImageHelper.getInstance().saveBitmapCache((Bitmap)extras.get("data"), "edit_profile_temp");
                    }
                }

                path = "";
                try {
                    // Above SDK M, the photo is already in the mImageUri row and only its file
                    // path is resolved. Older versions reload the bitmap from tempFile or the
                    // returned URI and save it again. Any exception leaves path as "", which is
                    // still dispatched.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        path = ImageHelper.getInstance().getRealPathFromUri(navActivity, mImageUri);
                    } else {
                        if(data.getData() == null) {
                            Uri uri = ImageHelper.getInstance().getMediaStoreUri(navActivity, tempFile);
                            bitmap = FileHelper.getInstance().loadBitmap(navActivity, uri);
                            path = ImageHelper.getInstance().saveBitmapToFile(navActivity, bitmap, "edit_profile");
                        } else {
                            bitmap = FileHelper.getInstance().loadBitmap(navActivity, data.getData());
                            path = ImageHelper.getInstance().saveBitmapToFile(navActivity, bitmap, "edit_profile");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                dispatchImagePath(path);
                break;

            // Crop result: profile mode takes the cropped path from the "file_path" extra, and
            // background mode uses AppState.defaultImagePath; any other mode value does nothing.
            case 15 :
                if(position == 1) {
                    profilePath = data.getStringExtra("file_path");
                    finishWithResult();
                } else if(position == 2) {
                    backgroundPath = AppState.defaultImagePath;
                    finishWithResult();
                }
        }
    }

    /**
     * The crop screen gets the source path as "image_path" and reports back under request 15.
     */
    private void startCrop(String filePath) {
        Intent i = new Intent(navActivity, CropImageActivity.class);
        i.putExtra("image_path", filePath);
        startActivityForResult(i, 15);
    }

    /**
     * The path is queued on imageHandler rather than handled directly, so handling runs after
     * onActivityResult has returned.
     */
    private void dispatchImagePath(String path) {
        Message msg = Message.obtain();
        msg.obj = path;
        msg.setTarget(imageHandler);
        msg.sendToTarget();
    }

    /**
     * The new thread only queues a message; backgroundHandler's handleMessage runs on that
     * handler's own Looper thread, not on this worker thread.
     */
    private void postPathAsync(final String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = Message.obtain();
                msg.obj = path;
                msg.setTarget(backgroundHandler);
                msg.sendToTarget();
            }
        }.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachActivity(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry the "detail" JSON and "position"; a missing position reads as 0,
        // which matches neither the 1 nor the 2 checks and falls into the else branches.
        profileData = new Gson().fromJson(getArguments().getString("detail"), MyProfileResponse.class);
        position = getArguments().getInt("position");
        // Restores the camera output row if the fragment was recreated while the camera was open.
        if(savedInstanceState != null) {
            mImageUri = savedInstanceState.getParcelable("image_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", mImageUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the layout is built first, then listeners are attached, and the
        // background fetch starts only in background mode.
        View view = inflater.inflate(R.layout.fragment_visuals, null);
        initViews(view);
        if(position == 2) {
            loadBackgrounds();
        }
        bindClickListeners();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_upload_image :
                requestPhotoPermissions();
                break;
            case R.id.tv_save :
                // Saving with nothing chosen shows a toast and makes no API call.
                if(selectedPath.equals("")) {
                    ToastHelper.getInstance().showToast(navActivity, "Please select Image!");
                    return;
                }
                saveSelection();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 16: {
                // Only the first grant result, the camera permission, decides whether the dialog
                // opens; denial shows the same toast as the permission manager's error path.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showPhotoSourceDialog();
                    return;
                }

                ToastHelper.getInstance().showToast(navActivity, R.string.permission_denied_photo);
                break;
            }
        }
    }

    /**
     * On success, a non-null response is first handed to ErrorHandler; then progress is hidden,
     * event 75 is posted with an empty payload, and the fragment pops. Failure hides progress and
     * pops without posting.
     */
    private ApiCallback<MyProfileResponse> profileCallback =
            new ApiCallback<MyProfileResponse>() {
                @Override
                public void onSuccess(MyProfileResponse response) {
                    if (response != null) {
                        ErrorHandler.getInstance().handleError(navActivity, response);
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                    EventBus.getDefault().post(new MessageEvent(75, ""));
                    getFragmentManager().popBackStack();
                }

                @Override
                public void onFailure(MyProfileResponse response) {
                    ProgressDialogManager.getInstance().hideProgress();
                    getFragmentManager().popBackStack();
                }
            };

    /**
     * Joins the landscape, color and custom URL lists in that order and skips any null list; with
     * 3 landscape and 2 color images, indexes 0–2 are landscape and 3–4 are color. Each success
     * replaces the grid's adapter.
     */
    private ApiCallback<GetBFImageResponse> backgroundsCallback =
            new ApiCallback<GetBFImageResponse>() {
                @Override
                public void onSuccess(GetBFImageResponse response) {
                    if (response != null) {
                        List<String> urls = new ArrayList<>();
                        if(response.getData().getImages().getLandscape() != null) {
                            urls.addAll(response.getData().getImages().getLandscape());
                        }

                        if(response.getData().getImages().getColor() != null) {
                            urls.addAll(response.getData().getImages().getColor());
                        }

                        if(response.getData().getImages().getCustom() != null) {
                            urls.addAll(response.getData().getImages().getCustom());
                        }

                        backgroundAdapter = new PreviousImageAdapter(getActivity(), urls, 1);
                        backgroundGrid.setAdapter(backgroundAdapter);
                    }

                    ProgressDialogManager.getInstance().hideProgress();
                }

                @Override
                public void onFailure(GetBFImageResponse response) {
                    ProgressDialogManager.getInstance().hideProgress();
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // Hides any open keyboard each time the screen returns to the foreground.
        KeyboardUtils.hideKeyboard(navActivity);
    }
}
