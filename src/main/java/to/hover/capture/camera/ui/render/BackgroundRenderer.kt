/*
 * Draws the AR session's camera image behind the scene. createOnGlThread makes the external
 * texture and the program once, and draw then runs every frame. draw asks the frame for texture
 * coordinates that fit the current display geometry. It draws with depth test and depth writes
 * off, then turns both back on.
 */
package to.hover.capture.camera.ui.render

import android.content.Context
import android.opengl.GLES11Ext
import android.opengl.GLES20
import to.hover.capture.camera.ar.ArFrame

/**
 * Draws the camera image of the AR session on a full-screen quad. The session writes the image to
 * the external texture [textureId].
 */
class BackgroundRenderer {

    /** The external OES texture the camera image goes to; -1 until [createOnGlThread] ran. */
    var textureId: Int = -1
        private set

    private var program = 0
    /**
     * Fixed full-screen positions; only the texture coordinates vary.
     */
    private val quadCoords = floatBuffer(QUAD_COORDS)
    // transformUvCoords only writes these when the display geometry changed, so they are kept
    // from frame to frame.
    private val quadTexCoords = floatBuffer(QUAD_COORDS.size)

    /** Creates the camera texture and the shader program; must run on the GL thread. */
    fun createOnGlThread(context: Context) {
        textureId = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
        program = createProgram(QUAD_VERTEX_SHADER, FRAGMENT_SHADER)
    }

    /** Draws the frame's camera image over the whole viewport. */
    fun draw(frame: ArFrame) {
        // The frame reads the positions and writes the texture coordinates from the start of each
        // buffer.
        quadCoords.rewind()
        quadTexCoords.rewind()
        frame.transformUvCoords(quadCoords, quadTexCoords)
        // GL attribute pointers read from each buffer's current position, so both go back to the
        // start.
        quadCoords.rewind()
        quadTexCoords.rewind()

        // The background lies behind everything else and must not fill the depth buffer.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDepthMask(false)

        drawTexturedQuad(program, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, quadCoords, quadTexCoords)

        // Turned back on so whatever is drawn after the background gets normal depth handling.
        GLES20.glDepthMask(true)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
    }

    private companion object {
        /**
         * The camera texture is GL_TEXTURE_EXTERNAL_OES, which needs the extension and a
         * samplerExternalOES.
         */
        const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            uniform samplerExternalOES u_Texture;
            varying vec2 v_TexCoord;
            void main() {
                gl_FragColor = texture2D(u_Texture, v_TexCoord);
            }
        """
    }
}
