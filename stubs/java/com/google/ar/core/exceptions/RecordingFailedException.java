/*
 * Stand-in for ARCore's RecordingFailedException (ARCore is a device service, not served here):
 * the dataset to record to cannot be opened.
 */
package com.google.ar.core.exceptions;

public class RecordingFailedException extends Exception {
    public RecordingFailedException() {}

    public RecordingFailedException(String message) {
        super(message);
    }
}
