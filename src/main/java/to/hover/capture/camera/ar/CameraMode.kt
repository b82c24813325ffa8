/*
 * Lists the three states an AR camera can be in.
 */
package to.hover.capture.camera.ar

enum class CameraMode {
    NORMAL,
    RECORDING,
    PLAYBACK
}
