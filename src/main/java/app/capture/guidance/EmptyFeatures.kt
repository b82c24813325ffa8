/*
 * Holds one shared feature result with three empty arrays, which getEmpty returns.
 */
package app.capture.guidance

import to.hover.capture.denseguidance.ImageFeatureDataNative

private val EMPTY = ImageFeatureDataNative(LongArray(0), FloatArray(0), IntArray(0))

fun getEmpty(): ImageFeatureDataNative = EMPTY
