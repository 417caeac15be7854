/*
 * Shows a list dialog of share choices from the share_option array and forwards the first two
 * choices to a listener set by the caller. setShareListener must be called before the user picks
 * an option, because the click handler calls the listener directly.
 */
package com.drarovan.android.fragments.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import android.support.v4.app.DialogFragment;

import com.drarovan.android.R;

public class ShareDialogFragment extends DialogFragment {
    private ShareOptionListener shareListener;

    public void setShareListener(ShareOptionListener shareListener){
        this.shareListener = shareListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(R.array.share_option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Index 0 calls onOptionOne and index 1 calls onOptionTwo; any later entries in
                // the array do nothing.
                switch (which){
                    case 0 :
                        shareListener.onOptionOne();
                        break;
                    case 1 :
                        shareListener.onOptionTwo();
                        break;
                    default:
                        break;
                }
            }
        });
        return builder.create();
    }

    /**
     * Callback for the two handled choices, set through setShareListener.
     */
    public interface ShareOptionListener{
        void onOptionOne();
        void onOptionTwo();
    }
}
