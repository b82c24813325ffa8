/*
 * Stand-in for CameraX's UseCase (not served here): the base of Preview and ImageCapture, which a
 * ProcessCameraProvider attaches to the simulated camera.
 */
package androidx.camera.core;

public abstract class UseCase {
    /**
     * Set through a public setCamera here; CameraX has no such public method on UseCase.
     */
    Camera camera;

    /** Called by ProcessCameraProvider: attaches this use case to the bound camera, or detaches it (null). */
    public void setCamera(Camera camera) {
        this.camera = camera;
        onCameraChanged();
    }

    void onCameraChanged() {}
}
