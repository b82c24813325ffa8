/*
 * Stand-in for ARCore's UnavailableArcoreNotInstalledException (ARCore is a device service, not
 * served here): the ARCore app is not installed.
 */
package com.google.ar.core.exceptions;

public class UnavailableArcoreNotInstalledException extends UnavailableException {
    public UnavailableArcoreNotInstalledException() {}

    public UnavailableArcoreNotInstalledException(String message) {
        super(message);
    }
}
