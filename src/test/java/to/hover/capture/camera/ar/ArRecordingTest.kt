/*
 * Records two AR frames with extra data through one ArSessionManagerImpl and reads the raw track
 * bytes back with a plain ARCore Session. It then plays the dataset through a second manager and
 * compares the frames. The dataset path goes in resumeSession's fourth argument to record and in
 * its third to play back. The activity's pause ends the recording, so it must come before the file
 * is read.
 */
package to.hover.capture.camera.ar

import android.location.Location
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.ar.core.Session
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArRecordingTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Frames recorded through resumeSession play back with their track data as extra data, the
     * recorded capture flag making the frame valid; recording and playback exclude each other.
     */
    @Test
    fun recordedFramesPlayBackAsExtraDataAndCaptures() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val view = View(activity)
        val dataset = File(tmp.root, "walk.mp4").path
        val fix = Location("gps").apply { latitude = 52.5; longitude = -13.4 }
        // One frame has a fix and no capture; the other has no fix and the capture flag.
        val recorded = listOf(ArExtraData(fix, 45, 90, false), ArExtraData(null, 300, 180, true))

        val recorder = ArSessionManagerImpl(activity)
        assertEquals(ArSessionManager.Result.Success, recorder.resumeSession(view, activity, null, dataset))
        val focalLengths = mutableListOf<Float>()
        // acquireFrame attaches the extra data its lambda returns; the focal lengths are kept to
        // compare against playback.
        recorder.withSession { session ->
            recorded.forEach { data -> focalLengths += session.acquireFrame { data }!!.focalLength }
            assertThrows(IllegalStateException::class.java) { session.startPlayback(dataset) }
        }
        // The recording ends when the activity pauses the session.
        controller.pause()

        // 29 bytes a frame: focal length, latitude, longitude, azimuth, orientation, capture flag; 1000 for no fix.
        val raw = Session(activity).apply { setPlaybackDatasetUri(Uri.parse(dataset)); resume() }
        val bytes = List(2) { raw.update().getUpdatedTrackData(PrimaryTrackId.trackId).single().data }
        assertEquals(listOf(29, 29), bytes.map { it.remaining() })
        // Offsets: float at 0, latitude and longitude doubles at 4 and 12, ints at 20 and 24, flag
        // byte at 28.
        assertEquals(listOf(focalLengths[0], 52.5, -13.4, 45, 90, 0.toByte()), bytes[0].run {
            listOf(getFloat(0), getDouble(4), getDouble(12), getInt(20), getInt(24), get(28)) })
        assertEquals(listOf(1000.0, 1000.0, 1.toByte()), bytes[1].run { listOf(getDouble(4), getDouble(12), get(28)) })

        val player = ArSessionManagerImpl(activity)
        assertEquals(ArSessionManager.Result.Success, player.resumeSession(view, activity, dataset, null))
        // Extra data given during playback is not used; the recorded values come back instead.
        player.withSession { session ->
            val frames = List(2) { session.acquireFrame { ArExtraData(null, 0, 0, false) }!! }
            assertEquals(focalLengths, frames.map { it.focalLength })
            assertEquals(listOf(52.5, -13.4), frames[0].extraData.location!!.run { listOf(latitude, longitude) })
            // The 1000 written for no fix reads back as no location.
            assertNull(frames[1].extraData.location)
            assertEquals(recorded.map { Triple(it.azimuthDegrees, it.orientationDegrees, it.userCaptureEvent) },
                frames.map { Triple(it.extraData.azimuthDegrees, it.extraData.orientationDegrees, it.extraData.userCaptureEvent) })
            assertEquals(listOf(false, true), frames.map { it.isValid })
            assertThrows(IllegalStateException::class.java) { session.startRecording(File(tmp.root, "again.mp4").path) }
        }
    }
}
