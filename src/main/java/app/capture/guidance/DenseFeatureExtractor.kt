/*
 * Implements FeatureExtractor without loading anything. load and close do nothing, isLoaded stays
 * false, and getFeatures returns the shared empty result for any bitmap. Its only state is a 224
 * by 224 ARGB_8888 bitmap, which is created on first access without thread-safe locking.
 */
package app.capture.guidance

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import app.camera.imaging.LogSink
import to.hover.capture.denseguidance.ImageFeatureDataNative

class DenseFeatureExtractor(
    context: Context,
    logSink: LogSink? = null,
    modelEncrypted: Boolean = false
) : FeatureExtractor {
    private var loaded: Boolean = false
    private val buffer: Bitmap by lazy(LazyThreadSafetyMode.NONE) {
        Bitmap.createBitmap(
            featureImageSize.width,
            featureImageSize.height,
            Bitmap.Config.ARGB_8888
        )
    }

    override val featureBitmapBuffer: Bitmap get() = buffer
    override val featureImageSize: Size get() = Size(224, 224)
    override fun getFeatures(bitmap: Bitmap): ImageFeatureDataNative = getEmpty()
    override val isLoaded: Boolean
        get() = loaded
    override fun load() {}
    override fun close() {}
}
