/*
 * Stand-in for ARCore's ArCoreApk (ARCore is a device service, not served here): the simulated
 * ARCore is always supported and installed.
 */
package com.google.ar.core;

import android.app.Activity;
import android.content.Context;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;

public class ArCoreApk {
    private static final ArCoreApk INSTANCE = new ArCoreApk();

    public enum Availability {
        SUPPORTED_INSTALLED(true),
        UNSUPPORTED_DEVICE_NOT_CAPABLE(false);

        private final boolean supported;

        Availability(boolean supported) {
            this.supported = supported;
        }

        public boolean isSupported() {
            return supported;
        }
    }

    public enum InstallStatus { INSTALLED, INSTALL_REQUESTED }

    protected ArCoreApk() {}

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public Availability checkAvailability(Context context) {
        // Always supported and installed here; ARCore can also report unknown, unsupported or
        // not-installed availability.
        return Availability.SUPPORTED_INSTALLED;
    }

    /** Nothing to install: the simulated ARCore is part of the library. */
    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall)
            throws UnavailableDeviceNotCompatibleException, UnavailableUserDeclinedInstallationException {
        return InstallStatus.INSTALLED;
    }
}
