/*
 * Wraps a native guidance engine behind an opaque handle that the constructor obtains after
 * loading the denseguidance library, and every later call passes that handle back into native
 * code. Pose data goes in through updateFrameData, while processFrame first resizes the image to
 * the ML wrapper's feature size and then turns the native result into a GuidanceMessage. Compute
 * modes cross the boundary as enum ordinals. Point data comes back as one flat array that is split
 * into 2D coordinates and depths, and close frees the native engine.
 */
package to.hover.capture.denseguidance

import android.graphics.Bitmap
import common.android.util.bitmap.ext.resize

class DenseGuidanceNative(private val mlWrapper: MLWrapper = BlankMLWrapper,
                          mlComputeMode: ComputeMode = ComputeMode.LITE,
                          modelInputDownscaleFactor: Int = 1) : DenseGuidance {

    /**
     * Value returned by initGuidance; Kotlin only passes it back as the handle argument of the
     * native calls.
     */
    private var nativeHandle: Long

    init {
        // Must run before initGuidance on the next line, since an external function cannot be
        // called until its library is loaded.
        System.loadLibrary("denseguidance")
        // The wrapper object itself goes to native code and the mode goes as its ordinal, so
        // reordering ComputeMode changes what native code receives.
        nativeHandle = initGuidance(mlWrapper, mlComputeMode.ordinal, modelInputDownscaleFactor)
    }

    external fun getCPPMessage(): String

    /**
     * Decided wholly in native code from the frame id and the forceUpdate flag.
     */
    override fun needsRawFrameUpdate(frameId: Long, forceUpdate: Boolean): Boolean {
        return shouldUpdateRawFrame(nativeHandle, frameId, forceUpdate)
    }

    override fun updateFrameData(frameId: Long, arData: ARFrameData) {
        // Unpacks the frame data into separate primitive and array arguments for the native update
        // call.
        update(nativeHandle, frameId, arData.width, arData.height, arData.rotationMatrix, arData.translation, arData.intrinsics)
    }

    /**
     * Frees only the native engine; the ML wrapper passed in is not closed here.
     */
    override fun close() {
        releaseGuidance(nativeHandle)
    }

    override fun processFrame(frameId: Long, image: Bitmap, forceUpdate: Boolean): GuidanceMessage {

        val featureImageSize = mlWrapper.featureImageSize
        // Resizes when either dimension differs: with the blank wrapper a 640 by 480 image is
        // resized to 224 by 224, while an image that already matches is passed as is.
        val patchedImage = if (featureImageSize.width != image.width || featureImageSize.height != image.height) {
            image.resize(mlWrapper.featureImageSize.width, mlWrapper.featureImageSize.height)
        } else {
            image
        }
        // Native code returns raw arrays and ordinals, which toGuidanceMessage turns into a map,
        // enums and a minimap.
        return updateRawFrame(nativeHandle, frameId, patchedImage, forceUpdate).toGuidanceMessage()
    }

    // Native calls.

    private external fun initGuidance(mlWrapper: MLWrapper, mlMode: Int, modelInputDownscaleFactor: Int): Long

    private external fun updateRawFrame(handle: Long, frameId: Long, image: Bitmap, forceUpdate: Boolean): GuidanceMessageNative

    private external fun updateFrame(handle: Long, frameId: Long, image: Bitmap,
                                              cvKeypoints: LongArray, descriptors: FloatArray, descriptorsShape: IntArray,
                                              forceUpdate: Boolean): GuidanceMessageNative

    private external fun update(handle: Long, frameId: Long, imageWidth: Int, imageHeight: Int,
                                         rotationMatrix: DoubleArray, camTranslationVector: DoubleArray,
                                         camIntrinsics: DoubleArray)

    private external fun shouldUpdateRawFrame(handle: Long, frameId: Long, forceUpdate: Boolean): Boolean

    private external fun reset(handle: Long)

    private external fun releaseGuidance(handle: Long)


    override fun setMode(mode: ComputeMode) {
        // Sent as the ordinal, as in the constructor.
        setMLMode(nativeHandle, mode.ordinal)
    }

    private external fun setMLMode(handle: Long, mode: Int)
    override fun fillDebugBuffer(bitmap: Bitmap, mode: Int) {
        // Native code writes into the caller's bitmap; the mode integer is passed through
        // unchanged.
        getDebugBuffer(nativeHandle, bitmap, mode)
    }

    private external fun getDebugBuffer(handle: Long, buffer: Bitmap, mode: Int)

    override fun getPointVisualization(): PointVisualization {
        val packedPoints = getPoints2d(nativeHandle)
        // Integer division by 3 counts the points: 9 packed floats yield 6 coordinates and 3
        // depths.
        val points2dArray = FloatArray(packedPoints.size / 3 * 2)
        val absDepth = FloatArray(packedPoints.size / 3)
        // Point k lands at indices 2k and 2k+1 of points2dArray and at index k of absDepth, so
        // both arrays keep the same point order.
        var p2dIdx = 0
        var absIdx = 0
        // Native data is packed as (x, y, depth) triples.
        for (i in packedPoints.indices step 3) {
            points2dArray[p2dIdx] = packedPoints[i]
            points2dArray[p2dIdx + 1] = packedPoints[i + 1]
            p2dIdx += 2
            absDepth[absIdx] = packedPoints[i + 2]
            absIdx += 1
        }
        return PointVisualization(points2dArray, absDepth)
    }

    private external fun getPoints2d(nativeHandle: Long): FloatArray

}
