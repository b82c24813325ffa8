/*
 * An MLWrapper that can be loaded and reports whether it is.
 */
package app.capture.guidance

import to.hover.capture.denseguidance.MLWrapper

interface FeatureExtractor : MLWrapper {
    val isLoaded: Boolean
    fun load()
}
