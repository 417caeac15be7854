/*
 * Keeps a full-width bar at the top of the screen during a call, and lets the user tap it to
 * return to the call. onCreate inflates the layout, attaches it through the WindowManager and
 * registers the service on the EventBus. After that, onEvent changes the bar according to the
 * request code of each MessageEvent: 95 rewrites the text, 96 stores a call type, 99 shows or
 * hides the poor-connection marker, and 73 closes the bar. Both tapping the text and code 73 call
 * stopSelf, and onDestroy then detaches the view and unregisters. The static isRunning flag is
 * true from the end of onCreate until onDestroy.
 */
package com.drarovan.android.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.instant.ResumePrepareActivity;
import com.drarovan.android.model.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifImageView;

/**
 * Floating overlay shown during a call. It lets the user tap back into the call screen and shows a
 * poor-connection marker driven by events on the EventBus.
 */
public class FloatingViewService extends Service {
    private WindowManager windowManager;
    private View floatingView;
    private TextView returnCallText;
    private GifImageView poorConnectionView;
    /**
     * Static so other code can check whether the bar is up without binding to the service;
     * onCreate sets it last and onDestroy clears it.
     */
    public static boolean isRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        int LAYOUT_FLAG;
        // From Android O, apps can no longer use TYPE_PHONE for overlays and must use
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        int FLAG;
        // FLAG_NOT_FOCUSABLE passes key input to the window underneath. From O, the extra flags
        // let the bar show over the lock screen and turn the screen on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FLAG = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            FLAG = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, // width
                WindowManager.LayoutParams.WRAP_CONTENT, // height
                LAYOUT_FLAG, // type of layout. This ensure the Viewgroup is drawn on top of all other application windows
                FLAG,
                PixelFormat.TRANSLUCENT);

        // With MATCH_PARENT width and WRAP_CONTENT height, TOP gravity makes the overlay a strip
        // across the top edge.
        params.gravity = Gravity.TOP;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The view stays attached until onDestroy calls removeView.
        windowManager.addView(floatingView, params);

        returnCallText = floatingView.findViewById(R.id.tv_return_call);
        returnCallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FloatingViewService.this, ResumePrepareActivity.class);
                // NEW_TASK is needed because the activity is started from a service context, not
                // from an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The tag is set only by a code-96 event. If none arrived, getTag() is null and
                // no type is passed.
                if (v.getTag() != null)
                    i.putExtra("type", v.getTag().toString());
                // The PendingIntent is sent at once, so request code 0 and no flags are enough
                // here.
                PendingIntent pendingIntent = PendingIntent.getActivity(FloatingViewService.this, 0, i, 0);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                // The bar closes after one tap, and onDestroy removes the view.
                stopSelf();
            }
        });
        poorConnectionView = floatingView.findViewById(R.id.gif_poor_connection);

        // The isRegistered check matters because EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatingView != null)
            windowManager.removeView(floatingView);
        // Unregistering here stops events from reaching a service whose views are gone.
        EventBus.getDefault().unregister(this);
        isRunning = false;
    }

    /**
     * The default thread mode runs this on the posting thread. PoorInternetConnectionService posts
     * code 99 from a Handler made in its onCreate, which normally runs on the main thread, so the
     * views are then touched on the UI thread.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // Update the return-to-call text with the event message
        if (messageEvent.getRequestCode() == 95) {
            // Code 95 rebuilds the text from scratch. So the suffix comes back only while the
            // marker is visible, and text and marker stay in step.
            if (poorConnectionView.getVisibility() == View.VISIBLE)
                returnCallText.setText("Touch to return to call • " + messageEvent.getMessage() + " • Poor Connection");
            else
                returnCallText.setText("Touch to return to call • " + messageEvent.getMessage());
        }

        // Code 73 closes the bar from outside, just like a tap without the activity launch.
        if (messageEvent.getRequestCode() == 73) {
            stopSelf();
        }

        // Remember the call type, passed on when the text is tapped
        if (messageEvent.getRequestCode() == 96) {
            String type = messageEvent.getMessage();
            // onClick reads this tag later as the "type" extra; a newer code-96 event overwrites
            // it.
            returnCallText.setTag(type);
        }

        // Connection status: 0 and 1 mean a poor connection
        if (messageEvent.getRequestCode() == 99) {
            // Status values come from PoorInternetConnectionService: 0 means none, 1 means weak, 2
            // means good.
            if (messageEvent.getStatus() == 0 || messageEvent.getStatus() == 1) {
                poorConnectionView.setVisibility(View.VISIBLE);
                // The check keeps a second code-99 poor status from adding the suffix twice.
                if (returnCallText.getText().toString().indexOf("Poor Connection") != -1)
                    return;

                returnCallText.setText(returnCallText.getText() + " • Poor Connection");
            } else {
                poorConnectionView.setVisibility(View.GONE);
                if (returnCallText.getText().toString().indexOf("Poor Connection") == -1)
                    return;

                // 18 is the length of " • Poor Connection": a space, the bullet, a space and 15
                // letters. For example, "Touch to return to call • Poor Connection" shrinks back
                // to "Touch to return to call". Codes 95 and 99 both put the suffix at the end,
                // which this cut relies on.
                returnCallText.setText(returnCallText.getText().subSequence(0, returnCallText.getText().length() - 18));
            }
        }
    }
}
