/*
 * Opens the system document picker from a fragment so that any openable file can be chosen, one or
 * several at a time, and tells the user how to select.
 */
package com.drarovan.android.d;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.drarovan.android.R;
import com.drarovan.android.utilities.ToastHelper;

public class DocumentPicker {

    public static int requestCode = 103;
    private Fragment fragment;

    public void openFilePicker(Fragment fragment) {
        this.fragment = fragment;
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(android.content.Intent.EXTRA_ALLOW_MULTIPLE, true);
            // The result goes to the fragment's `onActivityResult` with request code 1.
            this.fragment.startActivityForResult(intent, 1);
            // This hint is shown only after the picker has launched without throwing.
            ToastHelper.getInstance().showToast(this.fragment.getActivity(), "Single-selection: Tap on any file.\n" +
                    "Multi-selection: Tap & Hold on the first file, tap for more, tap on OPEN to finish.");
        } catch (Exception e) {
            // Any failure, such as no app handling `ACTION_OPEN_DOCUMENT`, ends here with a
            // not-available toast.
            e.printStackTrace();
            ToastHelper.getInstance().showToast(this.fragment.getActivity(), R.string.validation_cloud_picker_not_available);
        }
    }
}
