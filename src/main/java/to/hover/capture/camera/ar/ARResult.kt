/*
 * Closed set of states: two singletons, plus an error carrying a message and its exception.
 */
package to.hover.capture.camera.ar

sealed class ARResult {
    object Idle: ARResult()
    object Loading: ARResult()
    data class Error(val message: String, val exception: Exception): ARResult()
}
