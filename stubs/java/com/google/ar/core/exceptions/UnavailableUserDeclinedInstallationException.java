/*
 * Stand-in for ARCore's UnavailableUserDeclinedInstallationException (ARCore is a device service,
 * not served here): the user declined to install ARCore.
 */
package com.google.ar.core.exceptions;

public class UnavailableUserDeclinedInstallationException extends UnavailableException {
    public UnavailableUserDeclinedInstallationException() {}

    public UnavailableUserDeclinedInstallationException(String message) {
        super(message);
    }
}
