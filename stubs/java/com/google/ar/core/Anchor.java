/*
 * Stand-in for ARCore's Anchor (ARCore is a device service, not served here): a fixed pose in the
 * simulated world, kept by its session until detached.
 */
package com.google.ar.core;

public class Anchor {
    private final Session session;
    private final Pose pose;

    Anchor(Session session, Pose pose) {
        this.session = session;
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }

    public void detach() {
        session.detach(this);
    }
}
