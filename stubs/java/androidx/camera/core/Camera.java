/*
 * Stand-in for CameraX's Camera (not served here): the simulated back camera a ProcessCameraProvider
 * binds use cases to. Its sensor is mounted at 90 degrees, like most phones' back cameras, and it zooms
 * from 1x to 4x; the zoom state is a LiveData and zooming crops the captured scene.
 */
package androidx.camera.core;

import android.os.Looper;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * A class here, while CameraX's Camera, CameraInfo, CameraControl and ZoomState are interfaces and
 * the zoom range depends on the device.
 */
public final class Camera {
    static final int SENSOR_ORIENTATION = 90;

    private final CameraInfo cameraInfo = new CameraInfo();
    private final CameraControl cameraControl = new CameraControl(cameraInfo.zoomState);

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    float zoomRatio() {
        return cameraInfo.zoomState.getValue().getZoomRatio();
    }

    /** Clockwise turn that makes the sensor image upright for a Surface.ROTATION_* target rotation. */
    static int rotationDegrees(int surfaceRotation) {
        return (SENSOR_ORIENTATION - surfaceRotation * 90 + 360) % 360;
    }

    public static final class CameraInfo {
        final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(new ZoomState(1f));

        CameraInfo() {}

        public LiveData<ZoomState> getZoomState() {
            return zoomState;
        }
    }

    public static final class CameraControl {
        private final MutableLiveData<ZoomState> zoomState;

        CameraControl(MutableLiveData<ZoomState> zoomState) {
            this.zoomState = zoomState;
        }

        /** Sets the zoom; a ratio outside the camera's range is refused and leaves the zoom as it is. */
        public void setZoomRatio(float ratio) {
            // Returns nothing here, while CameraX returns a ListenableFuture that fails with
            // IllegalArgumentException for an out-of-range ratio.
            if (ratio < ZoomState.MIN || ratio > ZoomState.MAX) return;
            ZoomState state = new ZoomState(ratio);
            if (Looper.myLooper() == Looper.getMainLooper()) zoomState.setValue(state);
            else zoomState.postValue(state);
        }
    }

    public static final class ZoomState {
        static final float MIN = 1f;
        static final float MAX = 4f;

        private final float zoomRatio;

        ZoomState(float zoomRatio) {
            this.zoomRatio = zoomRatio;
        }

        public float getZoomRatio() {
            return zoomRatio;
        }

        public float getMinZoomRatio() {
            return MIN;
        }

        public float getMaxZoomRatio() {
            return MAX;
        }
    }
}
