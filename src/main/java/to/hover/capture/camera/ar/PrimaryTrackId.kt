/*
 * Fixed track UUID shared by recording, which writes the per-frame track, and playback, which
 * reads it back.
 */
package to.hover.capture.camera.ar

import java.util.UUID

object PrimaryTrackId {
    val trackId: UUID = UUID.fromString("76b60534-40c5-4a49-bc65-f99707b8fc20")
}
