/*
 * Stand-in for CameraX's Preview (not served here): the preview use case of the simulated camera.
 * Once it is bound and has a surface provider, it hands the provider a SurfaceRequest with a 4:3
 * resolution and the turn for its target rotation.
 */
package androidx.camera.core;

import android.util.Size;
import android.view.Surface;

public final class Preview extends UseCase {
    private static final Size RESOLUTION = new Size(1440, 1080);

    /**
     * Fixed at build, with no setTargetRotation and ROTATION_0 by default; CameraX's Preview can
     * change it later and defaults to the display's rotation.
     */
    private final int targetRotation;
    private SurfaceProvider surfaceProvider;

    private Preview(int targetRotation) {
        this.targetRotation = targetRotation;
    }

    /** Sets the provider; it is called on the calling thread once the preview is bound. */
    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
        onCameraChanged();
    }

    @Override
    void onCameraChanged() {
        if (camera != null && surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(
                    new SurfaceRequest(RESOLUTION, Camera.rotationDegrees(targetRotation)));
        }
    }

    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    public static final class Builder {
        private int targetRotation = Surface.ROTATION_0;

        /** Accepted as is: the simulated sensor gives 4:3 only. */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Preview build() {
            return new Preview(targetRotation);
        }
    }
}
