package to.hover.capture.edlines

import android.graphics.Bitmap
import android.util.Log

object EDLines {
    // Load the compiled native library
    init {
        // Runs once, on first access to EDLines, before any native call.
        System.loadLibrary("edlines")
    }

    // Native line detection; returns the line endpoints as a flat array
    private external fun detectEDLines(bitmap: Bitmap): FloatArray

    /**
     * Takes an Android Bitmap and returns a list of detected lines.
     * @param bitmap The source image.
     * @return List of EDLine objects representing the detected segments.
     */
    fun detectLines(bitmap: Bitmap): List<EDLine> {
        // Native failures are logged and produce an empty list, not an exception.
        val rawData = try {
            detectEDLines(bitmap)
        } catch (e: Exception) {
            Log.e("EDLines", "EDLines JNI threw an exception: ${e.message}")
            FloatArray(0)
        }

        // Four consecutive floats make one segment; the length must be a multiple of four.
        val results = mutableListOf<EDLine>()

        // Parse the flattened [sx, sy, ex, ey] array into clean Kotlin objects
        for (i in rawData.indices step 4) {
            results.add(
                EDLine(
                    startX = rawData[i],
                    startY = rawData[i + 1],
                    endX = rawData[i + 2],
                    endY = rawData[i + 3]
                )
            )
        }

        return results
    }
}
