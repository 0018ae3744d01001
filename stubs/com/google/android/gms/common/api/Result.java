package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.Result of Google Play services: what a
 * PendingResult completes with.
 */
public interface Result {
    Status getStatus();
}
