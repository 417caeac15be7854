/*
 * Reads the file's EXIF orientation tag and returns a rotated copy of the bitmap for the 90, 180
 * and 270 degree tags. Every other tag, an unreadable file or a null bitmap returns the input
 * unchanged.
 */
package com.drarovan.android.utilities;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a decoded photo upright according to the EXIF orientation of its file.
 */
public class ImageRotator {

    private ImageRotator() { }

    public static Bitmap rotate(String path, Bitmap bitmap) {
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: degrees = 0;
            }
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 degree turn makes a 4000x3000 bitmap come back as 3000x4000, with filtering on.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
