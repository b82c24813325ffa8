/*
 * Stand-in for ARCore's MetadataNotFoundException (ARCore is a device service, not served here):
 * the image metadata has no value for the key asked.
 */
package com.google.ar.core.exceptions;

public class MetadataNotFoundException extends RuntimeException {
    public MetadataNotFoundException() {}

    public MetadataNotFoundException(String message) {
        super(message);
    }
}
