/*
 * Plays one YouTube video full screen using the android-youtube-player library, with the video id
 * taken from the "videoId" extra. After the player initializes, a listener waits for onReady and
 * then loads the video from the start.
 */
package com.drarovan.android.activities.social;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.drarovan.android.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

public class YouTubePlayerActivity extends AppCompatActivity {

    private YouTubePlayerView playerView;
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtubeplayer);

        videoId = getIntent().getStringExtra("videoId");

        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        playerView.enterFullScreen();
        playerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer player) {
                player.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // onReady can arrive after the activity is gone, so the video is loaded
                        // only while the activity is alive.
                        if(!isDestroyed()){
                            // The 0f start time begins playback at 0 seconds.
                            player.loadVideo(videoId, 0f);
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Public with a single View parameter, which is the signature a layout android:onClick
     * attribute needs.
     */
    public void onBack(View view){
        onBackPressed();
    }
}
