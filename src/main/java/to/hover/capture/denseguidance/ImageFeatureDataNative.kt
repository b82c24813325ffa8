/*
 * Holds the feature arrays returned by MLWrapper.getFeatures; BlankMLWrapper returns all three
 * empty.
 */
package to.hover.capture.denseguidance

class ImageFeatureDataNative(val keypoints: LongArray, val descriptors: FloatArray, val descriptorShape: IntArray)
