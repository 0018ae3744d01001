package com.google.android.gms.location;

/**
 * Stand-in for com.google.android.gms.location.Granularity of Google Play services.
 */
public final class Granularity {
    public static final int GRANULARITY_FINE = 2;
}
