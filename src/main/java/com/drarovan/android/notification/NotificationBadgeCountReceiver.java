/*
 * Handles a broadcast that carries notification badge counts. If AppIntegrityChecker reports the
 * app valid, it hands the "notification_badge_detail" extra to BadgeCountManager and posts a
 * MessageEvent on the default EventBus; otherwise it ends the process. Any exception raised in
 * these steps is caught and ignored.
 */
package com.drarovan.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarovan.android.d.BadgeCountManager;
import com.drarovan.android.model.apiresponse.notification.NotificationBadgeCountSocketResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.AppIntegrityChecker;

import org.greenrobot.eventbus.EventBus;

public class NotificationBadgeCountReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("BadgeCountReceiver", "success");
        try {
            if (AppIntegrityChecker.getInstance().isValid(context)) {

                // A missing extra yields null, which is passed on unchanged.
                NotificationBadgeCountSocketResponse socketBadgeCountDetail = intent.getParcelableExtra("notification_badge_detail");

                BadgeCountManager.getInstance().updateBadgeCounts(socketBadgeCountDetail, context);

                // Subscribers recognise this event only by request code 59; its message is null.
                MessageEvent messageEvent = new MessageEvent(59, null);
                EventBus.getDefault().post(messageEvent);

            } else {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
