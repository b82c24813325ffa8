/*
 * Stand-in for CameraX's ImageCapture (not served here): the still capture use case of the simulated
 * back camera. takePicture renders simulation.Scene at the camera's zoom, stores it in sensor
 * orientation as a 4032x3024 JPEG with the EXIF orientation of the target rotation, the flash mode and
 * the focal length, on the IO executor, then reports to the callback on the given executor.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.view.Surface;
import androidx.exifinterface.media.ExifInterface;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import simulation.Scene;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    /**
     * The size is fixed here, while CameraX picks it from the device's supported output sizes and
     * the requested aspect ratio.
     */
    private static final int WIDTH = 4032;
    private static final int HEIGHT = 3024;
    /** The JPEG quality of the latency-minimizing mode. */
    private static final int QUALITY = 95;

    private final Executor ioExecutor;
    private volatile int targetRotation;
    private volatile int flashMode;

    private ImageCapture(Builder builder) {
        ioExecutor = builder.ioExecutor;
        targetRotation = builder.targetRotation;
        flashMode = builder.flashMode;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int mode) {
        flashMode = mode;
    }

    /** Captures the scene into the options' file; fails at once when not bound to a camera. */
    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        Camera bound = camera;
        if (bound == null) {
            // CameraX reports this case with the ERROR_INVALID_CAMERA code; this stub's exception
            // carries only a message.
            executor.execute(() -> callback.onError(new ImageCaptureException("Not bound to a valid Camera", null)));
            return;
        }
        float zoom = bound.zoomRatio();
        int degrees = Camera.rotationDegrees(targetRotation);
        int flash = flashMode;
        ioExecutor.execute(() -> {
            try {
                write(options.file, zoom, degrees, flash);
                executor.execute(() -> callback.onImageSaved(new OutputFileResults()));
            } catch (IOException | RuntimeException e) {
                executor.execute(() -> callback.onError(new ImageCaptureException("Failed to write " + options.file, e)));
            }
        });
    }

    private static void write(File file, float zoom, int degrees, int flash) throws IOException {
        // The scene as the user sees it (upright), then sampled into sensor orientation; the zoom keeps
        // the centre 1/zoom of the scene.
        boolean sideways = degrees % 180 != 0;
        int uw = sideways ? HEIGHT : WIDTH, uh = sideways ? WIDTH : HEIGHT;
        int[] upright = new int[uw * uh];
        Bitmap scene = Scene.render(uw, uh);
        scene.getPixels(upright, 0, uw, 0, 0, uw, uh);
        scene.recycle();
        int[] sensor = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int u, v;
                switch (degrees) {
                    case 90: u = HEIGHT - 1 - y; v = x; break;
                    case 180: u = WIDTH - 1 - x; v = HEIGHT - 1 - y; break;
                    case 270: u = y; v = WIDTH - 1 - x; break;
                    default: u = x; v = y;
                }
                int su = (int) (uw / 2f + (u - uw / 2f) / zoom), sv = (int) (uh / 2f + (v - uh / 2f) / zoom);
                sensor[y * WIDTH + x] = upright[sv * uw + su];
            }
        }
        upright = null;
        Bitmap photo = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        photo.setPixels(sensor, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!photo.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) throw new IOException("JPEG encoding failed");
        } finally {
            photo.recycle();
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(
                degrees == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                : degrees == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                : degrees == 270 ? ExifInterface.ORIENTATION_ROTATE_270
                : ExifInterface.ORIENTATION_NORMAL));
        // EXIF flash: ON fires (compulsory), OFF is suppressed, AUTO does not fire in the daylight scene.
        exif.setAttribute(ExifInterface.TAG_FLASH,
                Integer.toString(flash == FLASH_MODE_ON ? 0x09 : flash == FLASH_MODE_OFF ? 0x10 : 0x18));
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "4380/1000");
        exif.saveAttributes();
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    /**
     * Empty here; CameraX's results also have getSavedUri.
     */
    public static final class OutputFileResults {
        OutputFileResults() {}
    }

    public static final class OutputFileOptions {
        final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class Builder {
        /**
         * Starts a new thread for each capture, while CameraX defaults to a shared IO executor.
         */
        private Executor ioExecutor = command -> new Thread(command, "ImageCapture-io").start();
        /**
         * ROTATION_0 here; CameraX defaults the target rotation to the default display's rotation
         * when the use case is built.
         */
        private int targetRotation = Surface.ROTATION_0;
        private int flashMode = FLASH_MODE_OFF;

        /** Accepted as is: the simulation has one capture mode, which minimizes latency. */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        /** Accepted as is: the simulated sensor gives 4:3 only. */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setIoExecutor(Executor executor) {
            ioExecutor = executor;
            return this;
        }

        public Builder setFlashMode(int mode) {
            flashMode = mode;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(this);
        }
    }
}
