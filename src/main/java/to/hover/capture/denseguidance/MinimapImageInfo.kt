/*
 * Pairs a frame id with its angular position, taken from the parallel native arrays.
 */
package to.hover.capture.denseguidance

data class MinimapImageInfo(val frameId: Long, val angularPos: Float)
