/*
 * Thrown by ARFrame and ARBitmapProvider in place of ARCore's NotYetAvailableException, keeping
 * the original as its cause.
 */
package to.hover.capture.camera.ar

class NotYetAvailableException(throwable: Throwable) : ARException(throwable)
