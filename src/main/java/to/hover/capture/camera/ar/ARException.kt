/*
 * Open base exception that wraps a cause; NotYetAvailableException extends it.
 */
package to.hover.capture.camera.ar

open class ARException(throwable: Throwable) : Exception(throwable)
