/*
 * Stand-in for ARCore's TrackData (ARCore is a device service, not served here): the bytes one
 * frame carries on a custom track of a played-back dataset.
 */
package com.google.ar.core;

import java.nio.ByteBuffer;
import java.util.UUID;

public class TrackData {
    final UUID trackId;
    final byte[] bytes;

    TrackData(UUID trackId, byte[] bytes) {
        this.trackId = trackId;
        this.bytes = bytes;
    }

    /** A fresh buffer over the bytes, at position 0, each call. */
    public ByteBuffer getData() {
        return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
    }
}
