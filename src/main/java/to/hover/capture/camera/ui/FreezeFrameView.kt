/*
 * Shows a dimmed still image with a BlurredLinesView stacked over it. fadeOutLines plays the line
 * animation and, only after it ends, fades the image out over 150 ms. setFreezeImage stops both
 * animations and shows a new image fully opaque.
 */
package to.hover.capture.camera.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class FreezeFrameView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, style: Int = 0
) : FrameLayout (context, attr, style, 0) {

    private val imageView: AppCompatImageView
    private val linesView: BlurredLinesView
    private var animator: ViewPropertyAnimator? = null

    init {
        // dim the background image to grayscale
        imageView = AppCompatImageView(context).also {
            // Red, green and blue each become 0.2 × (R + G + B), with alpha kept, so white (255,
            // 255, 255) turns to gray 153 and pure red to gray 51.
            it.colorFilter = ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
                0.2f, 0.2f, 0.2f, 0f, 0f,
                0.2f, 0.2f, 0.2f, 0f, 0f,
                0.2f, 0.2f, 0.2f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f
            )))
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            it.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        // Added second, so the lines draw over the image.
        linesView = BlurredLinesView(context).also {
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    fun setFreezeImage(image: Bitmap) {
        linesView.reset()
        animator?.cancel()
        imageView.setImageBitmap(image)
        imageView.alpha = 1f
    }

    fun fadeOutLines(lines: List<BlurredLinesView.LineSegment>, lineScale: Int) = linesView.animateLines(lines, lineScale) {
        animator = imageView.animate().alpha(0f).setDuration(150)
        animator?.start()
    }
}
