/*
 * Receives Firebase push messages and shows them only when no process of this app is in the
 * foreground. A payload whose "activity" is "audio" or "video" is treated as an incoming call. For
 * a call, the CallDetail JSON in "metaData" is parsed, NavigationDrawerActivity is started on a
 * fresh task, the matching call screen is started on top with the call details and the other
 * member's experience, and the phone vibrates. Any other payload wakes the screen, posts a
 * high-priority notification that opens SplashActivity with the payload fields, then raises the
 * stored push count and the launcher badge.
 */
package com.drarovan.android.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.SplashActivity;
import com.drarovan.android.activities.instant.AudioCallActivity;
import com.drarovan.android.activities.instant.VideoCallActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.instant.CallDetail;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("FCMToken", s);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received
     *                      from Firebase Cloud Messaging.
     **/
    @SuppressWarnings("deprecation")
    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage remoteMessage) {
        // The token is fetched here only to be logged.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("FCMToken", fcmToken);
        // Messages arriving while the app is in the foreground are dropped here; nothing is shown.
        if (!isAppInForeground()) {
            if (remoteMessage.getData() != null) {
                Log.e("payload", new Gson().toJson(remoteMessage.getData()));
                showNotification(remoteMessage.getData());
            }
        }
    }

    /**
     * Lollipop and newer use the dedicated notification drawable; older versions fall back to the
     * launcher icon.
     */
    private int getSmallIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification : R.mipmap.ic_launcher;
    }

    private Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    }

    /**
     * Looks for a running process with this app's uid at IMPORTANCE_FOREGROUND; a null process
     * list counts as background, so the push is still shown.
     */
    private boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        if (tasks != null) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : tasks) {
                if (appProcessInfo.uid == getApplicationContext().getApplicationInfo().uid && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return true;
            }
            return false;
        }
        return false;
    }

    private void wakeScreen() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn;
        isScreenOn = pm.isScreenOn();

        if (!isScreenOn) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; the lock is released at once,
            // so after that the screen follows its normal timeout.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Drarovan:MyWakeLock");
            wl.acquire();
            wl.release();
        }
    }

    private void showNotification(Map<String, String> data) {

        // A payload with no "activity" key falls through to the plain notification.
        if ("audio".equals(data.get("activity")) || "video".equals(data.get("activity"))) {

            // metaData must hold CallDetail JSON, because putExperienceExtra below reads its
            // members.
            CallDetail callDetail = new Gson().fromJson(data.get("metaData"), CallDetail.class);

            Intent newIntent = new Intent(this, NavigationDrawerActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Clears any existing task and starts the main screen first, so the call screen
            // started next sits on top of it.
            startActivity(newIntent);

            Intent intent = null;
            String type = "";
            // "activity" is known to be "audio" or "video" here, so anything other than "audio"
            // means video.
            if (data.get("activity").equals("audio")) {
                intent = new Intent(this, AudioCallActivity.class);
                type = "incoming_audio_call";

            } else {
                intent = new Intent(this, VideoCallActivity.class);
                type = "incoming_video_call";
            }
            intent.putExtra("call_type", type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            putExperienceExtra(intent, callDetail);

            intent.putExtra("call_detail", callDetail);
            intent.putExtra("is_push", true);
            startActivity(intent);

            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Starts at once, then buzzes 1000 ms, pauses 500, buzzes 1000, pauses 500, buzzes
            // 1000: about 4 seconds in total; -1 means no repeat.
            v.vibrate(new long[]{0, 1000, 500, 1000, 500, 1000}, -1);

        } else {
            wakeScreen();
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("category", data.get("category"));
            intent.putExtra("metaData", data.get("metaData"));
            intent.putExtra("activity", data.get("activity"));
            intent.putExtra("_id", data.get("_id"));
            // Intent equality ignores extras, so a unique action keeps each notification's
            // PendingIntent separate; otherwise FLAG_UPDATE_CURRENT would overwrite the extras of
            // an earlier notification with the newest payload.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Millisecond time cast to int keeps the low 32 bits; two pushes in the same
            // millisecond share an id, and the second replaces the first.
            int notificationId = (int) System.currentTimeMillis();
            // Missing "title" or "body" keys give null title or text.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(getSmallIcon())
                    .setBadgeIconType(getSmallIcon())
                    .setLargeIcon(getLargeIcon())
                    .setColor(Color.parseColor("#12171d"))
                    .setContentTitle(data.get("title"))
                    .setContentText(data.get("body"))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channel id is fixed; re-creating an existing channel can only change its name
                // and description, so the lights and vibration stay as first created.
                String NOTIFICATION_CHANNEL_ID = "10001";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, data.get("title"), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(data.get("body"));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                assert mNotifyMgr != null;
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
            assert mNotifyMgr != null;
            mNotifyMgr.notify(notificationId, mBuilder.build());
            // The count is raised after notify, and the badge shows the stored running total
            // rather than the number of visible notifications.
            AppPreferences.getInstance(getApplicationContext()).incrementPushNotificationCount();
            ShortcutBadger.applyCount(getApplicationContext(), AppPreferences.getInstance(getApplicationContext()).getPushNotificationCount());
        }
    }

    /**
     * Puts under "experience" the other call member's experience list, so that list never comes
     * from the current user. It needs at least two members and a stored user profile. For example,
     * with members [self, B] where B has two experience entries, B's list is added. If B's list is
     * empty or null, the second check fails because member 1 is not self, and no extra is added.
     */
    private void putExperienceExtra(Intent intent, CallDetail callDetail) {
        String selfUID = AppPreferences.getInstance(this).getUserProfile().getUserId();
        ChatMember member;
        if (callDetail.getMembers().get(0).getUserId().equals(selfUID) &&
                callDetail.getMembers().get(1).getExperience() != null &&
                callDetail.getMembers().get(1).getExperience().size() > 0) {
            member = callDetail.getMembers().get(1);
        } else if (callDetail.getMembers().get(1).getUserId().equals(selfUID) &&
                callDetail.getMembers().get(0).getExperience() != null &&
                callDetail.getMembers().get(0).getExperience().size() > 0) {
            member = callDetail.getMembers().get(0);
        } else {
            return;
        }
        intent.putExtra("experience", member.getExperience());
    }
}
