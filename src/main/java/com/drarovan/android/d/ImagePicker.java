/*
 * Lets the user get a photo from the gallery or the camera, and hands its file path to the rest of
 * the app as an event. The flow starts at `startImageSelection`: it asks for media permissions,
 * then shows a source dialog whose listener launches an intent with request code 12 (gallery) or
 * 13 (camera). The host must pass its activity results to `handleActivityResult` and its
 * permission results to `handlePermissionResult` on this same instance, because `photoPath` is set
 * before the camera launches and read afterwards. Results are resolved on worker threads and sent
 * through `resultHandler`, which hides the progress dialog and posts a `MessageEvent` of type 32.
 */
package com.drarovan.android.d;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.drarovan.android.R;
import com.drarovan.android.fragments.cloud2.CloudAlbumDetailFragment;
import com.drarovan.android.fragments.cloud2.CloudFoldersFragment;
import com.drarovan.android.fragments.location.AddPhotoDialogFragment;
import com.drarovan.android.fragments.location.AddPhotoDialogFragment.PhotoActionListener;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.recyclerview.LoadCallback;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.ImageUtils;
import com.drarovan.android.utilities.PermissionManager;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is responsible for dealing with all the image picker stuff.
 */

public class ImagePicker {

    //members
    private FragmentActivity activity;
    /**
     * Null when built from an activity. Every launch checks it first and falls back to `activity`.
     */
    private Fragment fragment;

    /**
     * Set in the code-13 result from the camera's thumbnail. It is read only on API 23 and lower.
     */
    private File photoFile;
    /**
     * Absolute path of the file made by `createImageFile`. Above API 23 it becomes the result path
     * for code 13.
     */
    private String photoPath;

    //constructor
    public ImagePicker(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    public ImagePicker(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Despite the callback names, `onTakePhoto` opens the gallery and `onChoosePhoto` opens the
     * camera.
     */
    private PhotoActionListener pickerListener = new PhotoActionListener() {
        @Override
        public void onTakePhoto() {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});

            if (fragment != null) {
                // The two cloud fragments open their own picker, so the intent built above is used
                // only in the fallback branch.
                if (fragment instanceof CloudFoldersFragment) {
                    ((CloudFoldersFragment) (fragment)).openImagePicker();
                } else if (fragment instanceof CloudAlbumDetailFragment) {
                    ((CloudAlbumDetailFragment) (fragment)).openImagePicker();
                } else {
                    // 12: gallery request
                    fragment.startActivityForResult(intent, 12);
                }
            } else if (activity != null) {
                activity.startActivityForResult(intent, 12);
            }

        }

        @Override
        public void onChoosePhoto() {
            // Above API 23 the camera writes a full-size image into a `FileProvider` file.
            // Otherwise a plain capture intent is used, which returns a thumbnail in the `data`
            // extra.
            if (Build.VERSION.SDK_INT>23) {
                launchCameraIntent();
            }
            else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 13: camera request
                if (fragment != null) {
                    fragment.startActivityForResult(intent, 13);
                } else if (activity != null) {
                    activity.startActivityForResult(intent, 13);
                }
            }
        }

    };

    /**
     * A `Handler` built without a `Looper` binds to the thread that creates this `ImagePicker`. So
     * the dialog hide and the event post below run there, even though messages come from worker
     * threads.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            String path = data.getString("PATH");
            String originalPath = data.getString("ORG_PATH");
            ProgressDialogManager.getInstance().hideProgress();

            // Event type 32 carries the processed path and the original path. Every current sender
            // passes the same value for both.
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(32, path, originalPath));
        }
    };

    /*
     *  This method hands the image paths to the handler, which posts them as an event
     *  @param path  image path
     *  @param orignalPath original image path
     * */
    private void sendImagePaths(String path, String orignalPath) {
        // Setting the target to `resultHandler` makes `sendToTarget` queue the message on that
        // handler's thread instead of running it inline.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("PATH", path);
        data.putString("ORG_PATH", orignalPath);
        msg.setData(data);
        msg.setTarget(resultHandler);
        msg.sendToTarget();
    }

    /*
     *  This method is used to request permission for media access dynamically if not granted
     * */
    private void requestMediaPermissions() {

        // The display names in the call below follow the same order as these three permissions.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // 16: media permission request
        PermissionManager.getInstance().requestPermissions(activity, permissions, 16, new String[]{"Camera", "Gallery", "Storage"}, new LoadCallback() {
            @Override
            public void onStart() {
                // `onStart` and `onFinish` both open the source dialog. Which of them fires
                // depends on `PermissionManager`.
                showSourceDialog();
            }

            @Override
            public void onError(String errorMessage) {
                ToastHelper.getInstance().showToast(activity, R.string.permission_denied_photo);
            }

            @Override
            public void onFinish() {
                showSourceDialog();
            }
        });
    }

    /**
     * Makes a uniquely named `.jpg` such as `JPEG_<yyyyMMdd_HHmmss>_<random>.jpg` in the app's own
     * pictures folder. `createTempFile` adds the random part, so two captures within one second do
     * not collide. It records the absolute path in `photoPath` as a side effect.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );

        photoPath = image.getAbsolutePath();
        return image;
    }

    private void launchCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // The local `photoFile` here hides the field, so only `photoPath` keeps track of
                // this capture. If creation throws, nothing is launched.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match the provider declared in the app manifest, or
                // `getUriForFile` throws.
                Uri photoURI = FileProvider.getUriForFile(activity, "com.drarovan.android.fileprovider", photoFile);
                // With `EXTRA_OUTPUT` the camera writes the full image to this URI instead of
                // returning a bitmap.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                if (fragment != null) {
                    fragment.startActivityForResult(intent, 13);
                } else if (activity != null) {
                    activity.startActivityForResult(intent, 13);
                }

            }
        }

    }

    /*
     * This method is used to scale photo from given uri
     * @param selectedImage uri of photo
     * @return scaledBitmap
     * @throws IOException in case photo not found at given uri
     * */
    private Bitmap decodeScaledBitmap(Uri selectedImage) throws IOException {

        // Images wider or taller than 5000 px after rotation are subsampled.
        int maxAllowedDimen = 5000;
        InputStream inputStream = activity.getContentResolver().openInputStream(selectedImage);

        // Decode image size without allocating memory
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into `options`. The stream is then used up,
        // which is why it is closed here and reopened below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        Bitmap selectedBitmap;
        int rotatedWidth, rotatedHeight;
        int orientation = this.getImageOrientation(activity, selectedImage);

        // A 90 or 270 degree rotation swaps the axes: a 6000x4000 image at 90 is treated as 4000
        // wide and 6000 tall.
        if (orientation == 90 || orientation == 270) {
            rotatedWidth = options.outHeight;
            rotatedHeight = options.outWidth;
        } else {
            rotatedWidth = options.outWidth;
            rotatedHeight = options.outHeight;
        }

        inputStream = activity.getContentResolver().openInputStream(selectedImage);

        if (rotatedWidth > maxAllowedDimen || rotatedHeight > maxAllowedDimen) {
            // Decode with inSampleSize to scale down image size
            BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
            // The sample size uses the unrotated bounds in `options`. Because the target is square
            // (5000x5000), the swap does not change the limit being checked.
            scaleOptions.inSampleSize = ImageUtils.calculateInSampleSize(options, maxAllowedDimen, maxAllowedDimen);
            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, scaleOptions);
        } else {

            // Images within the limit are decoded at full resolution.
            selectedBitmap = BitmapFactory.decodeStream(inputStream);
        }

        inputStream.close();

        // set orientation to image if required
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            // Produces a rotated copy with filtering on, so the pixels stand upright before
            // saving.
            selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(),
                    matrix, true);
        }

        return selectedBitmap;
    }

    /*
     * Reads the orientation of the image at the given uri, -1 if the query does not return exactly one row
     * */
    public int getImageOrientation(Context context, Uri photoUri) {

        // Asks the content provider only for the `MediaStore` orientation column of this image.
        final Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        // No cursor, or any row count other than exactly one, yields -1, which callers treat as no
        // rotation. The cursor is closed on both paths.
        try {
            if (cursor == null || cursor.getCount() != 1) {
                return -1;
            }

            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    //public methods
    public void startImageSelection() {
        // Entry point. Permission handling leads to the source dialog, and later results come back
        // through `handleActivityResult`.
        requestMediaPermissions();
    }

    /**
     * Acts only on `RESULT_OK` with request code 12 or 13; anything else is ignored.
     * `originalImagePath` is passed to `ImageHelper` when a bitmap is saved. On every path that
     * shows progress, the dialog is later hidden, either by `resultHandler` or by the early exit
     * below.
     */
    public void handleActivityResult(final int requestCode, int resultCode, final Intent intent, final String originalImagePath) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12: {

                    ProgressDialogManager.getInstance().showProgressForActivity(activity, R.string.message_loading);
                    Uri selectedImage = intent.getData();

                    // Index 0 is the file path column and index 1 the orientation, matching the
                    // reads below.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};

                    Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // A provider that gives no row or no file path leaves nothing to send: the
                    // progress dialog is hidden as after a sent path.
                    if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(filePathColumn[0]) < 0
                            || cursor.isNull(cursor.getColumnIndex(filePathColumn[0]))) {
                        if (cursor != null) cursor.close();
                        ProgressDialogManager.getInstance().hideProgress();
                        break;
                    }

                    final String path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.getInt(1);
                    cursor.close();

                    // The gallery file is used as is, with no scaling. The thread only forwards
                    // the path so that the event goes out through the handler.
                    Thread imageResizerThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            sendImagePaths(path, path);

                        }
                    };

                    imageResizerThread.start();
                    break;
                }
                case 13: {

                    ProgressDialogManager.getInstance().showProgressForActivity(activity, R.string.message_loading);
                    // A result with extras but no data URI carries a thumbnail bitmap in `data`.
                    // It is cached to a file so the older path below can load it again.
                    if (intent != null && intent.getData() == null) {

                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            photoFile = ImageHelper.getInstance().saveBitmapCache((Bitmap) extras.get("data"), originalImagePath);
                        }

                    }

                    Thread imageResizerThread = new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            String path = "";

                            try {
                                // Above API 23 the camera already wrote the full image to
                                // `photoPath`, so no decoding is needed.
                                if (Build.VERSION.SDK_INT > 23) {
                                    path = photoPath;
                                }
                                else {

                                    if (intent.getData() == null) {
                                        // The cached thumbnail is reopened through a `MediaStore`
                                        // URI, scaled and rotated by `decodeScaledBitmap`, and
                                        // then saved.
                                        path = ImageHelper.getInstance().saveBitmapToFile(activity, ImagePicker.this.decodeScaledBitmap(ImageHelper.getInstance().getMediaStoreUri(activity, photoFile)),
                                                originalImagePath);
                                    } else {
                                        path = ImageHelper.getInstance().saveBitmapToFile(activity, ImagePicker.this.decodeScaledBitmap(intent.getData()), originalImagePath);
                                    }
                                }

                            } catch (Exception e) {
                                // On any failure, `path` stays the empty string it started as. It
                                // is still sent, so the progress dialog is hidden.
                                e.printStackTrace();
                            }
                            sendImagePaths(path, path);

                        }
                    };

                    imageResizerThread.start();
                    break;
                }
            }
        }
    }

    /**
     * Handles only request code 16, and decides on the first grant result alone, which is the
     * camera permission.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 16:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    showSourceDialog();
                } else {
                    ToastHelper.getInstance().showToast(activity, R.string.permission_denied_photo);
                }
                break;
        }
    }

    /*
     *  This method is used to show photo source selection dialog (Camera/Gallery)
     * */
    public void showSourceDialog() {
        // Each call makes a new dialog wired to `pickerListener` and shows it under the tag
        // `tag_photo`.
        AddPhotoDialogFragment dialogFragment = new AddPhotoDialogFragment();
        dialogFragment.setListener(pickerListener);
        dialogFragment.show(activity.getSupportFragmentManager(), "tag_photo");
    }
}
