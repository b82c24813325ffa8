/*
 * Single-method contract for objects that release what they hold through close.
 */
package to.hover.capture.camera.ar

interface ARResource {
    fun close()
}
