/** Stand-in for Play services' LocationRequest (needs the Play services app): how often updates are wanted. */
package com.google.android.gms.location;

public class LocationRequest {
    /** Minimum time between updates and minimum distance between fixes, handed to LocationManager. */
    final long intervalMillis = 1000L;
    final float minDistanceMeters = 0f;

    private LocationRequest() {}

    /**
     * No setters here, unlike Play services'.
     */
    public static LocationRequest create() {
        return new LocationRequest();
    }
}
