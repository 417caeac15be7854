/*
 * A singleton of file and media helpers: readable byte sizes, MIME lookup, resolving document and
 * content URIs to filesystem paths via MediaStore queries, listing images in folders that
 * MediaStore knows, and loading a downsampled bitmap rotated upright. loadBitmap depends on
 * getOrientation, and getPath depends on the authority checks to choose how to rewrite a document
 * URI before querying it. No state is kept besides the instance.
 */
package com.drarovan.android.utilities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileHelper {

    private static FileHelper instance;

    private FileHelper() {
    }

    public static FileHelper getInstance() {
        if (instance == null) instance = new FileHelper();
        return instance;
    }

    /**
     * Scales by removing trailing digits with a regex rather than dividing, so results truncate:
     * 1,500,000 gives "1 MB" and 2,345 gives "2 KB". The thresholds use strict >, so exactly 1000
     * gives "1000 B". Units are decimal (1000), not 1024.
     */
    private String formatSize(long size) {
        String suffix = null;
        Matcher m;

        if (size > 1000 * 1000 * 1000) {
            suffix = " GB";
            m = Pattern.compile("^(.*)\\d{9}$").matcher(Long.toString(size));
            if (m.find()) return m.group(1) + suffix;
        } else if (size > 1000 * 1000) {
            suffix = " MB";
            m = Pattern.compile("^(.*)\\d{6}$").matcher(Long.toString(size));
            if (m.find()) return m.group(1) + suffix;
        } else if (size > 1000) {
            suffix = " KB";
            m = Pattern.compile("^(.*)\\d{3}$").matcher(Long.toString(size));
            if (m.find()) return m.group(1) + suffix;
        } else {
            suffix = " B";
            return Long.toString(size) + suffix;
        }
        return "0";
    }

    public String getFileSize(Context context, long size) {
        // The context is not used; the result depends on size alone.
        return formatSize(size);
    }

    /**
     * Each authority check matches one system documents provider exactly.
     */
    public boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public boolean isMediaUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public boolean isGoogleDriveUri(Uri uri) {
        // Uses contains rather than equals, so any authority that includes this string matches.
        // The URI must have an authority, or contains throws NullPointerException.
        return uri.getAuthority().contains("com.google.android.apps.docs");
    }

    public int getOrientation(Context context, Uri photoUri)
    {
        // Reads MediaStore's orientation column for the photo, which holds a rotation in degrees.
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        try
        {
            // Any row count other than exactly one, including zero for URIs without that row,
            // returns -1.
            if (cursor.getCount() != 1)
            {
                return -1;
            }

            // A cursor starts before its first row, so it must be moved before getInt.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally
        {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Works in two stages. Document URIs on KitKat and above are first rewritten into a Downloads
     * or MediaStore query URI, plus an _id selection for media; external-storage ones return a
     * path at once. Then content URIs are queried for the DATA column and file URIs return their
     * path. Null results come from Drive URIs, from empty or failed queries, and from any other
     * scheme.
     */
    public String getPath(Context context, Uri uri)
    {
        String selection = null;
        String[] selectionArgs = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri))
        {
            if (isExternalStorageUri(uri))
            {
                String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:DCIM/a.jpg" splits into a volume and a relative
                // path. Only the relative part is used and is appended to the primary external
                // storage root.
                String[] split = docId.split(":");

                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            else if (isDownloadsUri(uri))
            {
                String id = DocumentsContract.getDocumentId(uri);
                // The download document id is parsed as a number; a non-numeric id throws
                // NumberFormatException here, outside the try below.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            }
            else if (isMediaUri(uri))
            {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                // The part before the colon picks the MediaStore table. Any other type keeps the
                // document URI but still gets the _id selection.
                String type = split[0];

                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // For example, "image:42" queries the Images table for the row with _id 42.
                selection = "_id=?";
                selectionArgs = new String[] {
                        split[1]
                };
            }
            else
            {
                // Other document authorities fall through unchanged to the scheme checks below.
                Log.d(getClass().getSimpleName(), "Path not valid....");
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            if (isGoogleDriveUri(uri))
            {
                return null;
            }

            String[] projection = {
                    MediaStore.Images.Media.DATA
            };

            try
            {
                Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                try
                {
                    // getColumnIndexOrThrow throws when the provider has no DATA column; the catch
                    // below logs it and the method returns null.
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst())
                    {
                        return cursor.getString(column_index);
                    }
                } finally
                {
                    // The finally closes the cursor even when returning from inside the try.
                    if (cursor != null) cursor.close();
                }

            } catch (Exception e)
            {
                Log.d(getClass().getSimpleName(), "", e);
            }


        }
        else if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            // File URIs already carry the filesystem path.
            return uri.getPath();
        }



        return null;
    }

    public String getMimeType(String fileUrl, Context context) {
        File file = new File(fileUrl);
        Uri uri = Uri.fromFile(file);

        String type = null;
        String scheme = uri.getScheme();

        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            type = cr.getType(uri);
        } else {
            // The MIME type is found from the extension of the file URI, lowercased first. For
            // example, "/a/b.JPG" gives "jpg" and then "image/jpeg". The result is null when the
            // extension is unknown.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }

        return type;
    }

    /**
     * Works in three phases. It collects the distinct parent folders of every MediaStore image,
     * lists the direct children of each non-hidden folder whose names contain an image extension,
     * then returns their absolute paths newest first. Files in those folders count even if
     * MediaStore has not indexed them; subfolders are not searched for images.
     */
    public ArrayList<String> getImagePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        String[] strFolders = null;
        List<File> lstAllFilesAndFolder = new ArrayList<>();
        // The TreeSet removes duplicate folders and keeps them in alphabetical order.
        SortedSet<String> dirList = new TreeSet<>();
        String absolutePathOfImage = null;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA};

        Cursor cursor = null;
        if (uri != null) {
            cursor = context.getContentResolver().query(uri,
                projection,
                null, null, null
            );
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                absolutePathOfImage = cursor.getString(0);
                // The folder is everything before the last '/', so "/x/y/a.jpg" gives "/x/y".
                String imageFolderPath = absolutePathOfImage.substring(0,
                        absolutePathOfImage.lastIndexOf("/"));
                try {
                    dirList.add(imageFolderPath);
                } catch (Exception ignored) {
                }
            } while (cursor.moveToNext());

            // The array is filled only when the cursor had rows. Otherwise dirList is empty and
            // the loop below never indexes the null array.
            strFolders = new String[dirList.size()];
            dirList.toArray(strFolders);
        }
        if (cursor != null) cursor.close();

        for (int i = 0; i < dirList.size(); i++) {
            File file = new File(strFolders[i]);

            if (!file.isHidden()) {
                File[] list = file.listFiles();

                if (list != null) {
                    for (File temp : list) {
                        try {
                            if (temp.isDirectory()) {
                                File[] list2 = temp.listFiles();
                            }

                            // Uses contains, not endsWith, so "a.jpg.bak" matches, while
                            // mixed-case forms such as ".Jpg" do not.
                            if (temp.getName().contains(".jpg")
                                    || temp.getName().contains(".JPG")
                                    || temp.getName().contains(".jpeg")
                                    || temp.getName().contains(".JPEG")
                                    || temp.getName().contains(".png")
                                    || temp.getName().contains(".PNG")
                                    || temp.getName().contains(".gif")
                                    || temp.getName().contains(".GIF")
                                    || temp.getName().contains(".bmp")
                                    || temp.getName().contains(".BMP")
                            ) {
                                lstAllFilesAndFolder.add(temp);
                            }
                        } catch (Exception evv) {
                            evv.printStackTrace();
                        }
                    }
                }
            }
        }

        // Sorts by last-modified time, newest first, using the Commons IO comparator.
        Collections.sort(lstAllFilesAndFolder, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        for (File temp : lstAllFilesAndFolder) {
            paths.add(temp.getAbsolutePath());
        }

        return paths;
    }

    /**
     * Decodes in two passes: first bounds only, to size the image, then the pixels with a sample
     * size. Finally it rotates the result by the stored orientation.
     */
    public Bitmap loadBitmap(Context context, Uri selectedImage) throws IOException {
        final int IMG_MAX_WIDTH = 512;
        final int IMG_MAX_HEIGHT = 512;

        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels. It consumes
        // the stream, which is why the stream is reopened below.
        onlyBoundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input , null, onlyBoundsOptions);
        input.close();

        int angle = getOrientation(context, selectedImage);
        int width = 0;
        int height = 0;
        // For 90 and 270 degrees, width and height are swapped so the limits apply to the image as
        // it will be displayed.
        if ((angle == 90) || (angle == 270)) {
            width = onlyBoundsOptions.outHeight;
            height = onlyBoundsOptions.outWidth;
        } else {
            height = onlyBoundsOptions.outHeight;
            width = onlyBoundsOptions.outWidth;
        }

        input = context.getContentResolver().openInputStream(selectedImage);
        Bitmap bm = null;

        if ((width > IMG_MAX_WIDTH) || (height > IMG_MAX_HEIGHT)) {
            float scaleX = width / (float) IMG_MAX_WIDTH;
            float scaleY = height / (float) IMG_MAX_HEIGHT;

            // The larger ratio is truncated to an int sample size. For 2000×1500, the ratios are
            // 3.9 and 2.9, giving 3. The decoder rounds non-power-of-two sizes down, so it decodes
            // at 2, giving 1000×750.
            float pivot = Math.max(scaleX, scaleY);

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = (int) pivot;
            bm = BitmapFactory.decodeStream(input , null , bitmapOptions);
        } else {
            bm = BitmapFactory.decodeStream(input);
        }

        input.close();

        // Only a positive angle rotates; the -1 from getOrientation and 0 leave the bitmap as
        // decoded.
        if (angle > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }

        return bm;
    }
}
