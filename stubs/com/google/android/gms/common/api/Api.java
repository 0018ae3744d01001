package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.Api of Google Play services: names an API that a
 * GoogleApiClient is built with (Wearable.API, Fitness.SESSIONS_API).
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
