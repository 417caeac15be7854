/*
 * Helpers for year pickers and text handling. getYears and isAfterYear are static; getParamValue
 * and highlightText are instance methods reached through the lazily created getInstance.
 */
package com.drarovan.android.utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YearUtils {

    private static YearUtils instance;

    private YearUtils() {}

    public static YearUtils getInstance() {
        if (instance == null) {
            instance = new YearUtils();
        }
        return instance;
    }

    public static List<String> getYears(boolean shouldIncludePresent) {
        List<String> years = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The list has 50 entries. The first is "Present" or the current year Y, then Y−1 down to
        // Y−49.
        years.add(shouldIncludePresent ? "Present" : String.valueOf(currentYear));
        for (int i = 1; i < 50; i ++) {
            years.add(String.valueOf(currentYear - i));
        }
        return years;
    }

    /**
     * "Present" on either side counts as the current year, and the comparison is strict. Any other
     * value must parse as an integer, or Integer.valueOf throws NumberFormatException.
     */
    public static boolean isAfterYear(String d, String d1) {
        int y1, y2;

        if (d.equals("Present")) {
            y1 = Calendar.getInstance().get(Calendar.YEAR);
        } else {
            y1 = Integer.valueOf(d);
        }

        if (d1.equals("Present")) {
            y2 = Calendar.getInstance().get(Calendar.YEAR);
        } else {
            y2 = Integer.valueOf(d1);
        }

        return  y1 > y2;
    }

    /**
     * Assumes paramName is followed by '='. If the name is absent, the value is "".
     */
    public String getParamValue(String url, String paramName) {
        if (url.isEmpty() || paramName.isEmpty())
            return "";

        int pos1 = url.indexOf(paramName);
        if (pos1 == -1)
            return "";
        int pos2 = url.indexOf('&', pos1);
        if (pos2 == -1)
            pos2 = url.length();
        // The +1 skips the '='. For example, url "a?id=5&x=1" with paramName "id" gives pos1 2 and
        // pos2 6, so the substring from 5 to 6 is "5".
        return url.substring(pos1 + paramName.length() + 1, pos2);
    }

    /**
     * The match is case-insensitive, but the highlight text is inserted exactly as passed in. If
     * highlight is not found, the full text is returned as it is.
     */
    public String highlightText(String full, String highlight) {
        int index = full.toLowerCase().indexOf(highlight.toLowerCase());
        if (index == -1)
            return full;
        String prefix = "";
        if (index > 0) {
            prefix = full.substring(0, index);
        }
        String suffix = full.substring(index + highlight.length());

        // For example, "Hello World" with highlight "world" gives "Hello <font
        // color='blue'>world</font>".
        return prefix + "<font color='blue'>" + highlight + "</font>" + suffix;
    }
}
