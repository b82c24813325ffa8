/* Stand-in for ARCore's TrackingState (ARCore is a device service, not served here). */
package com.google.ar.core;

public enum TrackingState { PAUSED, STOPPED, TRACKING }
