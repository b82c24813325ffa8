/*
 * Names the two camera backends: platform camera and AR camera.
 */
package app.capture.camera

enum class CameraBackend {
    PLATFORM_CAMERA,
    AR_CAMERA,
}
