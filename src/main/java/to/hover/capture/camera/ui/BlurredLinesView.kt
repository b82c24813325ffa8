/*
 * Draws line segments that grow out from their start points and then pull back. Each segment is
 * drawn twice: first a wide translucent halo, drawn into a half-size offscreen bitmap, blurred and
 * stretched over the view; then a thin sharp stroke on top. animateLines hooks both animators to
 * advanceLines, which rewrites each segment's current end in place, and every update triggers a
 * redraw. The grow and shrink animators play back to back in one AnimatorSet. When the set ends,
 * the lines are cleared and the caller's callback runs. onSizeChanged must run before any draw
 * with lines, because the blur bitmaps, canvas and matrix are created there.
 */
package to.hover.capture.camera.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import app.capture.camera.kit.R
import com.google.android.renderscript.Toolkit

class BlurredLinesView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, style: Int = 0
) : View (context, attr, style, 0) {

    private val strokePaint: Paint
    private val haloPaint: Paint
    private val growAnimator: ValueAnimator
    private val shrinkAnimator: ValueAnimator
    private val animatorSet: AnimatorSet
    private var lines: List<LineSegment>? = null
    /**
     * Multiplier from segment coordinates to view pixels; segments themselves are stored unscaled.
     */
    private var lineScale = 1

    private lateinit var blurInputBitmap: Bitmap
    private lateinit var blurOutputBitmap: Bitmap
    private lateinit var blurCanvas: Canvas
    private lateinit var blurMatrix: Matrix

    init {
        strokePaint = Paint().also {
            it.color = Color.rgb(147, 186, 215)
            it.strokeWidth = context.resources.getDimension(R.dimen.stroke_width)
            it.isAntiAlias = true
        }
        haloPaint = Paint().also {
            it.color = Color.argb(170, 147, 186, 215)
            it.strokeWidth = context.resources.getDimension(R.dimen.halo_width)
            it.isAntiAlias = true
        }
        // Timeline: grow from 0 to 1 in 150 ms, slowing down; then, after a 300 ms delay with the
        // lines at full length, shrink from 1 back to 0 in 250 ms, speeding up; 700 ms in all.
        growAnimator = ValueAnimator.ofFloat(0f, 1f).also {
            it.duration = GROW_DURATION_MS
            it.interpolator = DecelerateInterpolator()
        }
        shrinkAnimator = ValueAnimator.ofFloat(1f, 0f).also {
            it.startDelay = SHRINK_DELAY_MS
            it.duration = SHRINK_DURATION_MS
            it.interpolator = AccelerateInterpolator()
        }
        animatorSet = AnimatorSet().also {
            it.playSequentially(growAnimator, shrinkAnimator)
        }
    }

    fun reset() {
        // Listeners come off before cancel, because a cancelled AnimatorSet still reports its end;
        // otherwise the previous caller's onEnd would fire and update listeners would pile up on
        // the shared animators.
        growAnimator.removeAllUpdateListeners()
        shrinkAnimator.removeAllUpdateListeners()
        animatorSet.removeAllListeners()
        animatorSet.cancel()
        lines = null
        invalidate()
    }

    fun animateLines(lines: List<LineSegment>, lineScale: Int, onEnd: () -> Unit) {
        reset()
        this.lines = lines
        this.lineScale = lineScale
        addLineUpdater(growAnimator, lines)
        addLineUpdater(shrinkAnimator, lines)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                this@BlurredLinesView.lines = null
                invalidate()
                onEnd()
            }
        })
        animatorSet.start()
    }

    private fun addLineUpdater(animator: ValueAnimator, lines: List<LineSegment>) = animator.addUpdateListener {
        advanceLines(it.animatedValue as Float, lines)
        invalidate()
    }

    /**
     * p scales the whole offset: for start (10, 20) and end (30, 20) the velocity is (20, 0), so p
     * = 0.5 puts the end at (20, 20) and p = 0 collapses the segment onto its start. The list
     * passed to animateLines is changed as it plays.
     */
    private fun advanceLines(p: Float, lines: List<LineSegment>) = lines.forEach {
        it.currentEndX = it.startX + it.velocityX * p
        it.currentEndY = it.startY + it.velocityY * p
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (lines == null) return

        // draw halo lines onto the input blur canvas
        blurCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY)
        // The blur bitmap is half size, so coordinates scale by lineScale/2; 3 gives 1.5.
        val dimScale = lineScale / 2f
        // The MULTIPLY fill with a transparent colour just above zeroes every pixel, so halos from
        // earlier frames don't build up.
        lines!!.forEach {
            blurCanvas.drawLine(
                it.startX * dimScale, it.startY * dimScale,
                it.currentEndX * dimScale, it.currentEndY * dimScale, haloPaint
            )
        }

        // blur the input bitmap into the output bitmap and draw it scaled up
        Toolkit.blur(blurInputBitmap, blurOutputBitmap, 4)
        // blurMatrix stretches the half-size blurred result back over the whole view.
        canvas.drawBitmap(blurOutputBitmap, blurMatrix, null)

        // draw distinct non-blurry lines onto the real canvas
        lines!!.forEach {
            canvas.drawLine(
                it.startX * lineScale, it.startY * lineScale,
                it.currentEndX * lineScale, it.currentEndY * lineScale, strokePaint
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Half size in each dimension, rounded down; a width or height below 2 gives 0, which
        // createBitmap rejects.
        blurInputBitmap = Bitmap.createBitmap(w / 2, h / 2, Bitmap.Config.ARGB_8888)
        blurOutputBitmap = Bitmap.createBitmap(w / 2, h / 2, Bitmap.Config.ARGB_8888)
        blurCanvas = Canvas(blurInputBitmap)
        blurMatrix = Matrix().also {
            // The scale divides by the rounded-down half, so odd sizes still fill the view: w =
            // 1081 gives 1081 / 540 ≈ 2.0019 rather than 2.
            it.postScale(w.toFloat() / (w / 2), h.toFloat() / (h / 2))
        }
    }

    /**
     * velocity defaults to end minus start, and the current end starts at the full end, so a new
     * segment draws at full length until the first animator update moves it.
     */
    class LineSegment (
        val startX: Float, val startY: Float, private val endX: Float, private val endY: Float,
        val velocityX: Float = endX - startX, val velocityY: Float = endY - startY,
        var currentEndX: Float = endX, var currentEndY: Float = endY
    )

    companion object {
        const val GROW_DURATION_MS = 150L
        const val SHRINK_DELAY_MS = 300L
        const val SHRINK_DURATION_MS = 250L
    }
}
