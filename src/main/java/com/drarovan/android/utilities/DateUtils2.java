/*
 * Computes elapsed time between two Dates by integer division of their millisecond difference, and
 * formats single instants as text. getRelativeTime combines these helpers: it measures the gap
 * from a message time to now in several units at once and picks one localized "N unit ago" phrase
 * from string resources. When no unit fits, it falls back to a long-style date. All methods are
 * static and share no state.
 */
package com.drarovan.android.utilities;

import android.content.Context;

import com.drarovan.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils2 {
    /**
     * @param d1
     * @param d2
     * @return Number of seconds between the two given Dates
     */
    public static int secondsBetween(Date d1, Date d2) {
        // Each between-method subtracts d1 from d2, so a d1 later than d2 gives a negative count.
        // Long division truncates toward zero: 1999 ms gives 1 and -1999 ms gives -1. The cast to
        // int keeps only the low 32 bits, so a seconds count wraps for spans beyond about 68
        // years.
        return (int) ((d2.getTime() - d1.getTime()) / 1000);
    }

    /**
     * @param d1
     * @param d2
     * @return Number of minutes between the two given Dates
     */
    public static int minutesBetween(Date d1, Date d2) {
        // 60 * 1000 = 60000 ms per minute, so 150000 ms gives 2 minutes.
        return (int) ((d2.getTime() - d1.getTime()) / (60 * 1000));
    }

    /**
     * @param d1
     * @param d2
     * @return Number of days between the two given Dates
     */
    public static int daysBetween(Date d1, Date d2) {
        // 86,400,000 ms per day still fits in int. This counts whole 24-hour spans, not calendar
        // dates: 23:00 to 01:00 the next day gives 0.
        return (int) ((d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000));
    }

    /**
     * @param d1
     * @param d2
     * @return Number of years (of 364 days) between the two given Dates
     */
    public static int yearsBetween(Date d1, Date d2) {
        // The L suffix forces long arithmetic, because 364 days in milliseconds is 31,449,600,000,
        // which is past int range. A 365-day gap gives 1.
        return (int) ((d2.getTime() - d1.getTime()) / (364L * 24 * 60 * 60 * 1000));
    }

    /**
     * Uses the default locale and time zone with a full month name, an unpadded day and a
     * four-digit year. Any exception yields an empty string rather than propagating.
     */
    public static String formatDate(long timeStamp) {
        try {
            DateFormat sdf = new SimpleDateFormat("MMMM d, yyyy");
            Date netDate = (new Date(timeStamp));

            return sdf.format(netDate);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * @param c
     * @param timestamp
     * @return String representing message time as a number of units (minutes, hours, days) since
     * now.
     */
    public static String getRelativeTime(Context c, long timestamp) {
        Date recentDate = new Date(timestamp);
        StringBuffer convTime = new StringBuffer();
        // Going through a Calendar and back with getTime yields the same instant, so every unit
        // below is measured from one pair of instants.
        Calendar messageCal = Calendar.getInstance();
        messageCal.setTime(recentDate);

        Calendar cal = Calendar.getInstance();
        int numDaysBetween = daysBetween(messageCal.getTime(), cal.getTime());
        // Weeks and months are derived from whole days as 7- and 30-day blocks, so 45 days gives 6
        // weeks and 1 month.
        int numWeeksBetween = numDaysBetween / 7;
        int numMonthsBetween = numDaysBetween / 30;
        int numYearsBetween = yearsBetween(messageCal.getTime(), cal.getTime());
        int numMinutesBetween =
                minutesBetween(messageCal.getTime(), cal.getTime());
        int numHoursBetween = numMinutesBetween / 60;

        // Zero whole days means the gap is under 24 hours, or the timestamp lies less than 24
        // hours in the future.
        if (numDaysBetween == 0) {
            int numSecsBetween =
                    secondsBetween(messageCal.getTime(), cal.getTime());
            // Because days is 0 here, hours fall in 1..23. The count is joined directly to the
            // unit string with no space added. Exactly 60 minutes skips this branch and is
            // reported as "60 minutes ago" below.
            if (numMinutesBetween > 60) {
                // more than an hour ago
                if (numHoursBetween >= 1 && numHoursBetween <= 24) {

                    convTime.append(String.format("%s%s %s", numHoursBetween,
                            c.getString(R.string.hour),
                            c.getString(R.string.ago)));
                }
            } else if (numSecsBetween == 0 || numMinutesBetween == 0) {
                convTime.append("Just Now");
            } else if (numSecsBetween > 0 && numSecsBetween < 60) {
                convTime.append(String.format("%s%s %s",
                        numSecsBetween,
                        c.getString(R.string.seconds),
                        c.getString(R.string.ago)));
            } else if (numMinutesBetween > 0 && numMinutesBetween <= 60) {
                // Example: 150000 ms gives 2 minutes. A future timestamp more than a minute ahead
                // matches no branch here and leaves the buffer empty.
                convTime.append(String.format("%s%s %s",
                        numMinutesBetween,
                        c.getString(R.string.minutes),
                        c.getString(R.string.ago)));
            }
        } else {
            Date date = (Date) messageCal.getTime().clone();

            // Hours above 24 with days under 7 means 1 to 6 days. A gap of exactly 24h00m gives 24
            // hours, fails this test, matches no later unit and falls through to the date
            // fallback.
            if ((numHoursBetween > 24) && (numDaysBetween < 7)) {
                convTime.append(String.format("%s%s %s", numDaysBetween,
                        c.getString(R.string.days),
                        c.getString(R.string.ago)));
            } else if (numYearsBetween >= 1) {
                convTime.append(String.format("%s%s %s", numYearsBetween,
                        c.getString(R.string.years),
                        c.getString(R.string.ago)));
            } else if ((numMonthsBetween >= 1) && (numMonthsBetween <= 12)) {
                convTime.append(String.format("%s%s %s", numMonthsBetween,
                        c.getString(R.string.months),
                        c.getString(R.string.ago)));
            } else if ((numWeeksBetween >= 1) && (numWeeksBetween <= 5)) {
                convTime.append(String.format("%s%s %s", numWeeksBetween,
                        c.getString(R.string.weeks),
                        c.getString(R.string.ago)));
            } else {
                // Replaces the buffer with the long-style date in the default time zone, for the
                // Locale built from "US", upper-cased.
                convTime = new StringBuffer(SimpleDateFormat
                        .getDateInstance(
                                SimpleDateFormat.LONG, new Locale("US"))
                        .format(date).toUpperCase());
            }
        }

        // Returns an empty string when no branch appended anything.
        return convTime.toString();
    }

    /**
     * Formats the current time as 12-hour "hh:mm a". An empty zone keeps the default zone, and an
     * unrecognized ID makes TimeZone.getTimeZone return GMT. A null timeZone throws
     * NullPointerException at isEmpty.
     */
    public static String getCurrentTime(String timeZone) {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        if (!timeZone.isEmpty()) {
            formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return formatter.format(date);
    }
}
