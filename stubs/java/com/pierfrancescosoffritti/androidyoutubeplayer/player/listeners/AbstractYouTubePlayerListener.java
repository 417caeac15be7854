// Stand-in for android-youtube-player 8.x's AbstractYouTubePlayerListener (not served here): only the members this app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override
    public void onReady() {
    }
}
