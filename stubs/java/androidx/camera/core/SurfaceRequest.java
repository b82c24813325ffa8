/*
 * Stand-in for CameraX's SurfaceRequest (not served here): the simulated camera's request for a
 * preview surface. It carries the preview resolution and how the frames are cropped and turned; no
 * frames are streamed.
 */
package androidx.camera.core;

import android.graphics.Rect;
import android.util.Size;
import java.util.concurrent.Executor;

/**
 * Has no provideSurface or willNotProvideSurface, one of which CameraX requires a provider to
 * call, and its listener gets the info once rather than on each change.
 */
public final class SurfaceRequest {
    private final Size resolution;
    private final TransformationInfo transformationInfo;

    SurfaceRequest(Size resolution, int rotationDegrees) {
        this.resolution = resolution;
        this.transformationInfo = new TransformationInfo(
                new Rect(0, 0, resolution.getWidth(), resolution.getHeight()), rotationDegrees);
    }

    /** Size of the frames in sensor orientation. */
    public Size getResolution() {
        return resolution;
    }

    /** Hands the transformation info to the listener on the executor. */
    public void setTransformationInfoListener(Executor executor, TransformationInfoListener listener) {
        executor.execute(() -> listener.onTransformationInfoUpdate(transformationInfo));
    }

    public interface TransformationInfoListener {
        void onTransformationInfoUpdate(TransformationInfo transformationInfo);
    }

    public static final class TransformationInfo {
        private final Rect cropRect;
        private final int rotationDegrees;

        TransformationInfo(Rect cropRect, int rotationDegrees) {
            this.cropRect = cropRect;
            this.rotationDegrees = rotationDegrees;
        }

        /** The part of the frame shown, in frame pixels. */
        public Rect getCropRect() {
            return cropRect;
        }

        /** Clockwise turn that makes the frame upright. */
        public int getRotationDegrees() {
            return rotationDegrees;
        }
    }
}
