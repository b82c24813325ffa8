/*
 * GL ES 2.0 helpers shared by the renderers: direct float buffers, program building, texture
 * creation and a textured full-screen quad draw. drawTexturedQuad looks up a_Position, a_TexCoord
 * and u_Texture by name on every call, so programs passed to it must use those names. Every GLES20
 * call needs a current GL context on the calling thread.
 */
package to.hover.capture.camera.ui.render

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/** Direct float buffer in native order, as GL vertex attributes need. */
internal fun floatBuffer(size: Int): FloatBuffer =
    ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

/**
 * Rewound after filling so GL reads from the first value.
 */
internal fun floatBuffer(values: FloatArray): FloatBuffer =
    floatBuffer(values.size).apply { put(values); rewind() }

/** Compiles both shaders and links them into a program; the shaders are freed once linked. */
internal fun createProgram(vertexSource: String, fragmentSource: String): Int {
    val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
    val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
    val program = GLES20.glCreateProgram()
    GLES20.glAttachShader(program, vertexShader)
    GLES20.glAttachShader(program, fragmentShader)
    GLES20.glLinkProgram(program)
    // Shaders deleted after linking are only marked; GL frees them once the program no longer
    // holds them.
    GLES20.glDeleteShader(vertexShader)
    GLES20.glDeleteShader(fragmentShader)
    return program
}

private fun compileShader(type: Int, source: String): Int {
    val shader = GLES20.glCreateShader(type)
    GLES20.glShaderSource(shader, source)
    GLES20.glCompileShader(shader)
    return shader
}

/** Full-screen quad in normalized device coordinates, as a triangle strip. */
internal val QUAD_COORDS = floatArrayOf(-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f)

/** Passes a quad's positions and texture coordinates through to the fragment shader. */
internal const val QUAD_VERTEX_SHADER = """
    attribute vec4 a_Position;
    attribute vec2 a_TexCoord;
    varying vec2 v_TexCoord;
    void main() {
        gl_Position = a_Position;
        v_TexCoord = a_TexCoord;
    }
"""

/** Draws [texture] of [target] on the quad through [program] (built on [QUAD_VERTEX_SHADER]). */
internal fun drawTexturedQuad(program: Int, target: Int, texture: Int, positions: FloatBuffer, texCoords: FloatBuffer) {
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    GLES20.glBindTexture(target, texture)
    GLES20.glUseProgram(program)
    // The sampler reads unit 0, the unit made active above.
    GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture"), 0)
    val position = GLES20.glGetAttribLocation(program, "a_Position")
    val texCoord = GLES20.glGetAttribLocation(program, "a_TexCoord")
    // Two floats per vertex, tightly packed (stride 0), read from each buffer's current position.
    GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions)
    GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords)
    GLES20.glEnableVertexAttribArray(position)
    GLES20.glEnableVertexAttribArray(texCoord)
    // Four vertices as a strip make the two triangles of the quad.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    // Disabled after the draw so these arrays stay off for the next program's draw.
    GLES20.glDisableVertexAttribArray(position)
    GLES20.glDisableVertexAttribArray(texCoord)
}

/** A texture of the given target with linear filtering, clamped at the edges. */
internal fun createTexture(target: Int): Int {
    val ids = IntArray(1)
    GLES20.glGenTextures(1, ids, 0)
    GLES20.glBindTexture(target, ids[0])
    // ES 2.0 requires clamp to edge for external OES and non-power-of-two textures.
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
    // Linear filtering without mipmaps, which those textures also require.
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
    return ids[0]
}
