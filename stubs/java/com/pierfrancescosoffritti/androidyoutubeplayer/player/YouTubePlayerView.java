// Stand-in for android-youtube-player 8.x's YouTubePlayerView (not served here): only the members this app calls.
// The real view plays the video in a WebView from youtube.com; this one has no network player, it gets ready at
// once and keeps the video id it is asked to load.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {

    private boolean fullScreen;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enterFullScreen() {
        fullScreen = true;
    }

    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        final Player player = new Player();
        post(new Runnable() {
            @Override
            public void run() {
                initListener.onInitSuccess(player);
                for (YouTubePlayerListener listener : new ArrayList<>(player.listeners)) {
                    listener.onReady();
                }
            }
        });
    }

    private class Player implements YouTubePlayer {
        private final List<YouTubePlayerListener> listeners = new ArrayList<>();

        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            return listeners.add(listener);
        }

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            // Only records the id as the view's tag; the library loads and plays the video.
            setTag(videoId);
        }
    }
}
