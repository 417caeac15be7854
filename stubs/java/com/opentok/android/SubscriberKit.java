// Stand-in for OpenTok's SubscriberKit (its SDK needs an absent native engine): only the members this app calls.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {
    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    private final Stream stream;
    private final View view;
    private boolean subscribeToAudio = true;
    private boolean subscribeToVideo = true;
    SubscriberListener subscriberListener;
    VideoListener videoListener;
    Session session;

    protected SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        this.view = new View(context);
    }

    public Stream getStream() {
        return stream;
    }

    public void setSubscriberListener(SubscriberListener listener) {
        this.subscriberListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    public void setSubscribeToVideo(boolean subscribeToVideo) {
        this.subscribeToVideo = subscribeToVideo;
    }

    public boolean getSubscribeToVideo() {
        return subscribeToVideo;
    }

    /**
     * The style is ignored here, and getView gives a blank View, where the SDK applies the style
     * to its renderer and shows the received video.
     */
    public void setStyle(String key, String value) {
    }

    public View getView() {
        return view;
    }

    public void destroy() {
        if (session != null) {
            session.unsubscribe(this);
        }
    }
}
