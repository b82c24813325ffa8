/*
 * Stand-in for ARCore's NotTrackingException (ARCore is a device service, not served here): the
 * camera is not tracking, so no anchor can be made.
 */
package com.google.ar.core.exceptions;

public class NotTrackingException extends IllegalStateException {
    public NotTrackingException() {}

    public NotTrackingException(String message) {
        super(message);
    }
}
