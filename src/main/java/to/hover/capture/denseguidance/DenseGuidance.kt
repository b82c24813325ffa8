/*
 * Defines the guidance engine: callers feed pose data and images keyed by frame id, ask whether an
 * image is needed, read back guidance and points, then close it.
 */
package to.hover.capture.denseguidance

import android.graphics.Bitmap

interface DenseGuidance: AutoCloseable {
    fun processFrame(frameId: Long, image: Bitmap, forceUpdate: Boolean) : GuidanceMessage

    fun needsRawFrameUpdate(frameId: Long, forceUpdate: Boolean) : Boolean

    fun setMode(mode: ComputeMode)

    fun updateFrameData(frameId: Long, arData: ARFrameData)

    fun fillDebugBuffer(buffer: Bitmap, mode: Int)

    fun getPointVisualization(): PointVisualization
}
