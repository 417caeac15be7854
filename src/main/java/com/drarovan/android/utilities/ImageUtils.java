package com.drarovan.android.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding and scaling helpers.
 */
public class ImageUtils {

    /** Longest side a locally picked attachment is decoded to. */
    private static final int MAX_DIMENSION = 1024;

    private ImageUtils() { }

    /** Power-of-two sample size that keeps both sides at or above the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Reads outWidth and outHeight, so the options must come from a bounds-only decode.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles while both halved sides still reach the request. 4000x3000 against 1024
            // gives 2, which decodes at 2000x1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** Decodes the file, sampled down so that it is not much larger than MAX_DIMENSION. */
    public static Bitmap loadScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass decodes no pixels. An unreadable file gives sample size 1, and the
        // second decode returns null.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, MAX_DIMENSION, MAX_DIMENSION);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap scaled by the factor (1 keeps its size). */
    public static Bitmap rotate(Bitmap bitmap, float scale) {
        // Each side is rounded and kept at 1 or more, because createScaledBitmap rejects 0. A
        // factor of 0.001 on 300x200 gives 1x1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
