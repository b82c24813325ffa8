/*
 * Sends the AR session its display geometry only when something changed. onSurfaceChanged and
 * onDisplayChanged raise a flag, and updateSessionIfNeeded, run per frame on the GL thread, clears
 * it and passes on the rotation and size. The display listener is registered only between onResume
 * and onPause, so display changes during a pause raise no flag.
 */
package to.hover.capture.camera.ui.render

import android.content.Context
import android.hardware.display.DisplayManager
import android.opengl.GLES20
import android.view.WindowManager
import to.hover.capture.camera.ar.ArSession

/**
 * Keeps the AR session's display geometry in step with the GL surface: the viewport size and the
 * display rotation are handed to the session on the next frame after either changed.
 */
class FrameRenderer(private val context: Context) : DisplayManager.DisplayListener {

    /**
     * The !! fails at construction if the service is missing.
     */
    private val displayManager = context.getSystemService(DisplayManager::class.java)!!

    // Set from the UI thread (display changes) and the GL thread, read on the GL thread.
    @Volatile
    private var geometryChanged = false
    /**
     * Written in onSurfaceChanged and read in updateSessionIfNeeded, both on the GL thread.
     */
    private var width = 0
    private var height = 0

    /** Stops listening for display changes. */
    fun onPause() {
        displayManager.unregisterDisplayListener(this)
    }

    /** Listens for display changes, which are rotations of the screen among others. */
    fun onResume() {
        displayManager.registerDisplayListener(this, null)
    }

    /** Called on the GL thread with the new surface size. */
    fun onSurfaceChanged(width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        this.width = width
        this.height = height
        geometryChanged = true
    }

    /** Passes the display rotation and the viewport size to the session if they changed. */
    fun updateSessionIfNeeded(session: ArSession) {
        if (!geometryChanged) return
        // Cleared before the values are read, so a change that arrives meanwhile raises the flag
        // again and is sent on the next frame.
        geometryChanged = false
        // A Surface.ROTATION_* constant, 0..3.
        @Suppress("DEPRECATION")
        val rotation = context.getSystemService(WindowManager::class.java)!!.defaultDisplay.rotation
        session.setDisplayGeometry(rotation, width, height)
    }

    override fun onDisplayAdded(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) {}

    override fun onDisplayChanged(displayId: Int) {
        geometryChanged = true
    }
}
