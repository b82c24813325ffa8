/*
 * Runs dense capture guidance over camera frames on a dedicated loop and emits the frames chosen
 * for saving as save packages on a channel. For each frame, callers call startFrame to push pose
 * and intrinsics to the guidance library and refresh the point visualization, then decideGuidance
 * to learn whether to process it, then submitFrame with the bitmap. An atomic flag allows only one
 * frame in flight: submitFrame claims it, the loop releases it after handling the frame, and
 * frames submitted in between are dropped. With guidance disabled, frames are saved directly;
 * otherwise they wait in a pending map until the library's frame states say to save or drop them.
 * close cancels the loop, which then releases the library in its finally block.
 */
package app.capture.guidance

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import app.camera.imaging.LogLevel
import app.camera.imaging.LogSink
import app.camera.imaging.LogUtil
import app.camera.imaging.LongWindowSampler
import app.concurrent.NamedThreadFactory
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToLong
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import to.hover.capture.camera.ar.ARResource
import to.hover.capture.core.sensor.ThermalState
import to.hover.capture.denseguidance.ARFrameData
import to.hover.capture.denseguidance.CaptureCompletionResult
import to.hover.capture.denseguidance.ComputeMode
import to.hover.capture.denseguidance.DenseGuidance
import to.hover.capture.denseguidance.DenseGuidanceFactory
import to.hover.capture.denseguidance.FrameDbState
import to.hover.capture.denseguidance.GuidanceMessage
import to.hover.capture.denseguidance.PointVisualization

/**
 * The default scope pairs a SupervisorJob with a single-thread executor, so all loop work (frame
 * processing, the pending map, the uuid counter) runs in order on one thread.
 */
internal class DenseGuidanceViewModel(
    private val context: Context,
    private val coroutineScope: CoroutineScope = CoroutineScope(
        SupervisorJob() +
                Executors.newSingleThreadExecutor(
                    NamedThreadFactory("DGProcessingLoop")
                ).asCoroutineDispatcher()
    ),
    private val logger: LogSink? = null,
    private val mlWrapper: FeatureExtractor =
        DenseFeatureExtractor(context, logger),
    private val guidanceWrapper: DenseGuidance =
        DenseGuidanceFactory.create(
            mlWrapper,
            ComputeMode.LITE
        ),
    private val frameIdProvider: () -> Long =
        { System.currentTimeMillis() },
    private val uptimeProvider: () -> Long =
        { SystemClock.uptimeMillis() }
) : ARResource {
    // guidanceDisabled is fixed at submit time, so a setMode call made while the frame is queued
    // does not change how that frame is handled.
    private data class FrameInput(
        val frameId: Long,
        val bitmap: Bitmap,
        val captureRotation: Int,
        val metadata: Map<String, Any>,
        val isUserCapture: Boolean,
        val guidanceDisabled: Boolean
    )

    // Unlimited capacity means send in the loop never suspends waiting for a slow consumer of
    // frameFlow.
    private val frameChannel =
        Channel<SavePackage>(Channel.UNLIMITED)

    val frameFlow: ReceiveChannel<SavePackage> =
        frameChannel

    data class SavePackage(
        val uuid: String,
        val bitmap: Bitmap,
        val captureRotation: Int,
        val metadata: Map<String, Any>,
        val isUserCapture: Boolean,
        val captureCompletion: CaptureCompletion?
    )

    // Latest submitted frame, consumed by the processing loop
    private val pendingFrame =
        MutableStateFlow<FrameInput?>(null)

    // True while the loop is idle; submitFrame flips it to false atomically, and onNewFrame sets
    // it back to true once the frame has been handled.
    private val acceptingFrames = AtomicBoolean(true)
    // Frames already given to the library but not yet committed or dropped, keyed by frame id;
    // entries stay until a later GuidanceMessage reports their state.
    private val pendingFrames =
        mutableMapOf<Long, FrameInput>()

    // Maps frame ids to their save uuids so completion results, which refer to frame ids, can be
    // turned into image info keyed by uuid.
    private val frameUuids = mutableMapOf<Long, String>()
    private var mode = GuidanceMode.LITE
    private val guidanceSupported get() = mlWrapper.isLoaded
    private var userCaptureSeen = false
    // Set only after a successful processFrame; computeGuidanceInterval uses the duration as the
    // base wait and the end time as the start of that wait.
    private var lastDurationMs = 0L; private var lastEndUptime = 0L
    private var frameCounter = 0
    // Gets every successful processFrame duration in a window of 15 samples and logs what the
    // sampler reports through the callback.
    private val processingStats = LongWindowSampler(15) { rounds, duration ->
        log(LogLevel.DEBUG, "DG lib updateRawFrame() duration average of $rounds rounds, $duration")
    }
    val isEnabled: Boolean
        get() = mode != GuidanceMode.DISABLED
    // Records every decideGuidance outcome and logs the share of processing decisions once per 150
    // calls.
    private val reasonTracker = ProcessingTimeTracker(150, logger)
    private var lastResult: PointVisualization? = null
    init {
        // The model is loaded before collection starts, so a frame submitted during loading stays
        // in the StateFlow and is handled after the load finishes.
        coroutineScope.launch {
            try {
                mlWrapper.load()

                pendingFrame.collect { input ->
                    if (input != null) {
                        onNewFrame(input)
                    }
                }
            } finally {
                // NonCancellable lets the release finish even though close cancelled this scope.
                withContext(NonCancellable) {
                    releaseGuidance()
                }
            }
        }
    }

    private fun applyTransform(frameId: Long, width: Int, height: Int, transform: DoubleArray, intrinsics: DoubleArray) {
        require(transform.size == 16) { "Transform Matrix was not of length 16" }
        // The 4x4 transform is read row-major: elements 0–2, 4–6 and 8–10 form the 3x3 rotation,
        // and elements 3, 7 and 11 form the translation column.
        val poseRotation = doubleArrayOf(
            transform[0],  transform[1],  transform[2],
            transform[4],  transform[5],  transform[6],
            transform[8],  transform[9],  transform[10]
        )
        val poseDoubleTranslation = doubleArrayOf(
            transform[3],
            transform[7],
            transform[11]
        )
        fun checkedIntrinsics(intrinsics: DoubleArray): DoubleArray {
            require(intrinsics.size == 9) { "Intrinsics Matrix was not of length 9" }
            return intrinsics
        }

        val arFrame = ARFrameData(
            width = width,
            height = height,
            rotationMatrix = poseRotation,
            translation = poseDoubleTranslation,
            intrinsics = checkedIntrinsics(intrinsics)
        )

        // Pose data is keyed by frameId so the library can match it with the bitmap later given to
        // processFrame under the same id.
        guidanceWrapper.updateFrameData(frameId, arFrame)
    }

    private fun updateGuidance(
        frameId: Long,
        bitmap: Bitmap,
        isUserCapture: Boolean
    ): GuidanceMessage? {
        return try {
            // Timing is recorded only when processFrame returns; after an exception the previous
            // duration and end time stay in place.
            val startTime = uptimeProvider()

            val guidanceMessage = guidanceWrapper.processFrame(frameId, bitmap, isUserCapture)

            lastEndUptime = uptimeProvider()
            lastDurationMs = lastEndUptime - startTime
            processingStats.addSample(lastDurationMs)

            guidanceMessage
        } catch (e: Exception) {
            log(LogLevel.ERROR,"Error during DenseGuidanceWrapper.updateFrame()", e)
            null
        }
    }

    private fun releaseGuidance() {
        guidanceWrapper.close()
    }

    private fun nextFrameUuid(isUserCapture: Boolean): String {
        // With frameCounter at 6, a user frame gets "Frame.00007.User." followed by a random UUID.
        return String.format("%05d", ++frameCounter).let { paddedCounter ->
            listOf("Frame", paddedCounter, if (isUserCapture) "User" else "Auto", UUID.randomUUID().toString())
        }.joinToString(".")
    }

    fun fillDebugBuffer(bitmap: Bitmap, rotation: Int) {
        guidanceWrapper.fillDebugBuffer(bitmap, rotation)
    }

    fun setMode(mode: GuidanceMode) {
        this.mode = mode
        guidanceWrapper.setMode(mode.toComputeMode())
    }

    fun decideGuidance(frameId: Long,
                       isUserCapture: Boolean,
                       thermalState: ThermalState
    ): Boolean {
        // Precedence is set in GuidanceDecision.decide; a frame is wanted by guidance only in FULL
        // mode, with the model loaded, after at least one user capture, and when the library asks
        // for the raw frame.
        val decision = GuidanceDecision.decide(
            processing = !acceptingFrames.get(),
            userCapture = isUserCapture,
            intervalElapsed = computeGuidanceInterval(thermalState),
            wantsGuidance = guidanceSupported &&
                    mode == GuidanceMode.FULL &&
                    userCaptureSeen &&
                    guidanceWrapper.needsRawFrameUpdate(frameId, isUserCapture),
            thermalState = thermalState
        )
        reasonTracker.recordReason(decision)
        // Updated after the decision, so the first user capture is decided with userCaptureSeen
        // still false; it is accepted anyway through the userCapture branch.
        if (!userCaptureSeen && isUserCapture) userCaptureSeen = true
        return decision.isProcessing
    }

    fun startFrame(width: Int,
                   height: Int,
                   transform: DoubleArray,
                   intrinsics: DoubleArray
    ): Long {
        // -1 marks a frame started after close, and submitFrame ignores such ids.
        if (!coroutineScope.isActive) return -1L
        val frameId = frameIdProvider.invoke()
        // In DISABLED mode the library gets no pose and lastResult keeps its previous value.
        if (mode == GuidanceMode.DISABLED) {
            return frameId
        }
        applyTransform(frameId, width, height, transform, intrinsics)
        lastResult = guidanceWrapper.getPointVisualization()
        return frameId
    }

    fun submitFrame(frameId: Long,
                    bitmap: Bitmap,
                    captureRotation: Int,
                    isUserCapture: Boolean,
                    metadata: Map<String, Any>) {
        if (frameId <= -1L || !coroutineScope.isActive) { return }
        // Only the caller that wins this swap queues a frame; while the loop is busy, later
        // submissions are dropped.
        if (acceptingFrames.compareAndSet(true, false)) {
            // An id of 0 is replaced by a fresh id from frameIdProvider.
            val frameIdUsed = if (frameId == 0L) frameIdProvider.invoke() else frameId
            val frameInput = FrameInput(
                frameIdUsed,
                bitmap,
                captureRotation,
                metadata,
                isUserCapture,
                guidanceDisabled = mode == GuidanceMode.DISABLED
            )
            pendingFrame.value = frameInput
        }
    }

    // Waits longer between frames the hotter the device gets
    private fun computeGuidanceInterval(state: ThermalState): Boolean {
        // With lastDurationMs of 80, NONE needs 80 ms since the last processing ended, LIGHT needs
        // 120 ms, and other states need 160 ms.
        val interval = when (state) {
            ThermalState.UNAVAILABLE, ThermalState.NONE -> 1.0 * lastDurationMs
            ThermalState.LIGHT -> 1.5 * lastDurationMs
            else -> 2 * lastDurationMs.toDouble()
        }.roundToLong()
        // Before the first processed frame both values are 0, so the interval is 0 and this
        // returns true.
        return uptimeProvider.invoke() - lastEndUptime >= interval
    }

    private suspend fun onNewFrame(input: FrameInput) {
        if (!coroutineScope.isActive) return
        when {
            input.guidanceDisabled -> saveWithoutGuidance(input)
            else -> onNewFrameWithGuidance(input)
        }
        // Runs however the frame was handled, including the early returns inside
        // onNewFrameWithGuidance, so submissions always reopen after a frame is taken.
        acceptingFrames.set(true)
    }

    private suspend fun saveWithoutGuidance(frame: FrameInput) {
        val uuid = nextFrameUuid(frame.isUserCapture)
        val pkg = buildSavePackage(frame, uuid)
        frameChannel.send(pkg)
    }

    private suspend fun onNewFrameWithGuidance(input: FrameInput) {
        val frameId = input.frameId
        val bitmap = input.bitmap
        val isUserCapture = input.isUserCapture
        // Skips the frame if the gate was already reopened, since this frame's claim on the loop
        // has then lapsed.
        if (acceptingFrames.get()) return
        pendingFrames[frameId] = input

        val gm = updateGuidance( frameId, bitmap, isUserCapture )
        if (gm == null) {
            if (isUserCapture) {
                // A user capture is saved without completion info when processing fails; the
                // non-null assertion holds because the entry was inserted just above.
                val frame = pendingFrames.remove(frameId)!!
                saveFrame(frame, null)
                log(LogLevel.ERROR, "DG lib threw an error during a user frame, so we're saving anyways")
            }
            return
        }

        val frameDbStates = gm.frameDbStates
        // Keys are copied first because entries are removed from the map during the loop.
        val processedIds = pendingFrames.keys.toList()
        processedIds.forEach { id ->
            val state = frameDbStates[id]
            // A frame the library no longer reports is dropped without saving; frames in any state
            // other than committed stay pending for a later message.
            if (state == null) {
                pendingFrames.remove(id)
            } else if (state == FrameDbState.COMMITTED_TO_FINAL_LIST) {
                pendingFrames.remove(id)?.let { frame ->
                    saveFrame(frame, gm)
                } ?: log(LogLevel.ERROR, "DG lib asked to save a frame we don't have")
            }
        }
    }

    private suspend fun saveFrame(
        frame: FrameInput,
        gm: GuidanceMessage?
    ) {
        val uuid = nextFrameUuid(frame.isUserCapture)
        // The uuid is stored before the completion is built, so the completion can refer to the
        // frame being saved.
        frameUuids[frame.frameId] = uuid

        val completion = gm?.completionResult?.toCaptureCompletion(frameUuids)

        val pkg = buildSavePackage(frame, uuid, completion)
        frameChannel.send(pkg)
    }

    // Maps the library's completion result to CaptureCompletion, replacing each minimap frame id
    // with its saved uuid.
    private fun CaptureCompletionResult.toCaptureCompletion(frameUuids: Map<Long, String>) = CaptureCompletion(
        isComplete = isComplete,
        isSubmittable = isSubmittable,
        imageInfo = minimap.imageInfos.map { info ->
            // If we get an ImageInfo with a frameID we haven't seen, that's a big problem.
            ImageInfo(frameUuids[info.frameId]!!, info.angularPos)
        } )

    private fun buildSavePackage(
        frame: FrameInput,
        uuid: String,
        completion: CaptureCompletion? = null
    ) = SavePackage(uuid, frame.bitmap, frame.captureRotation, frame.metadata, frame.isUserCapture, completion)

    private fun log(
        level: LogLevel,
        message: String,
        throwable: Throwable? = null
    ) {
        // Without a LogSink, messages are discarded.
        logger?.let { LogUtil.log(it, level, "DenseGuidanceViewModel", message, throwable) }
    }

    // Returns the visualization fetched by the most recent startFrame that was not in DISABLED
    // mode, or null before any.
    fun getPointVisualization(): PointVisualization? {
        return lastResult
    }
    override fun close() {
        coroutineScope.cancel()
        // Ends the loop's own thread once the release queued by the cancel has run.
        (coroutineScope.coroutineContext[ContinuationInterceptor] as? ExecutorCoroutineDispatcher)?.close()
    }

    // Maps each GuidanceMode one to one onto the library's ComputeMode.
    private fun GuidanceMode.toComputeMode(): ComputeMode = when (this) {
        GuidanceMode.DISABLED -> ComputeMode.DISABLED
        GuidanceMode.LITE -> ComputeMode.LITE
        GuidanceMode.FULL -> ComputeMode.FULL
    }

    // isProcessing is the value decideGuidance returns; declaration order matters because
    // ProcessingTimeTracker counts the first three ordinals.
    enum class GuidanceDecision(val isProcessing: Boolean) {
        YES__USER_FRAME(true),
        YES__DG_WANTS(true),
        NO__PROCESSING(false),
        NO__BREAK_PERIOD(false),
        NO__DG_REJECT(false),
        NO__SEVERE_THERMAL_STATE(false);
        companion object {
            /**
             * Checks run in order: a frame still in flight refuses everything, a user capture is
             * accepted even in a severe thermal state or during the break, and only then do
             * thermal state, interval and the library's wish apply.
             */
            fun decide(
                processing: Boolean,
                userCapture: Boolean,
                intervalElapsed: Boolean,
                wantsGuidance: Boolean,
                thermalState: ThermalState
            ) = when {
                processing -> NO__PROCESSING
                userCapture -> YES__USER_FRAME
                thermalState.isSevere() -> NO__SEVERE_THERMAL_STATE
                !intervalElapsed -> NO__BREAK_PERIOD
                wantsGuidance -> YES__DG_WANTS
                else -> NO__DG_REJECT
            }
        }
    }

    private class ProcessingTimeTracker(
        private val windowSize: Int,
        private val logger: LogSink? = null
    ) {
        private var index: Int = 0
        /**
         * Fixed ring of the last windowSize decisions; index wraps to 0 after each full window.
         */
        private val reasons = arrayOfNulls<GuidanceDecision>(windowSize)

        fun recordReason(reason: GuidanceDecision) {
            reasons[index++] = reason

            // Every slot has been filled once the index passes the last slot, which is why the
            // non-null assertion below holds.
            if (index > reasons.lastIndex) {
                index = 0
                var processingCount = 0
                for (reason in reasons) {
                    // First three decisions (user frame, DG wants, still processing) count as processing
                    if (reason!!.ordinal <= 2) {
                        processingCount++
                    }
                }
                // With 45 processing decisions out of 150, the logged fraction is 0.3.
                val fraction = processingCount / windowSize.toFloat()
                val message = "DG percent of time in a processing state over last $windowSize frames, $fraction"
                logger?.let { LogUtil.log(it, LogLevel.DEBUG, "DG_Processing_Time", message)}
            }
        }
    }
}
