/*
 * Inflates a photo-select layout into a frame that holds an image and a close button, and shows
 * either a remote image or a local file in it. Names starting with "http" go through ImageLoader
 * with a placeholder drawable. Local paths are loaded scaled, then rotated, then set directly on
 * the image. After a successful load the file name is stored as the close button's tag, where a
 * listener passed to setClickListener can read it from the clicked view.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarovan.android.R;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ImageRotator;
import com.drarovan.android.utilities.ImageUtils;

public class AttachmentImageView extends FrameLayout {

    private ImageView image;
    private ImageView closeButton;

    public AttachmentImageView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_photo_select, this);
        image = (ImageView) findViewById(R.id.iv_image);
        closeButton = (ImageView) findViewById(R.id.iv_close);
    }

    public void hideCloseButton() {
        closeButton.setVisibility(INVISIBLE);
    }

    public void setClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setCloseImage(int imageId) {
        closeButton.setImageResource(imageId);
    }

    /**
     * Any exception is swallowed, including the NullPointerException from a null fileName. The
     * image and tag then keep their previous values.
     */
    public void setImageFromFile(String fileName) {
        try {
            if (fileName.startsWith("http")) {
                ImageLoader.getInstance().loadUrlWithSize(getContext(), fileName, R.drawable.select_photo_default, R.drawable.select_photo_default, image);
            } else {
                Bitmap bitmap = ImageUtils.loadScaledBitmap(fileName);
                // Rotation is applied to the already scaled bitmap, and the path is passed so the
                // rotator can work out the turn for that file.
                bitmap = ImageRotator.rotate(fileName, bitmap);
                image.setImageBitmap(bitmap);
            }
            // The tag is set only after the load call returned without throwing, so a failed name
            // never reaches the close button.
            closeButton.setTag(fileName);
        } catch (Exception e) {
        }
    }
}
