/*
 * Builds the native-backed DenseGuidance; with no arguments it uses the blank ML wrapper, LITE
 * mode and a downscale factor of 1.
 */
package to.hover.capture.denseguidance

object DenseGuidanceFactory {
    fun create(mlWrapper: MLWrapper = BlankMLWrapper,
               mlComputeMode: ComputeMode = ComputeMode.LITE,
               modelInputDownscaleFactor: Int = 1): DenseGuidance {
        return DenseGuidanceNative(mlWrapper, mlComputeMode, modelInputDownscaleFactor)
    }
}
