// Stand-in for OpenTok's Stream (its SDK needs an absent native engine): only the members this app calls.
package com.opentok.android;

import java.util.UUID;

public class Stream {
    private final String streamId = UUID.randomUUID().toString();
    final PublisherKit publisher;
    final Session session;

    Stream(Session session, PublisherKit publisher) {
        this.session = session;
        this.publisher = publisher;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getName() {
        return publisher.name;
    }

    public boolean hasVideo() {
        return publisher.getPublishVideo();
    }

    public boolean hasAudio() {
        return publisher.getPublishAudio();
    }
}
