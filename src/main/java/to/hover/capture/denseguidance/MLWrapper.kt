/*
 * Defines the feature extractor handed to native guidance; DenseGuidanceNative reads
 * featureImageSize to resize each frame before native processing.
 */
package to.hover.capture.denseguidance

import android.graphics.Bitmap
import android.util.Size

interface MLWrapper {
    val featureImageSize: Size
    val featureBitmapBuffer: Bitmap
    fun getFeatures(image: Bitmap) : ImageFeatureDataNative
    fun close()
}
