// Stand-in for android-youtube-player 8.x's YouTubePlayerListener (not served here): only the members this app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public interface YouTubePlayerListener {
    void onReady();
}
