// Stand-in for esafirm android-image-picker's ImagePicker (not served): only the members this app calls.
// Instead of the library's own gallery screen it opens the system picker for images (several when
// multi() is set); getImages reads the picked items back out of the result intent.
package com.esafirm.imagepicker.features;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    private final Fragment fragment;
    private boolean multiple;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    public ImagePicker multi() {
        multiple = true;
        return this;
    }

    public ImagePicker single() {
        multiple = false;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        if (data == null) {
            return images;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                images.add(toImage(clip.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            images.add(toImage(data.getData()));
        }
        return images;
    }

    /**
     * Content URIs come back as URI strings, not file paths, unlike the library, whose Image path
     * is a file path.
     */
    private static Image toImage(Uri uri) {
        return new Image("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
    }
}
