/* Stand-in for ARCore's RecordingStatus (ARCore is a device service, not served here). */
package com.google.ar.core;

public enum RecordingStatus { NONE, OK, IO_ERROR }
