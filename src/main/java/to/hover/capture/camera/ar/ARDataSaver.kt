/*
 * Persists capture output: each image with its guidance mode, plus the anchor images and planes
 * that make up the world map.
 */
package to.hover.capture.camera.ar

import app.capture.guidance.GuidanceMode
import java.io.File

interface ARDataSaver {
    fun saveImage(captureDir: File, image: ARCapture.Image, mode: GuidanceMode)
    fun saveWorldMap(
            anchorList: List<ARCapture.WorldMap.Anchors.AnchorImage>,
            planeList: List<ARCapture.WorldMap.Anchors.AnchorPlane>,
            )
}
