package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for com.google.android.gms.location.LocationServices of Google Play services.
 */
public final class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
