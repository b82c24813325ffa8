/*
 * Stand-in for ARCore's UnavailableDeviceNotCompatibleException (ARCore is a device service, not
 * served here): the device cannot run ARCore.
 */
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends UnavailableException {
    public UnavailableDeviceNotCompatibleException() {}

    public UnavailableDeviceNotCompatibleException(String message) {
        super(message);
    }
}
