package com.google.android.gms.location;

/**
 * Stand-in for com.google.android.gms.location.Priority of Google Play services.
 */
public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
}
