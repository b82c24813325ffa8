/*
 * Stand-in for ARCore's Trackable (ARCore is a device service, not served here): the kind of
 * thing Session.getAllTrackables lists.
 */
package com.google.ar.core;

/**
 * Empty here, while ARCore's Trackable declares tracking state and anchor methods.
 */
public interface Trackable {}
