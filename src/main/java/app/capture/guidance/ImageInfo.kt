/*
 * Holds an image's uuid together with a float value, minimapPos.
 */
package app.capture.guidance

data class ImageInfo internal constructor(
    val uuid: String,
    val minimapPos: Float
)
