/*
 * Maps image files on external storage to media store content URIs and back to paths, writes
 * bitmaps as JPEG files into a hidden cache folder under an app folder, and loads remote images
 * into views with Glide. The two Glide loaders can rewrite the URL through insertPathSegment
 * before loading, and they show a drawable resource instead when the URL or context is missing.
 * One lazily created instance serves all callers and shares one Glide listener.
 */
package com.drarovan.android.utilities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.drarovan.android.R;

import java.io.File;
import java.io.FileOutputStream;

public class ImageHelper {

    //Singleton
    private static ImageHelper instance = null;

    private ImageHelper() { }

    public static ImageHelper getInstance() {
        if (instance == null) {
            instance = new ImageHelper();
        }

        return instance;
    }

    /**
     * Looks up the media store row whose DATA column equals the file's absolute path and builds
     * its content URI by appending the row id to the external images URI. When no row matches but
     * the file exists, it inserts a row holding only that path and returns the URI that insert
     * gives back. When neither holds, the result is null.
     */
    public Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{ filePath }, null
        );

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
            );
        } else {
            return null;
        }
    }


    /**
     * Writes the bitmap as a full-quality JPEG into the cache folder and returns that file, or
     * null if opening, compressing or closing throws.
     */
    public File saveBitmapCache(Bitmap finalBitmap,String fname){
        String root = Environment.getExternalStorageDirectory().toString();

        // mkdir creates only one level, so the parent folder must exist before the cache subfolder
        // inside it is made.
        File mediaStorage = new File(root, "/DraroVan/");
        if (!mediaStorage.exists()) {
            mediaStorage.mkdir();}

        File myDir = new File(root + "/DraroVan/", ".Cache/");
        if (!myDir.exists()) {
            myDir.mkdir();}
        // The passed name is ignored; the cache always uses a fixed file name
        String n = "fileName"  ;
        fname=n;

        File file = new File (myDir, fname+".jpeg");
        // Any earlier file with this name is removed before the new one is written.
        if (file.exists ()) file.delete ();
        try {

            file = new File (myDir, fname+".jpeg");
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return file;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns the DATA column of the first row for the content URI, which is the file path the
     * media store records. managedQuery ties the cursor to the activity's lifecycle, so it is not
     * closed here.
     */
    public String getRealPathFromUri(Activity activity, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Returns the target path when the bitmap was written, or "" when the write failed.
     */
    public String saveBitmapToFile(Context mContext,Bitmap finalBitmap,String fname){
        ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());

        String root = Environment.getExternalStorageDirectory().toString();

        File mediaStorage = new File(root, "/DraroVan/");
        if (!mediaStorage.exists()) {
            mediaStorage.mkdir();}

        File myDir = new File(root + "/DraroVan/", ".Cache/");
        if (!myDir.exists()) {
            myDir.mkdir();}
        // Unlike saveBitmapCache, this keeps the caller's name and adds a .jpg extension, so
        // different names give different files.
        File mypath = new File (myDir, fname+".jpg");
        if (mypath.exists ()) mypath.delete ();
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            mypath = new File (myDir, fname+".jpg");
            fos = new FileOutputStream(mypath);
            // compress returns false when encoding fails, and that value decides the result, not
            // only whether an exception was thrown.
            saved = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
        }finally {
            try {
                fos.close();
            }catch (Exception e){
                // If closing the stream fails, the save also counts as failed.
                saved = false;
            }
        }



        return saved ? mypath.getAbsolutePath() : "";
    }

    public String insertPathSegment(String url, String segment) {

        if(url != null && url.length() > 7) {
            int indexImage = url.indexOf("/upload/") + 8;
            url = url.substring(0, indexImage) + segment + url.substring(indexImage);
            Log.e("profile image",url);
        }
        return url;
    }


    /**
     * Both callbacks return false, so Glide still updates the target in its usual way after a
     * failure or a result.
     */
    private com.bumptech.glide.request.RequestListener<Drawable> glideListener = new com.bumptech.glide.request.RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    /**
     * Center-crops the image into imageView and shows defaultResId while loading.
     * skipMemoryCache(true) makes every load bypass Glide's memory cache. A null or empty url or a
     * null context shows defaultResId directly.
     */
    public void loadImageWithFallback(Context context, ImageView imageView, String url, int defaultResId, String insert) {
        if (url != null && url.length() >= 1 && context != null) {
            if (insert != null) {
                url = insertPathSegment(url, insert);
            }
            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(defaultResId)
                            .dontAnimate()
                            .centerCrop()
                            .skipMemoryCache(true)
                    )
                    .listener(glideListener)
                    .into(imageView);
        } else {
            if (imageView != null) {
                imageView.setImageResource(defaultResId);
            }
        }
    }

    /**
     * Follows the same flow as loadImageWithFallback, but with the fixed default profile drawable
     * and fitCenter scaling. Any exception thrown while starting the request is swallowed.
     */
    public void loadImageWithDefault(Context context, ImageView imageView, String url, String insert) {
        if (url != null && url.length() >= 1 && context != null) {
            if (insert != null) {
                url = insertPathSegment(url, insert);
            }
            try {
                com.bumptech.glide.Glide.with(context)
                        .load(url)
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .placeholder(R.drawable.default_profile_image)
                                .dontAnimate()
                                .skipMemoryCache(true)
                                .fitCenter()
                        )
                        .listener(glideListener)
                        .into(imageView);
            } catch (Exception e) {
                // do nothing
            }
        } else {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.default_profile_image);
            }
        }
    }

}
