/*
 * Stand-in for ARCore's Config (ARCore is a device service, not served here): the session
 * settings the library sets, stored by the simulated session.
 */
package com.google.ar.core;

/**
 * ARCore's Config holds many more settings.
 */
public class Config {
    public enum FocusMode { FIXED, AUTO }

    private FocusMode focusMode = FocusMode.FIXED;

    Config() {}

    Config(Config other) {
        focusMode = other.focusMode;
    }

    public FocusMode getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(FocusMode focusMode) {
        this.focusMode = focusMode;
    }
}
