/*
 * Shows a titled list dialog of photo options and forwards the chosen row to a
 * PhotoActionListener: row 0 calls onTakePhoto, row 1 calls onChoosePhoto, and any other row does
 * nothing. The listener comes from setListener or, when the host activity implements the
 * interface, from onAttach. One of these must supply it before a row is tapped. editMode selects
 * which of two item arrays is listed.
 */
package com.drarovan.android.fragments.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.drarovan.android.R;

public class AddPhotoDialogFragment extends DialogFragment {
    private boolean editMode;
    private PhotoActionListener listener;

    public void setListener(PhotoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that implements the interface replaces any listener given earlier through
        // setListener.
        if (activity instanceof PhotoActionListener) {
            this.listener = (PhotoActionListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The click handler maps rows by index, so in either array the take-photo item must come
        // first and the choose-photo item second.
        int items = R.array.add_photo;
        if (editMode)
            items = R.array.add_photo_edit;
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_add_photo_title)
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                switch (which) {
                                    case 0:
                                        listener.onTakePhoto();
                                        break;
                                    case 1:
                                        listener.onChoosePhoto();
                                        break;

                                }
                            }
                        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public interface PhotoActionListener {

        void onTakePhoto();

        void onChoosePhoto();
    }
}
