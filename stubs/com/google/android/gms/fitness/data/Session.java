package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for com.google.android.gms.fitness.data.Session of Google Play services: a named time
 * span of one activity.
 */
public final class Session {

    public static final class Builder {
        private String name, description, identifier, activity;
        private long startMillis, endMillis;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            startMillis = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            endMillis = unit.toMillis(time);
            return this;
        }

        /**
         * A session needs a start time, and an end time not before it.
         */
        public Session build() {
            if (startMillis <= 0) throw new IllegalStateException("Start time should be specified.");
            if (endMillis != 0 && endMillis < startMillis) throw new IllegalStateException("End time should be later than start time.");
            return new Session(this);
        }
    }

    private final Builder b;

    private Session(Builder b) {
        this.b = b;
    }

    /**
     * "session", name, identifier, activity, start ms, end ms and description, tab-separated.
     */
    @Override
    public String toString() {
        return "session\t" + b.name + "\t" + b.identifier + "\t" + b.activity + "\t" + b.startMillis + "\t"
                + b.endMillis + "\t" + b.description;
    }
}
