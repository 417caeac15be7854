// Stand-in for JcPlayer's JcPlayerView (not served): only the members this app calls.
// A row of the player's buttons (ids btnPrev, btnPlay, btnPause, btnNext, btnRandom, btnRepeat) that
// plays the first track of the playlist with android.media.MediaPlayer.
package com.example.jean.jcplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.drarovan.android.R;
import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.model.JcAudio;

import java.util.List;

public class JcPlayerView extends LinearLayout {
    private List<JcAudio> playlist;
    private JcPlayerManagerListener listener;
    private MediaPlayer player;
    private final View playButton;
    private final View pauseButton;

    public JcPlayerView(Context context) {
        this(context, null);
    }

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Only the play and pause buttons get click listeners; previous, next, random and repeat
        // do nothing here, unlike the library, where they change track or play mode.
        addButton(R.id.btnRandom, android.R.drawable.ic_menu_rotate);
        addButton(R.id.btnPrev, android.R.drawable.ic_media_previous);
        playButton = addButton(R.id.btnPlay, android.R.drawable.ic_media_play);
        pauseButton = addButton(R.id.btnPause, android.R.drawable.ic_media_pause);
        addButton(R.id.btnNext, android.R.drawable.ic_media_next);
        addButton(R.id.btnRepeat, android.R.drawable.ic_menu_revert);
        pauseButton.setVisibility(GONE);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
    }

    private View addButton(int id, int icon) {
        ImageButton button = new ImageButton(getContext());
        button.setId(id);
        button.setImageResource(icon);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void initPlaylist(List<JcAudio> playlist, JcPlayerManagerListener listener) {
        this.playlist = playlist;
        this.listener = listener;
    }

    private void play() {
        if (playlist == null || playlist.isEmpty()) {
            return;
        }
        // The first track of the playlist is always played, and onTimeChanged is never called in
        // this stub, while the library reports elapsed time as the track plays.
        final JcStatus status = new JcStatus(playlist.get(0));
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        if (player != null) {
            player.start();
            if (listener != null) listener.onContinueAudio(status);
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (listener != null) listener.onPreparedAudio(status);
                mp.start();
                if (listener != null) listener.onPlaying(status);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) listener.onCompletedAudio();
            }
        });
        try {
            player.setDataSource(status.getJcAudio().getPath());
            player.prepareAsync();
        } catch (Exception e) {
            if (listener != null) listener.onJcpError(e);
        }
    }

    private void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (listener != null) listener.onPaused(new JcStatus(playlist.get(0)));
        }
        pauseButton.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
    }

    /** Stops and frees the player. */
    public void kill() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
