// Stand-in for OpenTok's PublisherKit (its SDK needs an absent native engine): only the members this app calls.
// Publishing has no media here: it makes a Stream that the other sessions on the same session id receive.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {
    public enum PublisherKitVideoType {
        PublisherKitVideoTypeCamera, PublisherKitVideoTypeScreen
    }

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    final String name;
    private final View view;
    private boolean publishVideo = true;
    private boolean publishAudio = true;
    private boolean audioFallbackEnabled = true;
    private PublisherKitVideoType videoType = PublisherKitVideoType.PublisherKitVideoTypeCamera;
    PublisherListener publisherListener;
    Stream stream;

    protected PublisherKit(Context context, String name) {
        this.name = name;
        this.view = new View(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.publisherListener = listener;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setAudioFallbackEnabled(boolean enabled) {
        this.audioFallbackEnabled = enabled;
    }

    public boolean isAudioFallbackEnabled() {
        return audioFallbackEnabled;
    }

    public void setPublisherVideoType(PublisherKitVideoType type) {
        this.videoType = type;
    }

    public PublisherKitVideoType getPublisherVideoType() {
        return videoType;
    }

    /**
     * The style is ignored here, while the SDK hands keys such as video scale or fill on to its
     * video renderer.
     */
    public void setStyle(String key, String value) {
    }

    /**
     * This is a blank View made in the constructor, where the SDK's view shows the camera video
     * being published.
     */
    public View getView() {
        return view;
    }

    public Stream getStream() {
        return stream;
    }

    public void destroy() {
        if (stream != null) {
            stream.session.unpublish(this);
        }
    }
}
