/*
 * Drives DenseGuidanceViewModel with a fake engine, a fake extractor and a clock the test sets by
 * hand. The engine records each frame id it is given and moves now on by 200. It then runs the
 * during hook, so a test can act while a frame is in flight, and answers with reply, which tests
 * swap to script engine states or failures. Finished frames come out on frameFlow, and packages
 * drains it without waiting.
 */
package app.capture.guidance

import android.graphics.Bitmap
import app.capture.guidance.DenseGuidanceViewModel.GuidanceDecision.*
import app.capture.guidance.DenseGuidanceViewModel.GuidanceDecision.Companion.decide
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import to.hover.capture.core.sensor.ThermalState.*
import to.hover.capture.denseguidance.*
import to.hover.capture.denseguidance.FrameDbState.*

@RunWith(RobolectricTestRunner::class)
class DenseGuidanceViewModelTest {

    private var now = 1000L
    private val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    private val processed = mutableListOf<Long>()
    // By default the frame just processed is committed at once, so a submit with no other setup
    // yields one saved package.
    private var reply: (Long) -> GuidanceMessage = { message(it to COMMITTED_TO_FINAL_LIST) }
    private var during: () -> Unit = {}

    /** Each engine call takes 200 ms of uptime. */
    private val engine = object : DenseGuidance {
        override fun processFrame(frameId: Long, image: Bitmap, forceUpdate: Boolean): GuidanceMessage {
            processed += frameId
            now += 200
            during()
            return reply(frameId)
        }
        override fun needsRawFrameUpdate(frameId: Long, forceUpdate: Boolean) = true
        override fun setMode(mode: ComputeMode) {}
        override fun updateFrameData(frameId: Long, arData: ARFrameData) {}
        override fun fillDebugBuffer(buffer: Bitmap, mode: Int) {}
        override fun getPointVisualization() = PointVisualization(FloatArray(0), FloatArray(0))
        override fun close() {}
    }

    /** Loaded by the model's loop, after the model is built. */
    private val extractor = object : FeatureExtractor by DenseFeatureExtractor(RuntimeEnvironment.getApplication()) {
        override var isLoaded = false
        override fun load() { isLoaded = true }
    }

    // Unconfined: a submitted frame is processed before submitFrame returns.
    private val model = DenseGuidanceViewModel(RuntimeEnvironment.getApplication(), CoroutineScope(Dispatchers.Unconfined),
        mlWrapper = extractor, guidanceWrapper = engine, frameIdProvider = { 99L }, uptimeProvider = { now })

    // Each minimap id becomes an image entry worth id x 10, so ids 1 and 3 give 10f and 30f.
    private fun message(vararg states: Pair<Long, FrameDbState>, minimap: List<Long> = emptyList()) = GuidanceMessage(
        mapOf(*states), CaptureState.CAPTURED,
        CaptureCompletionResult(false, true, Minimap(minimap.map { MinimapImageInfo(it, it * 10f) })))

    private fun submit(id: Long, user: Boolean) = model.submitFrame(id, bitmap, 90, user, emptyMap())

    // tryReceive does not suspend, so the sequence ends at the first empty receive and holds only
    // what was already sent.
    private fun packages() = generateSequence { model.frameFlow.tryReceive().getOrNull() }.toList()

    @Test
    fun decisionsTakeTheirBranchesInOrder() {
        // With every flag true the first branch still wins. Each later row clears the earlier
        // flags to reach the next branch; for example, a user frame goes ahead even under SEVERE.
        assertEquals(NO__PROCESSING, decide(true, true, true, true, NONE))
        assertEquals(YES__USER_FRAME, decide(false, true, false, false, SEVERE))
        assertEquals(NO__SEVERE_THERMAL_STATE, decide(false, false, false, true, SEVERE))
        assertEquals(NO__BREAK_PERIOD, decide(false, false, false, true, MODERATE))
        assertEquals(YES__DG_WANTS, decide(false, false, true, true, MODERATE))
        assertEquals(NO__DG_REJECT, decide(false, false, true, false, NONE))
        assertEquals(listOf(true, true, false, false, false, false), DenseGuidanceViewModel.GuidanceDecision.values().map { it.isProcessing })
    }

    @Test
    fun automaticFramesWaitForAUserCaptureAndABreakThatGrowsWithHeat() {
        model.setMode(GuidanceMode.FULL)
        // Before any user capture an automatic frame is refused, while a user frame is accepted.
        assertFalse(model.decideGuidance(1, false, NONE))
        assertTrue(model.decideGuidance(1, true, NONE))
        submit(1, true) // 200 ms, ending at 1200
        for ((state, pause) in listOf(NONE to 200L, LIGHT to 300L, MODERATE to 400L)) {
            // The pause after the last frame ends grows with heat: 200, 300 and 400 ms end at
            // 1400, 1500 and 1600, and one millisecond earlier is still refused.
            now = 1200 + pause - 1
            assertFalse("$state", model.decideGuidance(2, false, state))
            now = 1200 + pause
            assertTrue("$state", model.decideGuidance(2, false, state))
        }
        model.setMode(GuidanceMode.LITE)
        // LITE refuses automatic frames even when the pause is long over.
        assertFalse(model.decideGuidance(2, false, NONE))
    }

    @Test
    fun oneFrameInFlightAndAFailedUserCaptureIsStillSaved() {
        var decidedInFlight = true
        // Runs once, while frame 99 is being processed, so both the new decision and the second
        // user frame arrive with a frame in flight.
        during = {
            during = {}
            decidedInFlight = model.decideGuidance(7, true, NONE)
            submit(8, true)
        }
        submit(0, true) // 0 takes a fresh id
        assertFalse(decidedInFlight)
        // Only 99 is processed: frameIdProvider answers 99 for id 0, and frame 8, submitted while
        // 99 was in flight, is never processed.
        assertEquals(listOf(99L), processed)
        reply = { throw IllegalStateException("engine") }
        submit(5, false)
        submit(6, true)
        assertEquals(listOf(99L, 5L, 6L), processed)
        val saved = packages()
        // Only user captures are saved, 99 and 6, not the automatic 5; the failed engine call
        // leaves 6 without a completion.
        assertEquals(listOf(true, true), saved.map { it.isUserCapture })
        assertNull(saved[1].captureCompletion)
    }

    @Test
    fun framesStayUntilTheEngineReportsOnThem() {
        reply = { message(1L to INSIDE_BUFFER) }
        submit(1, true)
        assertEquals(emptyList<Any>(), packages())
        reply = { message(1L to COMMITTED_TO_FINAL_LIST, 2L to INSIDE_BUFFER) }
        submit(2, false)
        reply = { message(3L to COMMITTED_TO_FINAL_LIST, minimap = listOf(1, 3)) } // no state for 2: dropped
        submit(3, false)
        reply = { message(2L to COMMITTED_TO_FINAL_LIST) }
        submit(4, false)
        val saved = packages()
        assertEquals(2, saved.size)
        // The five-digit number counts saved frames, not frame ids. Frame 3 is the second frame
        // saved, so it carries 00002, and frame 2, committed after it was dropped, is not saved.
        assertTrue(saved[0].uuid.matches(Regex("Frame\\.00001\\.User\\.[0-9a-f-]{36}")))
        assertTrue(saved[1].uuid.matches(Regex("Frame\\.00002\\.Auto\\.[0-9a-f-]{36}")))
        assertEquals(90, saved[0].captureRotation)
        // Minimap ids 1 and 3 resolve to the uuids of the saved frames 1 and 3.
        assertEquals(CaptureCompletion(false, true, listOf(ImageInfo(saved[0].uuid, 10f), ImageInfo(saved[1].uuid, 30f))),
            saved[1].captureCompletion)
    }

    @Test
    fun closingEndsTheModelsOwnProcessingThread() {
        val loop = LinkedBlockingQueue<Thread>()
        during = { loop += Thread.currentThread() }
        // No scope is given, so the model processes on its own thread, which during captures.
        val own = DenseGuidanceViewModel(RuntimeEnvironment.getApplication(), mlWrapper = extractor, guidanceWrapper = engine)
        own.submitFrame(1, bitmap, 90, true, emptyMap())
        val thread = loop.poll(10, TimeUnit.SECONDS)!!
        own.close()
        thread.join(10_000)
        assertFalse(thread.isAlive)
    }
}
