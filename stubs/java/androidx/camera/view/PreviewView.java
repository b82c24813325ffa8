/*
 * Stand-in for CameraX's PreviewView (not served here): the view showing the simulated camera's
 * preview. Nothing streams: when a SurfaceRequest arrives it shows simulation.Scene, upright, as a
 * still picture, fitted or cropped by the scale type.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.camera.core.Preview;
import simulation.Scene;

public class PreviewView extends FrameLayout {
    /**
     * CameraX has six scale types.
     */
    public enum ScaleType { FILL_CENTER, FIT_CENTER }

    private final ImageView image;
    private ScaleType scaleType;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setScaleType(ScaleType.FILL_CENTER);
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        image.setScaleType(scaleType == ScaleType.FIT_CENTER
                ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        // Never hands the request a Surface, unlike CameraX, which streams frames into one; here
        // each transformation update paints one still Scene.
        return request -> request.setTransformationInfoListener(getContext().getMainExecutor(), info -> {
            Size size = request.getResolution();
            boolean sideways = info.getRotationDegrees() % 180 != 0;
            image.setImageBitmap(sideways
                    ? Scene.render(size.getHeight(), size.getWidth())
                    : Scene.render(size.getWidth(), size.getHeight()));
        });
    }
}
