/*
 * Stand-in for CameraX's CameraSelector (not served here): which camera to bind. The simulated device
 * has one camera, facing back.
 */
package androidx.camera.core;

public final class CameraSelector {
    /**
     * Only the back lens is defined; CameraX also has LENS_FACING_FRONT and ready-made
     * DEFAULT_BACK_CAMERA and DEFAULT_FRONT_CAMERA selectors.
     */
    public static final int LENS_FACING_BACK = 1;

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** The lens facing asked for, -1 when any camera will do. */
    public int getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {
        private int lensFacing = -1;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
