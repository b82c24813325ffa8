/*
 * Stand-in for ARCore's UnavailableException (ARCore is a device service, not served here): the
 * base of the reasons ARCore cannot run.
 */
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
    public UnavailableException() {}

    public UnavailableException(String message) {
        super(message);
    }
}
