/*
 * Stand-in for ARCore's Session (ARCore is a device service, not served here): a simulated back
 * camera that tracks while resumed. Each update() gives a frame whose camera has turned 2 degrees
 * of yaw about the vertical axis further; the camera image is simulation.Scene. The session finds
 * one plane, the floor 1.4 m below the camera, keeps anchors, records frames to a dataset file
 * and plays them back from one.
 * Dataset file, per frame: the camera pose (7 floats: translation x y z, quaternion x y z w), the
 * number of track samples, and per sample the track UUID (two longs), the byte count and the bytes.
 */
package com.google.ar.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;
import com.google.ar.core.exceptions.NotTrackingException;
import com.google.ar.core.exceptions.PlaybackFailedException;
import com.google.ar.core.exceptions.RecordingFailedException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final float YAW_STEP_RADIANS = (float) Math.toRadians(2);
    private static final List<CameraConfig> CAMERA_CONFIGS = Arrays.asList(
            new CameraConfig(new Size(640, 480), new Size(1920, 1080)),
            new CameraConfig(new Size(1920, 1080), new Size(1920, 1080)));

    private Config config = new Config();
    private CameraConfig cameraConfig = CAMERA_CONFIGS.get(0);
    /** The GL texture the camera would stream into; stored only, nothing renders here. */
    private int cameraTextureName;
    private int displayRotation;
    private int displayWidth;
    private int displayHeight;
    private boolean displayGeometryChanged = true;
    private boolean resumed;
    private long frameCount;
    private Pose cameraPose = Pose.yaw(0);
    private Bitmap scene;
    private final List<Anchor> anchors = new ArrayList<>();
    private final List<Plane> planes = new ArrayList<>();

    private RecordingConfig recordingConfig;
    private DataOutputStream recordingOut;
    private RecordingStatus recordingStatus = RecordingStatus.NONE;
    private Frame recordingFrame;
    private final List<TrackData> recordingTracks = new ArrayList<>();
    private DataInputStream playbackIn;

    /**
     * Ignores the context and never throws, unlike ARCore's constructor, which declares
     * Unavailable exceptions for a missing, outdated or incompatible ARCore.
     */
    public Session(Context context) {}

    public Config getConfig() {
        return new Config(config);
    }

    public void configure(Config config) {
        this.config = new Config(config);
    }

    public List<CameraConfig> getSupportedCameraConfigs(CameraConfigFilter filter) {
        List<CameraConfig> result = new ArrayList<>();
        for (CameraConfig c : CAMERA_CONFIGS) {
            if (filter.matches(c)) result.add(c);
        }
        return result;
    }

    public synchronized CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    public synchronized void setCameraConfig(CameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
    }

    public synchronized void setCameraTextureName(int textureName) {
        cameraTextureName = textureName;
    }

    public synchronized void setDisplayGeometry(int rotation, int width, int height) {
        if (rotation != displayRotation || width != displayWidth || height != displayHeight) {
            displayRotation = rotation;
            displayWidth = width;
            displayHeight = height;
            displayGeometryChanged = true;
        }
    }

    public synchronized void resume() {
        resumed = true;
    }

    public synchronized void pause() {
        resumed = false;
        if (recordingConfig != null && recordingConfig.autoStopOnPause) stopRecording();
    }

    public synchronized void close() {
        pause();
        stopRecording();
        if (playbackIn != null) {
            try {
                playbackIn.close();
            } catch (IOException ignored) {
                // Nothing more is read from it.
            }
            playbackIn = null;
        }
    }

    /** The next camera frame: played back from the dataset when one is set, else simulated. */
    public synchronized Frame update() {
        // This stub throws a plain IllegalStateException, where ARCore throws
        // SessionPausedException for an update on a paused session.
        if (!resumed) throw new IllegalStateException("Session is paused");
        writeRecordedFrame();
        List<TrackData> played = new ArrayList<>();
        if (playbackIn != null) {
            readPlayedFrame(played);
        } else {
            cameraPose = Pose.yaw(YAW_STEP_RADIANS * frameCount);
        }
        frameCount++;
        // The floor appears on the first update and never changes, unlike ARCore, which detects
        // and refines planes over many frames.
        if (planes.isEmpty()) {
            Pose floor = new Pose(new float[] {0f, -1.4f, 0f}, new float[] {0f, 0f, 0f, 1f});
            planes.add(new Plane(Plane.Type.HORIZONTAL_UPWARD_FACING, floor, 4f, 4f));
        }
        // The timestamp is the system clock at update time, not the camera image's capture time
        // that ARCore reports.
        Frame frame = new Frame(this, cameraPose, cameraConfig, System.nanoTime(), played,
                displayGeometryChanged, displayRotation, displayWidth, displayHeight);
        displayGeometryChanged = false;
        if (recordingOut != null) recordingFrame = frame;
        return frame;
    }

    synchronized Bitmap scene(Size size) {
        if (scene == null || scene.getWidth() != size.getWidth() || scene.getHeight() != size.getHeight()) {
            scene = simulation.Scene.render(size.getWidth(), size.getHeight());
        }
        return scene;
    }

    public synchronized Anchor createAnchor(Pose pose) {
        // A paused session also gives NotTrackingException here, where ARCore throws
        // SessionPausedException.
        if (!resumed || frameCount == 0) throw new NotTrackingException("The camera is not tracking");
        Anchor anchor = new Anchor(this, pose);
        anchors.add(anchor);
        return anchor;
    }

    synchronized void detach(Anchor anchor) {
        anchors.remove(anchor);
    }

    public synchronized Collection<Anchor> getAllAnchors() {
        return new ArrayList<>(anchors);
    }

    /**
     * Lists only the simulated floor plane, while ARCore also returns points and other kinds of
     * trackable.
     */
    public synchronized <T extends Trackable> Collection<T> getAllTrackables(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Plane plane : planes) {
            if (type.isInstance(plane)) result.add(type.cast(plane));
        }
        return result;
    }

    /**
     * Writes the binary layout described at the top of this file, not an MP4 as ARCore writes.
     */
    public synchronized void startRecording(RecordingConfig config) throws RecordingFailedException {
        if (recordingOut != null) throw new IllegalStateException("Already recording");
        try {
            recordingOut = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(config.datasetUri.getPath())));
        } catch (IOException e) {
            throw new RecordingFailedException("Cannot record to " + config.datasetUri + ": " + e.getMessage());
        }
        recordingConfig = config;
        recordingStatus = RecordingStatus.OK;
    }

    public synchronized RecordingStatus getRecordingStatus() {
        return recordingStatus;
    }

    /** Plays the dataset from its first frame on; the file path or file: URI of a recording. */
    public synchronized void setPlaybackDatasetUri(Uri datasetUri) throws PlaybackFailedException {
        try {
            playbackIn = new DataInputStream(new BufferedInputStream(new FileInputStream(datasetUri.getPath())));
        } catch (IOException e) {
            throw new PlaybackFailedException("Cannot play back " + datasetUri + ": " + e.getMessage());
        }
    }

    synchronized void recordTrackData(Frame frame, UUID trackId, ByteBuffer data) {
        if (recordingOut == null || frame != recordingFrame) {
            throw new IllegalStateException("The session is not recording this frame");
        }
        if (!recordingConfig.hasTrack(trackId)) {
            throw new IllegalStateException("Track " + trackId + " is not in the recording config");
        }
        byte[] bytes = new byte[data.limit()];
        ByteBuffer copy = data.duplicate();
        copy.position(0);
        copy.get(bytes);
        recordingTracks.add(new TrackData(trackId, bytes));
    }

    /** Reads one frame; at the end of the dataset the camera stays where it was, with no data. */
    private void readPlayedFrame(List<TrackData> played) {
        try {
            float[] v = new float[7];
            for (int i = 0; i < v.length; i++) v[i] = playbackIn.readFloat();
            cameraPose = new Pose(Arrays.copyOfRange(v, 0, 3), Arrays.copyOfRange(v, 3, 7));
            for (int n = playbackIn.readInt(); n > 0; n--) {
                UUID id = new UUID(playbackIn.readLong(), playbackIn.readLong());
                byte[] bytes = new byte[playbackIn.readInt()];
                playbackIn.readFully(bytes);
                played.add(new TrackData(id, bytes));
            }
        } catch (IOException e) {
            played.clear();
        }
    }

    /** Writes the last frame handed out, with the track data recorded on it. */
    private void writeRecordedFrame() {
        if (recordingFrame == null) return;
        try {
            for (float f : recordingFrame.pose.t) recordingOut.writeFloat(f);
            for (float f : recordingFrame.pose.q) recordingOut.writeFloat(f);
            recordingOut.writeInt(recordingTracks.size());
            for (TrackData track : recordingTracks) {
                recordingOut.writeLong(track.trackId.getMostSignificantBits());
                recordingOut.writeLong(track.trackId.getLeastSignificantBits());
                recordingOut.writeInt(track.bytes.length);
                recordingOut.write(track.bytes);
            }
        } catch (IOException e) {
            recordingStatus = RecordingStatus.IO_ERROR;
        }
        recordingFrame = null;
        recordingTracks.clear();
    }

    private void stopRecording() {
        if (recordingOut == null) return;
        writeRecordedFrame();
        try {
            recordingOut.close();
        } catch (IOException e) {
            recordingStatus = RecordingStatus.IO_ERROR;
        }
        recordingOut = null;
        recordingConfig = null;
        if (recordingStatus == RecordingStatus.OK) recordingStatus = RecordingStatus.NONE;
    }
}
