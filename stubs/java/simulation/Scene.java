/*
 * Stand-in scene for the simulated cameras (CameraX and ARCore are not served here): the picture
 * both simulated back cameras show. It is the image file named by the system property
 * "camera.scene" when set, else a generated sky/ground view with a few solid blocks and lines, so a
 * line detector finds straight edges in it. Pixels are written directly (not through Canvas), so the
 * picture is real under Robolectric's legacy graphics too.
 */
package simulation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

public final class Scene {

    private Scene() {}

    /** The scene as an ARGB_8888 bitmap of the given size. */
    public static Bitmap render(int width, int height) {
        int[] px = new int[width * height];
        String path = System.getProperty("camera.scene");
        Bitmap file = path == null || path.isEmpty() ? null : BitmapFactory.decodeFile(path);
        if (file != null) {
            // Nearest-neighbour scaling of the file to the asked size.
            int fw = file.getWidth(), fh = file.getHeight();
            int[] src = new int[fw * fh];
            file.getPixels(src, 0, fw, 0, 0, fw, fh);
            for (int y = 0; y < height; y++) {
                int row = (int) ((long) y * fh / height) * fw;
                for (int x = 0; x < width; x++) px[y * width + x] = src[row + (int) ((long) x * fw / width)];
            }
        } else {
            // Sky above the horizon at 45%, ground below, two buildings on the horizon with a window,
            // a box on the ground and two road edges running toward the horizon.
            fill(px, width, 0, 0, 1, 0.45f, Color.rgb(135, 190, 235));
            fill(px, width, 0, 0.45f, 1, 1, Color.rgb(110, 100, 80));
            fill(px, width, 0.10f, 0.15f, 0.35f, 0.45f, Color.rgb(200, 200, 195));
            fill(px, width, 0.55f, 0.25f, 0.85f, 0.45f, Color.rgb(170, 60, 50));
            fill(px, width, 0.18f, 0.22f, 0.27f, 0.32f, Color.rgb(40, 50, 70));
            fill(px, width, 0.40f, 0.62f, 0.60f, 0.80f, Color.rgb(230, 180, 40));
            line(px, width, height, 0.05f, 1, 0.45f, 0.45f, Color.WHITE);
            line(px, width, height, 0.95f, 1, 0.55f, 0.45f, Color.WHITE);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Fills the rectangle given in fractions of the picture size. */
    private static void fill(int[] px, int w, float l, float t, float r, float b, int color) {
        int h = px.length / w;
        for (int y = (int) (t * h); y < (int) (b * h); y++) {
            for (int x = (int) (l * w); x < (int) (r * w); x++) px[y * w + x] = color;
        }
    }

    /** Draws a line between two points given in fractions, about 1/200 of the width thick. */
    private static void line(int[] px, int w, int h, float x0, float y0, float x1, float y1, int color) {
        float ax = x0 * (w - 1), ay = y0 * (h - 1), bx = x1 * (w - 1), by = y1 * (h - 1);
        int steps = (int) Math.max(Math.abs(bx - ax), Math.abs(by - ay)) + 1;
        int half = Math.max(1, w / 400);
        for (int i = 0; i <= steps; i++) {
            int cx = Math.round(ax + (bx - ax) * i / steps), cy = Math.round(ay + (by - ay) * i / steps);
            for (int y = Math.max(0, cy - half); y <= Math.min(h - 1, cy + half); y++) {
                for (int x = Math.max(0, cx - half); x <= Math.min(w - 1, cx + half); x++) px[y * w + x] = color;
            }
        }
    }
}
