/*
 * A lazily created singleton that builds and shows two-button AlertDialogs that cannot be
 * dismissed by cancelling. One variant supplies only the positive action and cancels on the
 * negative button; the other takes a title and both actions. No state is kept besides the
 * instance.
 */
package com.drarovan.android.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

    private static DialogHelper instance;

    private DialogHelper() {

    }

    /**
     * The instance is created on the first call and reused by every later call.
     */
    public static DialogHelper getInstance() {
        if (instance == null)
            instance = new DialogHelper();
        return instance;
    }

    /**
     * The message is optional. The negative button always just cancels the dialog, so only the
     * positive listener carries caller behavior.
     */
    public void showConfirmDialog(Context context, String message,
                                  DialogInterface.OnClickListener positiveDialogInterface,
                                  String positiveLabel, String negativeLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (message != null) {
            builder.setMessage(message);
        }

        // With cancel disabled, the back key and outside touches do not dismiss the dialog,
        // leaving the two buttons as the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(positiveLabel, positiveDialogInterface);
        builder.setNegativeButton(negativeLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create();
        // show builds the dialog from the builder's settings and displays it, so the context must
        // be able to host a window.
        builder.show();
    }

    /**
     * Title and message are each skipped when null. Both listeners are passed through as given,
     * and the dialog still closes after a button click even with a null listener.
     */
    public void showDialog(Context context, String title, String message,
                           DialogInterface.OnClickListener positiveDialogInterface,
                           DialogInterface.OnClickListener negativeDialogInterface,
                           String positiveLabel, String negativeLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (message != null) {
            builder.setMessage(message);
        }

        if (title != null) {
            builder.setTitle(title);
        }

        builder.setCancelable(false);
        builder.setPositiveButton(positiveLabel, positiveDialogInterface);
        builder.setNegativeButton(negativeLabel, negativeDialogInterface);

        builder.create();
        builder.show();
    }
}
