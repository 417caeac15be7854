package com.drarovan.android.utilities;

import android.net.Uri;

/**
 * Reads the video id out of a Vimeo link such as https://vimeo.com/123456 or
 * https://player.vimeo.com/video/123456.
 */
public class VimeoHelper {

    private static VimeoHelper instance;

    private VimeoHelper() { }

    public static VimeoHelper getInstance() {
        if (instance == null) {
            instance = new VimeoHelper();
        }
        return instance;
    }

    /** The last all-digit path segment, or "" when there is none. */
    public String extractVideoId(String url) {
        // null gives the same "" as a link with no id.
        if (url == null) {
            return "";
        }
        String id = "";
        for (String segment : Uri.parse(url.trim()).getPathSegments()) {
            // The last match wins: "/123/456" gives "456".
            if (segment.matches("\\d+")) {
                id = segment;
            }
        }
        return id;
    }
}
