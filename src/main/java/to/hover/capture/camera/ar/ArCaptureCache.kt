/*
 * Accumulates AR capture images into one JSON file, named by CV_JSON, inside the most recent
 * capture directory. saveImage stores that directory, reads the file (creating it empty if
 * missing), then either starts a new capture or appends to the parsed one, and rewrites the whole
 * file. saveWorldMap reuses the directory kept by the last saveImage, so it does nothing until
 * saveImage has written content there.
 */
package to.hover.capture.camera.ar

import app.capture.guidance.GuidanceMode
import java.io.File
import kotlinx.serialization.SerializationException

class ArCaptureCache(private val appBlob: ARCapture.AppBlob) : ARDataSaver {

    /**
     * Null until the first saveImage call; saveWorldMap depends on the value left here.
     */
    private var captureDir: File? = null

    private fun createBlob(data: ARCapture.Image, mode: GuidanceMode): ARCapture {
        return ARCapture(
            images = mutableListOf(data),
            app = appBlob,
            order = ARCapture.OrderBlob(denseGuidanceMode = mode)
        )
    }

    /**
     * Null when no directory is set or it does not exist; a missing JSON file is created empty, so
     * callers see blank text instead of a missing file.
     */
    private fun getCaptureFile(): File? {
        return captureDir
            ?.let { it.takeIf { it.exists() } }
            ?.let { File(it, CV_JSON) }
            ?.also { if (it.exists().not()) it.createNewFile() }
    }

    private fun readCaptureFile(): Pair<File, String>? {
        return getCaptureFile()?.let { it to it.readText() }
    }

    private fun writeCaptureFile(file: File, json: String) {
        file.writeText(json)
    }

    override fun saveImage(captureDir: File, data: ARCapture.Image, mode: GuidanceMode) {
        this.captureDir = captureDir
        // With no usable directory the image is dropped and nothing is written.
        val (captureFile, contents) = readCaptureFile() ?: return

        val capture = if (contents.isBlank()) {
            createBlob(data, mode)
        } else {
            try {
                ARCapture.fromJson(contents).also {
                    val previousMode = it.order.denseGuidanceMode
                    // The stored mode only rises: if a higher mode was saved earlier and a lower
                    // one arrives now, the earlier one stays.
                    it.images.add(data)
                    // update the mode in the json to reflect the highest capture mode sent
                    it.order.denseGuidanceMode = if (mode > previousMode) mode else previousMode
                }
            } catch (e: SerializationException) {
                // Most likely because the file is not correct json, clear it and start over
                writeCaptureFile(captureFile, "")
                // Images held in the unparseable file are lost; the new capture holds only this
                // image.
                createBlob(data, mode)
            }
        }

        // The file is rewritten in full on every call.
        writeCaptureFile(captureFile, capture.toJson())
    }

    override fun saveWorldMap(
        anchorList: List<ARCapture.WorldMap.Anchors.AnchorImage>,
        planeList: List<ARCapture.WorldMap.Anchors.AnchorPlane>,
    ) {
        val (captureFile, contents) = readCaptureFile() ?: return
        // A world map is only attached to a capture that already has images on disk.
        if (contents.isBlank()) return

        val capture = ARCapture.fromJson(contents)

        // Replaces any world map saved earlier.
        capture.worldmap = ARCapture.WorldMap(ARCapture.WorldMap.Anchors(anchorList, planeList))

        writeCaptureFile(captureFile, capture.toJson())
    }

    private companion object {
        private const val CV_JSON = "cv.json"
    }
}
