/*
 * Stand-in for ARCore's Frame (ARCore is a device service, not served here): one update of the
 * simulated back camera: its pose, a YUV_420_888 image of simulation.Scene turned with the
 * camera's yaw, the image metadata, the mapping of view to camera texture coordinates, and the
 * custom track data recorded on it or played back with it.
 */
package com.google.ar.core;

import android.media.Image;
import android.util.Size;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class Frame {
    private final Session session;
    final Pose pose;
    private final CameraConfig config;
    private final long timestamp;
    private final List<TrackData> playedTracks;
    private final boolean geometryChanged;
    private final int rotation;
    private final int viewWidth;
    private final int viewHeight;

    Frame(Session session, Pose pose, CameraConfig config, long timestamp, List<TrackData> playedTracks,
            boolean geometryChanged, int rotation, int viewWidth, int viewHeight) {
        this.session = session;
        this.pose = pose;
        this.config = config;
        this.timestamp = timestamp;
        this.playedTracks = playedTracks;
        this.geometryChanged = geometryChanged;
        this.rotation = rotation;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public Camera getCamera() {
        return new Camera(pose, new CameraIntrinsics(config.getImageSize()));
    }

    public ImageMetadata getImageMetadata() {
        return new ImageMetadata();
    }

    /** The scene seen by the camera: turning by yaw shifts it sideways by focal length * yaw pixels. */
    public Image acquireCameraImage() {
        Size size = config.getImageSize();
        int shift = Math.round(CameraIntrinsics.focalPixels(size.getWidth()) * pose.yawRadians());
        // Never throws here; ARCore's acquireCameraImage throws NotYetAvailableException before
        // the first image and ResourceExhaustedException when too many images are held open.
        return new CameraImage(session.scene(size), shift, timestamp);
    }

    public boolean hasDisplayGeometryChanged() {
        return geometryChanged;
    }

    /**
     * Maps view points (x, y pairs in OpenGL normalized device coordinates) to the camera texture
     * (0..1, origin at the image's top left), the image turned upright for the display rotation
     * (the back sensor is mounted at 90 degrees) and center-cropped to fill the view. Reads the
     * pairs from in's position to its limit and writes them from out's position; positions stay.
     */
    public void transformCoordinates2d(Coordinates2d inputType, FloatBuffer in, Coordinates2d outputType,
            FloatBuffer out) {
        // Only this pair is converted here; ARCore converts between all its Coordinates2d spaces.
        if (inputType != Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES
                || outputType != Coordinates2d.TEXTURE_NORMALIZED) {
            throw new IllegalArgumentException(inputType + " to " + outputType + " is not supported");
        }
        // Quarter turns clockwise that bring the image upright on the display.
        int turn = (5 - rotation) % 4;
        Size texture = config.getTextureSize();
        float imageW = turn % 2 == 0 ? texture.getWidth() : texture.getHeight();
        float imageH = turn % 2 == 0 ? texture.getHeight() : texture.getWidth();
        float visibleU = 1f, visibleV = 1f;
        if (viewWidth > 0 && viewHeight > 0) {
            float scale = Math.max(viewWidth / imageW, viewHeight / imageH);
            visibleU = viewWidth / (imageW * scale);
            visibleV = viewHeight / (imageH * scale);
        }
        int ip = in.position(), op = out.position();
        for (int i = 0; i + 1 < in.remaining(); i += 2) {
            float u = 0.5f + in.get(ip + i) * 0.5f * visibleU;
            float v = 0.5f - in.get(ip + i + 1) * 0.5f * visibleV;
            float s = turn == 0 ? u : turn == 1 ? v : turn == 2 ? 1 - u : 1 - v;
            float t = turn == 0 ? v : turn == 1 ? 1 - u : turn == 2 ? 1 - v : u;
            out.put(op + i, s);
            out.put(op + i + 1, t);
        }
    }

    /**
     * Adds the bytes from 0 to the buffer's limit to this frame in the recording; throws
     * IllegalStateException when the session is not recording this frame or the track is not in
     * the recording config.
     */
    public void recordTrackData(UUID trackId, ByteBuffer data) {
        session.recordTrackData(this, trackId, data);
    }

    /** In playback, the data recorded on this frame for the track; otherwise empty. */
    public Collection<TrackData> getUpdatedTrackData(UUID trackId) {
        List<TrackData> result = new ArrayList<>();
        for (TrackData data : playedTracks) {
            if (data.trackId.equals(trackId)) result.add(data);
        }
        return result;
    }
}
