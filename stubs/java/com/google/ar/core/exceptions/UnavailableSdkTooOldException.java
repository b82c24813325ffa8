/*
 * Stand-in for ARCore's UnavailableSdkTooOldException (ARCore is a device service, not served
 * here): this SDK is older than the installed ARCore needs.
 */
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends UnavailableException {
    public UnavailableSdkTooOldException() {}

    public UnavailableSdkTooOldException(String message) {
        super(message);
    }
}
