package com.google.android.gms.location;

/**
 * Stand-in for com.google.android.gms.location.LocationRequest of Google Play services: how often
 * and how precisely locations are wanted.
 */
public final class LocationRequest {

    public static final class Builder {
        private long minUpdateIntervalMillis;

        /**
         * Every priority is served by the GPS provider. Without setMinUpdateIntervalMillis the
         * interval is also the shortest gap between two fixes.
         */
        public Builder(int priority, long intervalMillis) {
            this.minUpdateIntervalMillis = intervalMillis;
        }

        /**
         * Fixes come from the GPS provider alone, which only reports accurate fixes, so there is
         * never a coarse fix to hold back.
         */
        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            return this;
        }

        /**
         * GPS provider fixes are fine, so every granularity is met.
         */
        public Builder setGranularity(int granularity) {
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(minUpdateIntervalMillis);
        }
    }

    final long minUpdateIntervalMillis;

    private LocationRequest(long minUpdateIntervalMillis) {
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
    }
}
