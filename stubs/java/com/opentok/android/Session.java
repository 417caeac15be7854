// Stand-in for OpenTok's Session (its SDK needs an absent native engine): only the members this app calls.
// Sessions built with the same session id in this process meet in one room: what one publishes
// reaches the others as onStreamReceived, unpublish and disconnect as onStreamDropped. Callbacks
// are posted to the main thread, as the SDK does.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {
    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    private static final Map<String, List<Session>> ROOMS = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String apiKey;
    private final String sessionId;
    private final List<Stream> published = new ArrayList<>();
    private SessionListener sessionListener;
    private boolean connected;

    protected Session(Context context, String apiKey, String sessionId) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void connect(String token) {
        if (connected) {
            return;
        }
        // Any non-empty key, session id and token connect here; the SDK checks the token with its
        // servers and reports a bad one through onError.
        if (apiKey == null || apiKey.isEmpty() || sessionId == null || sessionId.isEmpty() || token == null || token.isEmpty()) {
            final OpentokError error = new OpentokError(OpentokError.ErrorCode.SessionConnectionFailed, "no session to connect to");
            handler.post(() -> { if (sessionListener != null) sessionListener.onError(this, error); });
            return;
        }
        connected = true;
        List<Stream> existing = new ArrayList<>();
        synchronized (ROOMS) {
            List<Session> room = ROOMS.computeIfAbsent(sessionId, k -> new ArrayList<>());
            for (Session other : room) {
                existing.addAll(other.published);
            }
            room.add(this);
        }
        handler.post(() -> {
            if (sessionListener == null) return;
            sessionListener.onConnected(this);
            for (Stream stream : existing) {
                sessionListener.onStreamReceived(this, stream);
            }
        });
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        for (Stream stream : new ArrayList<>(published)) {
            unpublish(stream.publisher);
        }
        connected = false;
        synchronized (ROOMS) {
            List<Session> room = ROOMS.get(sessionId);
            if (room != null) {
                room.remove(this);
                if (room.isEmpty()) ROOMS.remove(sessionId);
            }
        }
        handler.post(() -> { if (sessionListener != null) sessionListener.onDisconnected(this); });
    }

    public void publish(PublisherKit publisher) {
        if (!connected || publisher.stream != null) {
            return;
        }
        final Stream stream = new Stream(this, publisher);
        publisher.stream = stream;
        published.add(stream);
        handler.post(() -> { if (publisher.publisherListener != null) publisher.publisherListener.onStreamCreated(publisher, stream); });
        for (Session other : others()) {
            other.handler.post(() -> { if (other.sessionListener != null) other.sessionListener.onStreamReceived(other, stream); });
        }
    }

    public void unpublish(PublisherKit publisher) {
        final Stream stream = publisher.stream;
        if (stream == null || !published.remove(stream)) {
            return;
        }
        publisher.stream = null;
        handler.post(() -> { if (publisher.publisherListener != null) publisher.publisherListener.onStreamDestroyed(publisher, stream); });
        for (Session other : others()) {
            other.handler.post(() -> { if (other.sessionListener != null) other.sessionListener.onStreamDropped(other, stream); });
        }
    }

    /**
     * Unlike the SDK, which calls onConnected and onVideoDataReceived once media arrives, this
     * posts both straight away, and sends the video callback even when subscribeToVideo is off.
     */
    public void subscribe(SubscriberKit subscriber) {
        subscriber.session = this;
        handler.post(() -> {
            if (subscriber.subscriberListener != null) subscriber.subscriberListener.onConnected(subscriber);
            if (subscriber.videoListener != null && subscriber.getStream().hasVideo()) subscriber.videoListener.onVideoDataReceived(subscriber);
        });
    }

    public void unsubscribe(SubscriberKit subscriber) {
        if (subscriber.session != this) {
            return;
        }
        subscriber.session = null;
        handler.post(() -> { if (subscriber.subscriberListener != null) subscriber.subscriberListener.onDisconnected(subscriber); });
    }

    private List<Session> others() {
        synchronized (ROOMS) {
            List<Session> result = new ArrayList<>(ROOMS.getOrDefault(sessionId, new ArrayList<>()));
            result.remove(this);
            return result;
        }
    }

    public static class Builder {
        private final Context context;
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(context, apiKey, sessionId);
        }
    }
}
