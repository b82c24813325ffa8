package to.hover.capture.edlines

/**
 * A detected line segment from its start point to its end point.
 */
data class EDLine(
    val startX: Float,
    val startY: Float,
    val endX: Float,
    val endY: Float
) {
    /**
     * Replaces the generated toString, listing the four coordinates in declaration order.
     */
    override fun toString(): String {
        return "EDline(startX=$startX, startY=$startY, endX=$endX, endY=$endY)"
    }
}
