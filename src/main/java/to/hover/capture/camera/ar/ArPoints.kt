package to.hover.capture.camera.ar

// Abstraction of an AR point cloud with just what we need for our use-case.
interface ArPoints {
    /**
     * All point values are packed into one flat array rather than per-point objects.
     */
    val points: FloatArray
}
