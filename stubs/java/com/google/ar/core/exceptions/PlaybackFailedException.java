/*
 * Stand-in for ARCore's PlaybackFailedException (ARCore is a device service, not served here): the
 * dataset to play back cannot be opened.
 */
package com.google.ar.core.exceptions;

public class PlaybackFailedException extends Exception {
    public PlaybackFailedException() {}

    public PlaybackFailedException(String message) {
        super(message);
    }
}
