/*
 * Supplies a placeholder MLWrapper, the default for DenseGuidanceFactory and DenseGuidanceNative,
 * that reports a 224 by 224 feature size and returns empty feature arrays.
 */
package to.hover.capture.denseguidance

import android.graphics.Bitmap
import android.util.Size

/**
 * This object does no computation.
 */
object BlankMLWrapper : MLWrapper {
    /**
     * Created once on first use of the object and returned by every featureBitmapBuffer read.
     */
    private val EMPTY_BITMAP = Bitmap.createBitmap(
        224, 224,
        Bitmap.Config.ARGB_8888
    )


    override fun getFeatures(bitmap: Bitmap): ImageFeatureDataNative {
        return ImageFeatureDataNative(
            LongArray(0), FloatArray(0), IntArray(0)
        )
    }

    override val featureBitmapBuffer get() = EMPTY_BITMAP
    override val featureImageSize get() = Size(224, 224)
    override fun close() { /* no op */
    }
}
