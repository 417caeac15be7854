package com.drarovan.android.utilities;

import java.net.MalformedURLException;
import java.net.URL;

public class YoutubeUtils {
    private static YoutubeUtils instance;

    private YoutubeUtils() {}

    public static YoutubeUtils getInstance() {
        if (instance == null) {
            instance = new YoutubeUtils();
        }
        return instance;
    }

    /**
     * Reads the "v" query parameter. If there is no "v" parameter, it falls back to the text after
     * "youtu.be/". A bad URL returns "" through the fallback.
     */
    public String extractVideoId(String url) {
        URL extractedUrl = null;
        String query = null;
        try {
            extractedUrl = new URL(url);
            query = extractedUrl.getQuery();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        String videoId = null;
        if (query != null) {
            String[] pairs = query.split("&");
            for (String pair :pairs) {
                String[] keyValue = pair.split("=");
                // A "v" with no "=" makes keyValue[1] throw. If "v" appears more than once, the
                // last value wins.
                if (keyValue[0].equals("v")) {
                    videoId = keyValue[1];
                }
            }
        }
        if (videoId == null) {
            // Short links carry the id after the host
            videoId = "";
            String[] pairs = url.split("youtu.be/");
            if (pairs != null && pairs.length > 1) {
                videoId = pairs[1].split("\\?")[0];
            }
        }

        return videoId;
    }

    public String getMqThumbnailUrl(String videoId) {
        return "http://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";
    }

    public String getDefaultThumbnailUrl(String videoId) {
        return "http://img.youtube.com/vi/" + videoId + "/0.jpg";
    }

}
