package com.drarovan.android.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.drarovan.android.R;

/**
 * Keeps one ProgressDialog that the show methods share, in a lazily created single instance. Each
 * show method first dismisses any dialog that is showing, then builds a new non-cancelable dialog,
 * but only for an Activity that is not destroyed. For any other context, the old dialog is closed
 * and nothing new appears. hideProgress dismisses the current dialog, and FileUploader calls it
 * when a file type is rejected.
 */
public class ProgressDialogManager {

    private static ProgressDialogManager instance;
    /**
     * Only the latest dialog is kept; a dismissed one stays here until a show method replaces it.
     */
    private ProgressDialog progressDialog;

    private ProgressDialogManager() {}

    public static ProgressDialogManager getInstance() {
        if (instance == null) {
            instance = new ProgressDialogManager();
        }
        return instance;
    }

    /**
     * Same as showProgressWithResource; the Activity type only narrows what callers can pass.
     */
    public void showProgressForActivity(Activity activity, int messageId) {
        showProgressWithResource(activity, messageId);
    }

    public void showProgress(Context context) {
        try {
            // Closing the previous dialog first means at most one dialog from this manager is on
            // screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            progressDialog.dismiss();
        }

        // Only an Activity context that has not been destroyed gets a dialog.
        if ( (context instanceof Activity) && ! ((Activity) context).isDestroyed()){
            // Unlike the other show methods, this one uses the custom style and sets no message.
            progressDialog = new ProgressDialog(context, R.style.CustomProgressDlgStyle);
            progressDialog.setCancelable(false);
            try {
                if ((progressDialog != null)
                        && (context instanceof Activity)
                        && (! ((Activity) context).isDestroyed())){
                    progressDialog.show();
                }
            } catch (Exception e) {
                // Do Nothing
            }
        }
    }

    public void showProgressWithResource(Context context, int messageId) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            progressDialog.dismiss();
        }

        if ((context instanceof Activity) && (! ((Activity) context).isDestroyed())){
            // Default style; the message comes from the string resource messageId.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(messageId));
            progressDialog.setCancelable(false);
            try {
                if ((progressDialog != null)
                        && (context instanceof Activity)
                        && (! ((Activity) context).isDestroyed())){
                    progressDialog.show();
                }
            } catch (Exception e) {
                // Do Nothing
            }
        }
    }

    public void showProgressWithMessage(Context context, String message) {
        try {
            if (progressDialog != null
                    && progressDialog.isShowing()) {

                progressDialog.dismiss();
            }
        } catch (Exception e) {
            progressDialog.dismiss();
        }

        if ((context instanceof Activity) && (! ((Activity) context).isDestroyed())){
            // Same as showProgressWithResource, but the message text is passed in directly.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            try {
                if ((progressDialog != null)
                        && (context instanceof Activity)
                        && (! ((Activity) context).isDestroyed())){
                    progressDialog.show();
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Safe to call when nothing is showing. Exceptions from dismiss are ignored.
     */
    public void hideProgress(){
        try {
            if (progressDialog != null
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }
}
