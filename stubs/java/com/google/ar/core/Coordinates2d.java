/*
 * Stand-in for ARCore's Coordinates2d (ARCore is a device service, not served here): the 2D
 * coordinate spaces Frame.transformCoordinates2d converts between.
 */
package com.google.ar.core;

/**
 * ARCore defines more spaces.
 */
public enum Coordinates2d { OPENGL_NORMALIZED_DEVICE_COORDINATES, TEXTURE_NORMALIZED }
