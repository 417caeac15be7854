/*
 * Plays one media URL given by the arguments "web_view_url", "type" and "name". Type "audio" shows
 * a JcPlayerView with a one-track playlist and starts it by clicking its own play button; any
 * other type plays the URL in an ExoMedia VideoView. onCreateView reads the arguments before
 * calling initPlayer, which needs them and the inflated view; onDestroy releases both players.
 */
package com.drarovan.android.fragments.cloud;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.drarovan.android.R;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;

import java.util.ArrayList;

public class MediaPlayerFragment extends Fragment{


    private String url, type, name;
    private VideoView videoView;
    private View rootView;
    private JcPlayerView audioPlayerView;
    /**
     * Becomes true when the first video playback ends; after that a prepare no longer starts
     * playback.
     */
    private boolean completed;


    /**
     * Both player views are looked up whatever the type, and only the one that is used is made
     * visible.
     */
    private void initPlayer() {

        audioPlayerView = (JcPlayerView) rootView.findViewById(R.id.audio_play_view);
        videoView = (VideoView) rootView.findViewById(R.id.video_view);



        // Only the exact value "audio" takes the audio branch; every other type is played as
        // video.
        if (type.equals("audio")) {
            audioPlayerView.setVisibility(View.VISIBLE);

            // A single track is queued, so navigation, shuffle and repeat are hidden; INVISIBLE
            // keeps their space in the layout.
            audioPlayerView.findViewById(R.id.btnNext).setVisibility(View.INVISIBLE);
            audioPlayerView.findViewById(R.id.btnPrev).setVisibility(View.INVISIBLE);
            audioPlayerView.findViewById(R.id.btnRandom).setVisibility(View.INVISIBLE);
            audioPlayerView.findViewById(R.id.btnRepeat).setVisibility(View.INVISIBLE);

            ArrayList<JcAudio> list = new ArrayList<>();
            list.add(JcAudio.createFromURL(name, url));
            audioPlayerView.initPlaylist(list, new JcPlayerManagerListener() {
                @Override
                public void onContinueAudio(JcStatus audio) {

                }

                @Override
                public void onPlaying(JcStatus jcAudio) {

                }

                @Override
                public void onCompletedAudio() {
                    // After the track ends, play is shown and pause hidden so the user can start
                    // the track again.
                    audioPlayerView.findViewById(R.id.btnPlay).setVisibility(View.VISIBLE);
                    audioPlayerView.findViewById(R.id.btnPause).setVisibility(View.GONE);
                }

                @Override
                public void onPreparedAudio(JcStatus jcAudio) {
                    Log.d(MediaPlayerFragment.class.getSimpleName(), "onPreparedAudio");

                }

                @Override
                public void onJcpError(Throwable t) {

                }

                @Override
                public void onTimeChanged(JcStatus audio) {

                }

                @Override
                public void onPaused(JcStatus jcAudio) {

                }

                @Override
                public void onStopped(JcStatus jcAudio) {

                }
            });

            // Playback begins by simulating a tap on the player's play button instead of a direct
            // play call.
            audioPlayerView.findViewById(R.id.btnPlay).performClick();


        } else {

            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(url));
            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    // Only the first prepare autostarts; the reload after completion prepares the
                    // video without playing it.
                    if(!completed)
                        videoView.start();
                }
            });




            // after the first playback the source is reloaded without starting it again
            videoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    completed = true;
                    videoView.stopPlayback();
                    videoView.setVideoURI(Uri.parse(url));
                }
            });

        }


    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
                                          android.os.Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_play_media, null);

        // All three arguments are read before initPlayer, which uses type, url and name.
        url = getArguments().getString("web_view_url");
        type = getArguments().getString("type");
        name = getArguments().getString("name");


        initPlayer();

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {

            // Both players are released whatever the type, since initPlayer looked up both; any
            // exception during release is ignored.
            audioPlayerView.kill();
            videoView.release();
        } catch (Exception e) {

        }
        super.onDestroy();
    }


}
