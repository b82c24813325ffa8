/*
 * Holds one frame's image size, camera rotation, translation and intrinsics as double arrays,
 * which DenseGuidanceNative.updateFrameData hands to the native update call as separate arguments.
 */
package to.hover.capture.denseguidance

/**
 * AR data for a single frame.
 */
data class ARFrameData(val width: Int,
                       val height: Int,
                       val rotationMatrix: DoubleArray,
                       val translation: DoubleArray,
                       val intrinsics: DoubleArray) {

    // Arrays are compared by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ARFrameData

        if (width != other.width) return false
        if (height != other.height) return false
        if (!rotationMatrix.contentEquals(other.rotationMatrix)) return false
        if (!translation.contentEquals(other.translation)) return false
        if (!intrinsics.contentEquals(other.intrinsics)) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals, using the 31 multiplier and content hashes, so
     * frames with equal array contents hash alike; changing an array's contents afterwards changes
     * the hash.
     */
    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + rotationMatrix.contentHashCode()
        result = 31 * result + translation.contentHashCode()
        result = 31 * result + intrinsics.contentHashCode()
        return result
    }
}
