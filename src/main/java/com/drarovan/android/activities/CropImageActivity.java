/*
 * Decodes the image at the "image_path" extra, shows it, and on Done cuts the largest centred
 * square out of it, saves that to a file and returns the file's path. Cancel, or Done when nothing
 * was decoded, returns RESULT_CANCELED. The bitmap field is the state shared between the two
 * steps: onCreate fills it and the click listener crops it.
 */
package com.drarovan.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drarovan.android.R;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.ToastHelper;

/**
 * Shows the picked image ("image_path") and returns a square crop of its centre as "file_path".
 */
public class CropImageActivity extends BaseActivity {

    private Bitmap bitmap;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_done && bitmap != null) {
                // The side of the square is the shorter edge. For a 400x300 bitmap, size is 300
                // and the x offset is (400-300)/2 = 50 with y offset 0, so the crop is 300x300
                // starting at (50,0).
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                        (bitmap.getHeight() - size) / 2, size, size);
                // Whatever path saveBitmapToFile returns is passed back unchanged as "file_path".
                String path = ImageHelper.getInstance().saveBitmapToFile(CropImageActivity.this, cropped, "profile_crop");
                Intent intent = new Intent();
                intent.putExtra("file_path", path);
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        String path = getIntent().getStringExtra("image_path");
        if (path != null && !path.isEmpty()) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        // decodeFile returns null when the file cannot be decoded. The bitmap then stays null, so
        // a later Done click falls to the cancel branch.
        if (bitmap == null) {
            ToastHelper.getInstance().showToast(this, R.string.message_image_not_loaded);
        } else {
            ((ImageView) findViewById(R.id.iv_crop_image)).setImageBitmap(bitmap);
        }
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
    }
}
