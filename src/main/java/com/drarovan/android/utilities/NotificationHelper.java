/*
 * Turns chat and socket events into system notifications. Chat messages pass through
 * buildMessageText, which maps each message to a short phrase. Socket events pass through
 * handleSocketNotification, which builds a sentence from category, activity and initiator. Both
 * paths end in showNotification, which posts on a high-importance channel with a time-based id.
 * Member and group events build their own notifications, whose tap opens NavigationDrawerActivity
 * with the is_notification extra, and they are numbered from a counter kept in the single shared
 * instance. clearNotifications empties the instance's two text lists and cancels what the app has
 * posted.
 */
package com.drarovan.android.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.notification.NotificationSocketResponse;

import java.util.ArrayList;

public class NotificationHelper {

    //Singleton
    private static NotificationHelper instance = null;

    /**
     * notifyNewMember and notifyGroupCreated post with this id and then increment it, so their
     * notifications don't replace each other. showNotification uses its own ids.
     */
    private int notificationId = 0;
    private ArrayList<String> messages = new ArrayList<>();

    private NotificationHelper() {
        pendingTexts = new ArrayList<>();
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    private ArrayList<String> pendingTexts;

    /* Helper Methods */

    private String buildMessageText(ChatMessage chatMessage) {
        // The result is a fixed "sent you ..." phrase chosen by media type, "sent you an emoji"
        // for emoji-only text, or the message text itself. It stays empty when no branch matches,
        // for example sourceData whose type is null or is neither video nor link. Callers treat an
        // empty result as nothing to show.
        String text = "";
        if(chatMessage.getMedia() != null) {
            if (chatMessage.getMedia().getMediaType().equals("quote")) {
                text = "sent you a quote";
            } else if (chatMessage.getMedia().getMediaType().equals("cloud")) {
                //Check if the file is an image or not
                if(chatMessage.getMedia().getMimeType().contains("image")) {
                    text = "sent you an image";
                } else {
                    text = "sent you a file";
                }
            } else if (chatMessage.getMedia().getMediaType().equals("note")) {
                text = "sent you a note";
            } else if (chatMessage.getMedia().getMediaType().equals("image")) {
                text = "sent you an image";
            } else if(chatMessage.getMedia().getMediaType().equals("sourceData")) {
                // For sourceData, the type comes from the message's source data, not from the
                // media object.
                if(chatMessage.getSourceData().getType() != null) {
                    if (chatMessage.getSourceData().getType().equals("video")) {
                        text = "sent you a video";
                    }
                    if(chatMessage.getSourceData().getType().equals("link")) {
                        text = "send you a link";
                    }
                }
            } else if (chatMessage.getMedia().getMimeType().startsWith("image")) {
                text = "sent you an image";
            }
        } else {
            // An empty message skips the emoji check and yields "" through the else branch.
            if(!chatMessage.getMessage().equals("") && AppUtils.isOnlyEmojis(chatMessage.getMessage())) {
                text = "sent you an emoji";
            } else {
                //The message is just a simple text
                text = chatMessage.getMessage();
            }
        }

        return text;
    }

    /**
     * Posts one notification with the given text; tapping it opens NavigationDrawerActivity with
     * is_notification set.
     */
    private void showNotification(Context context, String text) {
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The id is the current time cut to int, so each call adds a new notification unless two
        // calls fall in the same millisecond, in which case the later one replaces the earlier.
        int notifyID = (int) System.currentTimeMillis();

        // FLAG_IMMUTABLE exists only from API 23 (M), so older versions pass no flags.
        android.support.v4.app.NotificationCompat.Builder mBuilder =
                new android.support.v4.app.NotificationCompat.Builder(context)
                        .setSmallIcon(getNotificationIcon())
                        .setBadgeIconType(getNotificationIcon())
                        .setColor(Color.parseColor("#12171d"))
                        .setContentTitle((CharSequence) "Drarovan")
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSound(notificationSound)
                        .setPriority(1)
                        .setContentIntent(PendingIntent.getActivity(context, 0,
                                new Intent(context, NavigationDrawerActivity.class).putExtra("is_notification", true),
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. The channel is created on every call
        // with this text as its description, and the builder is tied to it by id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "10001";

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Drarovan", importance);
            notificationChannel.setDescription(text);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            assert mNotificationManager != null;
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        assert mNotificationManager != null;
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notifyID, mBuilder.build());
    }

    /**
     * Lollipop and later use the app_logz drawable, and older versions use the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.app_logz : R.mipmap.ic_launcher;
    }

    /**
     * Empties both text lists and cancels every notification this app has posted, whichever id it
     * used.
     */
    public void clearNotifications(Context c) {
        pendingTexts.clear();
        messages.clear();
        NotificationManager notificationManager =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }

    /**
     * Adds a "First Last: " prefix when the sender has a name; without a sender or a name the
     * prefix is empty. Nothing is posted when buildMessageText returns "".
     */
    public void notifyNewMessage(Context c, ChatMessage chatMessage) {
        String name = "";
        if(chatMessage.getSender() != null) {
            if(chatMessage.getSender().getName() != null) {
                name = chatMessage.getSender().getName().getFirstName() + " " + chatMessage.getSender().getName().getLastName() + ": ";
            } else {
                //Name is null
                name = "";
            }
        }

        String text = buildMessageText(chatMessage);

        if(!text.equals(""))
            showNotification(c, name + text);

    }

    /**
     * Names the first member flagged as owner. With no owner the text stays empty, but the
     * notification is still posted.
     */
    public void notifyNewMember(Context c, ChatMessageThread chatMessageThread) {
        String text = "";
        ChatMember ownerMember = null;
        for(int i = 0; i < chatMessageThread.getMembers().size(); i++) {
            if(chatMessageThread.getMembers().get(i).isOwner()) {
                ownerMember = chatMessageThread.getMembers().get(i);
                break;
            }
        }

        if(ownerMember != null) {
            text = ownerMember.getName().getFirstName() + " " + ownerMember.getName().getLastName() + " has added new member.";
        }

        android.support.v4.app.NotificationCompat.Builder mBuilder =
                new android.support.v4.app.NotificationCompat.Builder(c)
                        .setSmallIcon(R.drawable.notification_template_icon_bg)
                        .setContentTitle((CharSequence) "Drarovan")
                        .setColor(Color.parseColor("#731299"))
                        .setContentText(text);

        Intent resultIntent = new Intent(c, NavigationDrawerActivity.class);
        resultIntent.putExtra("is_notification", true);
        //Create the stack builder
        android.support.v4.app.TaskStackBuilder stackBuilder = android.support.v4.app.TaskStackBuilder.create(c);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes this the same PendingIntent as in
        // notifyGroupCreated, with its extras replaced by this intent's extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
        notificationId++;

    }

    /**
     * For a non-instant thread, the text names the owner or falls back to a string resource. For
     * an instant thread, it names the sender of the thread's message and stays empty if any link
     * in that chain is null, and the message body becomes the expanded BigTextStyle text.
     */
    public void notifyGroupCreated(Context c, ChatMessageThread chatMessageThread, boolean isInstantMessage) {
        String text = "";
        String description = "";

        if(!isInstantMessage) {
            ChatMember ownerMember = null;
            for (int i = 0; i < chatMessageThread.getMembers().size(); i++) {
                if (chatMessageThread.getMembers().get(i).isOwner()) {
                    ownerMember = chatMessageThread.getMembers().get(i);
                    break;
                }
            }

            if (ownerMember != null) {
                text = ownerMember.getName().getFirstName() + " " + ownerMember.getName().getLastName() + " has created a new group.";
            } else {
                text = c.getString(R.string.msg_notification_new_group_created);
            }
        } else {
            if (chatMessageThread.getMessage() != null
                    && chatMessageThread.getMessage().getSender() != null
                    && chatMessageThread.getMessage().getSender().getName() != null) {
                text = chatMessageThread.getMessage().getSender().getName().getFirstName() + " " +
                        chatMessageThread.getMessage().getSender().getName().getLastName() + " has created a new group";
            }

            if(chatMessageThread.getMessage() != null) {
                description = chatMessageThread.getMessage().getMessage();
            }
        }

        android.support.v4.app.NotificationCompat.Builder mBuilder =
                new android.support.v4.app.NotificationCompat.Builder(c)
                        .setSmallIcon(R.drawable.notification_template_icon_bg)
                        .setContentTitle((CharSequence) "Drarovan")
                        .setColor(Color.parseColor("#731299"))
                        .setContentText(text)
                        .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(description));


        Intent resultIntent = new Intent(c, NavigationDrawerActivity.class);
        resultIntent.putExtra("is_notification", true);
        //Create the stack builder
        android.support.v4.app.TaskStackBuilder stackBuilder = android.support.v4.app.TaskStackBuilder.create(c);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
        notificationId++;
    }

    /**
     * Category is matched ignoring case. Activity is matched case-sensitively except in the alert
     * and instant branches, and unknown categories post nothing. Example: category "cloud",
     * activity "edit", content type "folder" and initiator N give "N edited your folder".
     */
    public void handleSocketNotification(Context context, NotificationSocketResponse notification) {

        String category = notification.getCategory();
        String activity = notification.getActivity();
        String notificationText = "";

        // Alerts for iOS devices are dropped. Other alerts show their content only for a create
        // activity, and every alert ends the method here either way.
        if (category.equalsIgnoreCase("alert") && !notification.getMetaData().getAlert().getDevice().equalsIgnoreCase("ios")) {

            if (activity.equalsIgnoreCase("create")) {

                notificationText = notification.getMetaData().getAlert().getContent();
                showNotification(context, notificationText);
            }

            return;
        }

        // Non-alert events need an initiator, and a blank full name means nothing is posted.
        String initiatorName = notification.getInitiator().getName().getUserFullName();
        String contentType = notification.getMetaData().getType();

        if (initiatorName.trim().isEmpty()) return;

        // A cloud event with a blank content type matches no later branch, so the method returns
        // without posting.
        if (category.equalsIgnoreCase("cloud") && !contentType.trim().isEmpty()) {

            if (activity.equals("share")) {
                notificationText =
                        initiatorName +
                                " shared a " +
                                contentType +
                                " with you";

            } else if (activity.equals("edit")) {
                notificationText =
                        initiatorName +
                                " edited your " +
                                contentType;

            } else {
                // Any cloud activity other than share or edit is reported as a comment.
                notificationText =
                        initiatorName +
                                " commented on your " +
                                contentType;
            }

        } else if (category.equalsIgnoreCase("social")) {

            if (activity.equals("share")) {
                notificationText =
                        initiatorName +
                                " shared your post";

            } else if (activity.equals("comment")) {
                notificationText =
                        initiatorName +
                                " posted a comment on your post";

            } else if (activity.equals("like")) {
                notificationText =
                        initiatorName +
                                " likes your post";

            } else {
                // Any social activity other than share, comment or like is reported as a tag.
                notificationText =
                        initiatorName +
                                " tagged you in post";
            }

        } else if (category.equalsIgnoreCase("digidex")) {

            // When the preference is present it can turn these off; an absent key leaves them on.
            // The empty text set here is what later skips posting.
            if (activity.equals("friendRequest")) {
                // Friend request notifications can be turned off in the settings
                boolean showNotification = true;
                if(AppPreferences.getInstance(context).hasKey("settings_notifications_new_friend_request")) {
                    showNotification = AppPreferences.getInstance(context).getBoolean("settings_notifications_new_friend_request");
                }
                if( showNotification) {
                    notificationText = initiatorName + " would like to connect with you";
                }else{
                    notificationText = "";
                }
            } else if (activity.contains("share")) {
                // This uses contains rather than equals, so any activity string that includes
                // "share" lands here.
                notificationText =
                        initiatorName +
                                " shared a contact with you";

            } else if(activity.equals("addToGroup")) {
                notificationText = initiatorName + " added you to a group";
            } else {
                // Any other contact activity is reported as an accepted friend request.
                notificationText =
                        initiatorName +
                                " accepted your friend request";
            }

        } else if (category.equalsIgnoreCase("instant")) {

            // Only message reactions produce an instant notification.
            if (!activity.equalsIgnoreCase("messageReaction")) return;

            notificationText = initiatorName + " liked your message";

        } else return;

        if (!notificationText.isEmpty())
            showNotification(context, notificationText);

    }
}
