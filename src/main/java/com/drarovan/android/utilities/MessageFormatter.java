package com.drarovan.android.utilities;

import android.content.Context;
import android.text.format.DateUtils;

import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.Information;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Texts and checks for chat threads and messages; times are in milliseconds.
 */
public class MessageFormatter {

    private MessageFormatter() { }

    /** System message text: the members' names followed by the action, e.g. "Jane Doe, John Roe added". */
    public static String describeInformation(Information information) {
        StringBuilder names = new StringBuilder();
        if (information.getMembers() != null) {
            for (Information.Member member : information.getMembers()) {
                // Members without a Name are left out entirely, including their comma.
                if (member.getName() == null) {
                    continue;
                }
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(member.getName().getFirstName()).append(" ").append(member.getName().getLastName());
            }
        }
        // Locale.US keeps the lowering stable in every device locale: "ADDED_MEMBER" gives "added
        // member".
        String action = information.getAction() == null ? "" : information.getAction().toLowerCase(Locale.US).replace('_', ' ');
        // trim removes the joining space when either the names or the action is empty.
        return (names + " " + action).trim();
    }

    /** "Today", "Yesterday" or the date, e.g. "Mar 5, 2020". */
    public static String formatDayLabel(long time) {
        if (DateUtils.isToday(time)) {
            return "Today";
        }
        // A time one day back that lands on today means the time was yesterday.
        if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            return "Yesterday";
        }
        // The year is shown even for dates in the current year.
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new Date(time));
    }

    public static String formatTimeWithAmPm(long time) {
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(time));
    }

    public static boolean isGapOverThreeMinutes(long earlier, long later) {
        // The absolute value makes argument order irrelevant. Exactly 180,000 ms is not over.
        return Math.abs(later - earlier) > 3 * 60 * 1000;
    }

    /** The first member who is not the signed-in user, or null. */
    public static ChatMember getOtherMember(List<ChatMember> members, Context context) {
        String userId = AppPreferences.getInstance(context).getString("user_id");
        if (members != null) {
            for (ChatMember member : members) {
                // Compared by user id; a member whose id is null counts as the other member.
                if (!userId.equals(member.getUserId())) {
                    return member;
                }
            }
        }
        // Also returned when the list is null or holds only the signed-in user.
        return null;
    }

    /** True when the signed-in user is an owner in the member list. */
    public static boolean isCurrentUserOwner(List<ChatMember> members, Context context) {
        String userId = AppPreferences.getInstance(context).getString("user_id");
        if (members != null) {
            for (ChatMember member : members) {
                if (userId.equals(member.getUserId())) {
                    // Answers from the first entry with the user's id; later entries are not
                    // looked at.
                    return member.isOwner();
                }
            }
        }
        return false;
    }
}
