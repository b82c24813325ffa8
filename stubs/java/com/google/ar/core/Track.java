/*
 * Stand-in for ARCore's Track (ARCore is a device service, not served here): a custom data track
 * of a recording, named by its UUID.
 */
package com.google.ar.core;

import java.util.UUID;

public class Track {
    UUID id;
    String mimeType;

    /**
     * The session argument is ignored in this stub.
     */
    public Track(Session session) {}

    public Track setId(UUID id) {
        this.id = id;
        return this;
    }

    public Track setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }
}
