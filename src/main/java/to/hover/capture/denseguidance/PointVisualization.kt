/*
 * Holds projected point coordinates as flat x, y pairs and one depth per point, as built by
 * DenseGuidanceNative.getPointVisualization.
 */
package to.hover.capture.denseguidance

data class PointVisualization(val points2d: FloatArray, val absDepth: FloatArray) {

    // Arrays are compared by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PointVisualization

        if (!points2d.contentEquals(other.points2d)) return false
        if (!absDepth.contentEquals(other.absDepth)) return false

        return true
    }

    /**
     * Uses content hashes to match the content-based equals, so two visualizations with equal
     * arrays hash alike.
     */
    override fun hashCode(): Int {
        var result = points2d.contentHashCode()
        result = 31 * result + absDepth.contentHashCode()
        return result
    }
}
