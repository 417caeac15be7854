/*
 * Shows toasts through one lazily created instance that holds no state. Each String and
 * resource-id method ends in a short-duration toast, except showError, which uses the long
 * duration.
 */
package com.drarovan.android.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts; the several names callers use all show the given text or string resource.
 */
public class ToastHelper {

    private static ToastHelper instance;

    private ToastHelper() { }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(Context context, int messageId) {
        // The resource id is turned into text first, so an unknown id makes getString throw and
        // nothing is shown.
        showToast(context, context.getString(messageId));
    }

    public void show(Context context, String message) {
        showToast(context, message);
    }

    public void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public void showMessage(Context context, int messageId) {
        showToast(context, messageId);
    }

    public void showError(Context context, String message) {
        // This is the only method here that uses LENGTH_LONG.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showSuccess(Context context, String message) {
        showToast(context, message);
    }

    public void showSuccessToast(Context context, String message) {
        showToast(context, message);
    }
}
