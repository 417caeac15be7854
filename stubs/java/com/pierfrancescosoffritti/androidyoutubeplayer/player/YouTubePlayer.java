// Stand-in for android-youtube-player 8.x's YouTubePlayer (not served here): only the members this app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

public interface YouTubePlayer {
    boolean addListener(YouTubePlayerListener listener);

    void loadVideo(String videoId, float startSeconds);
}
