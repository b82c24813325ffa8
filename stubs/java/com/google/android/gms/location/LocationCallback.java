/** Stand-in for Play services' LocationCallback (needs the Play services app): receives location updates. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    /**
     * Play services' also has onLocationAvailability.
     */
    public void onLocationResult(LocationResult locationResult) {}
}
