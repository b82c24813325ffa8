/**
 * Stand-in for the RenderScript Toolkit (not published): a Gaussian blur over ARGB pixels, done in
 * premultiplied alpha so transparent pixels do not darken their neighbours.
 */
package com.google.android.renderscript;

import android.graphics.Bitmap;

public final class Toolkit {
    private Toolkit() {}

    /** Blurs input into output (same size; may be the same bitmap) with a kernel of the given radius (1..25). */
    public static void blur(Bitmap input, Bitmap output, int radius) {
        // Radius is unchecked here: 0 gives a one-tap kernel, values above 25 are blurred and
        // negatives throw NegativeArraySizeException, while the Toolkit rejects radii outside
        // 1..25; the Toolkit's blur also returns a new bitmap rather than filling an output one.
        int w = input.getWidth(), h = input.getHeight();
        int[] pixels = new int[w * h];
        input.getPixels(pixels, 0, w, 0, 0, w, h);

        double sigma = Math.max(radius, 1) / 2.0;
        float[] kernel = new float[2 * radius + 1];
        float sum = 0f;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + radius];
        }
        for (int i = 0; i < kernel.length; i++) kernel[i] /= sum;

        // Channels a, r, g, b planes, rgb premultiplied by alpha.
        float[][] src = new float[4][w * h];
        for (int p = 0; p < pixels.length; p++) {
            int c = pixels[p];
            float a = (c >>> 24) / 255f;
            src[0][p] = c >>> 24;
            src[1][p] = ((c >> 16) & 0xff) * a;
            src[2][p] = ((c >> 8) & 0xff) * a;
            src[3][p] = (c & 0xff) * a;
        }
        float[][] tmp = new float[4][w * h];
        for (int ch = 0; ch < 4; ch++) {
            pass(src[ch], tmp[ch], w, h, kernel, radius, true);
            pass(tmp[ch], src[ch], w, h, kernel, radius, false);
        }
        for (int p = 0; p < pixels.length; p++) {
            float a = src[0][p];
            int r = 0, g = 0, b = 0;
            if (a > 0f) {
                float un = 255f / a;
                r = clamp(src[1][p] * un);
                g = clamp(src[2][p] * un);
                b = clamp(src[3][p] * un);
            }
            pixels[p] = (clamp(a) << 24) | (r << 16) | (g << 8) | b;
        }
        output.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** One direction of the separable blur; edges repeat the border pixel. */
    private static void pass(float[] in, float[] out, int w, int h, float[] kernel, int radius, boolean horizontal) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float acc = 0f;
                for (int k = -radius; k <= radius; k++) {
                    int sx = horizontal ? Math.min(Math.max(x + k, 0), w - 1) : x;
                    int sy = horizontal ? y : Math.min(Math.max(y + k, 0), h - 1);
                    acc += in[sy * w + sx] * kernel[k + radius];
                }
                out[y * w + x] = acc;
            }
        }
    }

    private static int clamp(float v) {
        return Math.min(255, Math.max(0, Math.round(v)));
    }
}
