/*
 * Stand-in for ARCore's NotYetAvailableException (ARCore is a device service, not served here):
 * the frame's camera image or metadata is not ready.
 */
package com.google.ar.core.exceptions;

public class NotYetAvailableException extends IllegalStateException {
    public NotYetAvailableException() {}

    public NotYetAvailableException(String message) {
        super(message);
    }
}
