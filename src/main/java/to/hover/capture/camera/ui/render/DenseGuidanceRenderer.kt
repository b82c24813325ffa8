/*
 * Draws depth-coloured guidance points and a debug bitmap at the moment setPoints or
 * setDebugBitmap is called. Only the packed points persist between calls. init builds both
 * programs and the overlay texture, resize supplies the size the point shader divides by, and
 * release empties the point buffer. Both draws go through blended, so alpha blending is on only
 * while they run.
 */
package to.hover.capture.camera.ui.render

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import java.nio.FloatBuffer

/**
 * Draws the dense guidance points, coloured by depth, and a debug bitmap over the camera
 * background of the current frame, as they are set. Every call must run on the GL thread, after
 * the background is drawn.
 */
class DenseGuidanceRenderer {

    private var pointProgram = 0
    private var overlayProgram = 0
    private var overlayTexture = 0
    /**
     * Start at 1 so the shader's division by u_Size is never by zero before resize.
     */
    private var width = 1
    private var height = 1

    /** x and y in screen pixels and the depth scaled to 0 (nearest) .. 1 (farthest), per point. */
    private var points: FloatBuffer = floatBuffer(0)
    private var pointCount = 0

    private val overlayCoords = floatBuffer(QUAD_COORDS)
    private val overlayTexCoords = floatBuffer(OVERLAY_TEX_COORDS)

    fun init(context: Context) {
        pointProgram = createProgram(POINT_VERTEX_SHADER, POINT_FRAGMENT_SHADER)
        overlayProgram = createProgram(QUAD_VERTEX_SHADER, OVERLAY_FRAGMENT_SHADER)
        overlayTexture = createTexture(GLES20.GL_TEXTURE_2D)
    }

    /** The surface size, which the pixel coordinates of the points refer to. */
    fun resize(w: Int, h: Int) {
        width = w
        height = h
    }

    /**
     * Draws the points: [points2d] holds x,y pairs in screen pixels and [depths] one depth per
     * point, in the same order.
     */
    fun setPoints(points2d: FloatArray, depths: FloatArray) {
        // The shorter input decides the count: 10 floats and 4 depths give 4 points.
        val count = minOf(points2d.size / 2, depths.size)
        var near = Float.MAX_VALUE
        var far = -Float.MAX_VALUE
        for (i in 0 until count) {
            near = minOf(near, depths[i])
            far = maxOf(far, depths[i])
        }
        // With all depths equal, or no points, range falls back to 1 and every point gets 0, which
        // is red. Example: depths 2, 3, 6 give near 2, range 4 and values 0, 0.25, 1.
        val range = if (far > near) far - near else 1f
        // The buffer only grows and is reused for smaller sets.
        if (points.capacity() < count * 3) points = floatBuffer(count * 3)
        points.clear()
        for (i in 0 until count) {
            // Three floats per point, interleaved, matching the attribute size 3 in drawPoints.
            points.put(points2d[2 * i]).put(points2d[2 * i + 1]).put((depths[i] - near) / range)
        }
        // flip sets the limit to what was written and the position to 0.
        points.flip()
        pointCount = count
        // Nothing is drawn when there are no points.
        if (pointCount > 0) blended { drawPoints() }
    }

    /** Uploads the bitmap as the overlay texture and draws it over the frame. */
    fun setDebugBitmap(bitmap: Bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture)
        // Uploads the whole bitmap at its own size on every call.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        blended { drawOverlay() }
    }

    /** Drops the last frame's points, before a new frame is drawn. */
    fun release() {
        points.clear()
        pointCount = 0
    }

    private fun blended(draw: () -> Unit) {
        GLES20.glEnable(GLES20.GL_BLEND)
        // Standard alpha blending: source weighted by its alpha over what is already drawn.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        draw()
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    private fun drawOverlay() {
        drawTexturedQuad(overlayProgram, GLES20.GL_TEXTURE_2D, overlayTexture, overlayCoords, overlayTexCoords)
    }

    private fun drawPoints() {
        GLES20.glUseProgram(pointProgram)
        // The shader maps pixels to clip space with this size; on a 1080 x 1920 surface the point
        // (540, 960) lands at the centre.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(pointProgram, "u_Size"), width.toFloat(), height.toFloat())
        val point = GLES20.glGetAttribLocation(pointProgram, "a_Point")
        // The attribute pointer reads from the buffer's current position.
        points.position(0)
        GLES20.glVertexAttribPointer(point, 3, GLES20.GL_FLOAT, false, 0, points)
        GLES20.glEnableVertexAttribArray(point)
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pointCount)
        GLES20.glDisableVertexAttribArray(point)
    }

    private companion object {
        /** Texture coordinates of [QUAD_COORDS]: the bitmap's top row is at the top of the screen. */
        val OVERLAY_TEX_COORDS = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)

        // Pixels (origin top left, y down) to clip space (origin centre, y up).
        const val POINT_VERTEX_SHADER = """
            uniform vec2 u_Size;
            attribute vec3 a_Point;
            varying float v_Depth;
            void main() {
                vec2 ndc = a_Point.xy / u_Size * 2.0 - 1.0;
                gl_Position = vec4(ndc.x, -ndc.y, 0.0, 1.0);
                gl_PointSize = 10.0;
                v_Depth = a_Point.z;
            }
        """

        // Near points are red, far points blue.
        const val POINT_FRAGMENT_SHADER = """
            precision mediump float;
            varying float v_Depth;
            void main() {
                gl_FragColor = vec4(mix(vec3(1.0, 0.0, 0.0), vec3(0.0, 0.0, 1.0), v_Depth), 1.0);
            }
        """

        /**
         * Same as the background shader but with a plain sampler2D for the ordinary overlay
         * texture.
         */
        const val OVERLAY_FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D u_Texture;
            varying vec2 v_TexCoord;
            void main() {
                gl_FragColor = texture2D(u_Texture, v_TexCoord);
            }
        """
    }
}
