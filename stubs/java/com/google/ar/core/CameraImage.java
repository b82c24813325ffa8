/*
 * Part of the ARCore stand-in (ARCore is a device service, not served here): the simulated
 * camera's CPU image, YUV_420_888 computed from a scene bitmap (full-range BT.601, chroma averaged
 * over 2x2 pixels): a Y plane (pixel stride 1) and interleaved V/U planes (pixel stride 2), all
 * with a row stride of the image width.
 */
package com.google.ar.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import java.nio.ByteBuffer;

final class CameraImage extends Image {
    private final int width;
    private final int height;
    private final long timestamp;
    private final Plane[] planes;

    /** The scene turned sideways: image column x shows scene column x - shift (wrapping). */
    CameraImage(Bitmap scene, int shift, long timestamp) {
        width = scene.getWidth() & ~1;
        height = scene.getHeight() & ~1;
        this.timestamp = timestamp;
        int s = Math.floorMod(shift, width);
        int[] argb = new int[width * height];
        scene.getPixels(argb, s, width, 0, 0, width - s, height);
        if (s > 0) scene.getPixels(argb, 0, width, width - s, 0, s, height);
        byte[] y = new byte[width * height];
        byte[] vu = new byte[width * height / 2];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            y[i] = clamp((77 * (p >> 16 & 255) + 150 * (p >> 8 & 255) + 29 * (p & 255) + 128) >> 8);
        }
        for (int row = 0; row < height; row += 2) {
            for (int col = 0; col < width; col += 2) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 4; k++) {
                    int p = argb[(row + k / 2) * width + col + k % 2];
                    r += p >> 16 & 255;
                    g += p >> 8 & 255;
                    b += p & 255;
                }
                int i = row / 2 * width + col;
                vu[i] = clamp(((128 * r - 107 * g - 21 * b + 512) >> 10) + 128);
                vu[i + 1] = clamp(((-43 * r - 85 * g + 128 * b + 512) >> 10) + 128);
            }
        }
        // Plane buffers wrap Java arrays here, so array() works; a device image's plane buffers
        // are direct.
        planes = new Plane[] {
            new YuvPlane(ByteBuffer.wrap(y), width, 1),
            new YuvPlane(ByteBuffer.wrap(vu, 1, vu.length - 1).slice(), width, 2),
            new YuvPlane(ByteBuffer.wrap(vu, 0, vu.length - 1).slice(), width, 2),
        };
        mIsImageValid = true;
    }

    private static byte clamp(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        throwISEIfImageIsInvalid();
        return planes;
    }

    @Override
    public void close() {
        mIsImageValid = false;
    }

    private static final class YuvPlane extends Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        YuvPlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
