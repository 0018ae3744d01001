package com.google.android.gms.location;

/**
 * Stand-in for com.google.android.gms.location.LocationCallback of Google Play services: receives
 * the fixes of FusedLocationProviderClient.requestLocationUpdates.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
