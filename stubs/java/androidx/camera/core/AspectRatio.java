/*
 * Stand-in for CameraX's AspectRatio (not served here): the aspect ratio a use case asks for. The
 * simulated back camera has a 4:3 sensor, so 4:3 is the only ratio.
 */
package androidx.camera.core;

public final class AspectRatio {
    /**
     * Only 4:3 is defined; CameraX also has RATIO_16_9.
     */
    public static final int RATIO_4_3 = 0;

    private AspectRatio() {}
}
