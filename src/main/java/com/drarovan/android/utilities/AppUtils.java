package com.drarovan.android.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.EditText;

import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.model.apiresponse.instant.ChatMessage;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.profile.Name;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Small static helpers shared by the screens and adapters: sizes, counts, names, times and emoji text.
 */
public class AppUtils {

    /** Held only by apps signed as this one; a receiver that asks for it hears only this app. */
    public static final String APP_BROADCAST_PERMISSION = "com.drarovan.android.permission.APP_BROADCAST";

    private AppUtils() { }

    /** Registers a receiver for this app's own broadcasts, which other installed apps can't send to it. */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, APP_BROADCAST_PERMISSION, null);
        }
    }

    public static int dpToPixels(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, float dp) {
        return dpToPixels(context, dp);
    }

    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    public static String commentsText(int count) {
        return count + (count == 1 ? " Comment" : " Comments");
    }

    public static String formatCommentCount(int count) {
        return count + (count == 1 ? " comment" : " comments");
    }

    public static String formatLikeCount(int count) {
        return count + (count == 1 ? " like" : " likes");
    }

    /** The same colour with its brightness lowered by a fifth, as used for the status bar. */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        if (text == null) {
            return urls;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    /** Duration between two millisecond times as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long startTime, long endTime) {
        long seconds = Math.max(0, (endTime - startTime) / 1000);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        int unit = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCurrentActivityName(Activity activity) {
        return activity.getClass().getName();
    }

    /** Class name of the task's top activity, or of the given context's activity if it cannot be read. */
    public static String getTopActivityClassName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        }
        return context.getClass().getName();
    }

    /** Drawable id named by the text (e.g. an animoji name), or -1 when there is none. */
    public static int getDrawableId(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? -1 : id;
    }

    public static String getInitials(Name name) {
        if (name == null) {
            return "";
        }
        return initialOf(name.getFirstName()) + initialOf(name.getLastName());
    }

    public static String getInitials(String fullName) {
        return getInitialsFromName(fullName);
    }

    /** First letters of the first and last words, upper case: "jane van doe" gives "JD". */
    public static String getInitialsFromName(String fullName) {
        if (fullName == null || fullName.trim().isEmpty()) {
            return "";
        }
        String[] words = fullName.trim().split("\\s+");
        String initials = initialOf(words[0]);
        if (words.length > 1) {
            initials += initialOf(words[words.length - 1]);
        }
        return initials;
    }

    private static String initialOf(String word) {
        return TextUtils.isEmpty(word) ? "" : word.substring(0, 1).toUpperCase();
    }

    /** Time of day the message was last updated, e.g. "9:05 AM". */
    public static String getMessageTimeLabel(ChatMessage message, ChatMessageThread thread) {
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(message.getUpdatedAt()));
    }

    public static boolean isEmpty(EditText field) {
        return field.getText() == null || field.getText().toString().trim().isEmpty();
    }

    /** True when the text holds nothing but emoji (and spaces). */
    public static boolean isOnlyEmojis(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            int type = Character.getType(codePoint);
            boolean emoji = type == Character.OTHER_SYMBOL || type == Character.SURROGATE
                    || type == Character.NON_SPACING_MARK || type == Character.FORMAT
                    || Character.isWhitespace(codePoint) || (codePoint >= 0x1F1E6 && codePoint <= 0x1F1FF);
            if (!emoji) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }

    /** Replaces the text smileys the app sends (":)", ":(" ...) with their emoji. */
    public static String replaceEmojiShortcodes(String text) {
        String[][] codes = {{":-)", "\uD83D\uDE42"}, {":)", "\uD83D\uDE42"}, {":-(", "\uD83D\uDE41"}, {":(", "\uD83D\uDE41"},
                {":-D", "\uD83D\uDE00"}, {":D", "\uD83D\uDE00"}, {";-)", "\uD83D\uDE09"}, {";)", "\uD83D\uDE09"},
                {":-P", "\uD83D\uDE1B"}, {":P", "\uD83D\uDE1B"}, {"<3", "\u2764\uFE0F"}};
        for (String[] code : codes) {
            text = text.replace(code[0], code[1]);
        }
        return text;
    }

    /** Stored discussion lines as the HTML bullet list the note editor writes; HTML stays as it is. */
    public static String toBulletList(String text) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("<")) {
            return trimmed;
        }
        StringBuilder html = new StringBuilder("<ul>");
        for (String line : trimmed.split("\n")) {
            if (!line.trim().isEmpty()) {
                html.append("<li>").append(TextUtils.htmlEncode(line.trim())).append("</li>");
            }
        }
        return html.append("</ul>").toString();
    }

    /** The photos as the FileInFolder list the photo viewer reads from "photos_list". */
    public static ArrayList<FileInFolder> wrapFiles(List<CloudFile> files) {
        ArrayList<FileInFolder> list = new ArrayList<>();
        for (CloudFile file : files) {
            list.add(new FileInFolder(file));
        }
        return list;
    }

    public static ArrayList<FileInFolder> toPhotoList(List<CloudFile> photos) {
        return wrapFiles(photos);
    }
}
