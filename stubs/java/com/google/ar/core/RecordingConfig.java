/*
 * Stand-in for ARCore's RecordingConfig (ARCore is a device service, not served here): where the
 * simulated session writes its dataset, the custom tracks it carries, and whether pausing the
 * session ends the recording.
 */
package com.google.ar.core;

import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RecordingConfig {
    final List<Track> tracks = new ArrayList<>();
    Uri datasetUri;
    boolean autoStopOnPause = true;

    /**
     * The session argument is ignored in this stub, while ARCore ties the config to that session.
     */
    public RecordingConfig(Session session) {}

    public RecordingConfig addTrack(Track track) {
        tracks.add(track);
        return this;
    }

    public RecordingConfig setMp4DatasetUri(Uri datasetUri) {
        this.datasetUri = datasetUri;
        return this;
    }

    public RecordingConfig setAutoStopOnPause(boolean autoStopOnPause) {
        this.autoStopOnPause = autoStopOnPause;
        return this;
    }

    boolean hasTrack(UUID id) {
        for (Track track : tracks) {
            if (id.equals(track.id)) return true;
        }
        return false;
    }
}
