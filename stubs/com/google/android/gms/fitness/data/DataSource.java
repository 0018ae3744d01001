package com.google.android.gms.fitness.data;

/**
 * Stand-in for com.google.android.gms.fitness.data.DataSource of Google Play services: where a data
 * set comes from (app, stream name) and its data type.
 */
public final class DataSource {

    public static final int TYPE_RAW = 0;

    public static final class Builder {
        private String appPackageName;
        private DataType dataType;
        private String streamName = "";
        private int type;

        public Builder setAppPackageName(String packageName) {
            this.appPackageName = packageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public DataSource build() {
            if (dataType == null) throw new IllegalStateException("Must set data type");
            return new DataSource(this);
        }
    }

    private final String appPackageName;
    final DataType dataType;
    private final String streamName;
    private final int type;

    private DataSource(Builder b) {
        appPackageName = b.appPackageName;
        dataType = b.dataType;
        streamName = b.streamName;
        type = b.type;
    }

    /**
     * Stream name, data type, type and app, tab-separated.
     */
    @Override
    public String toString() {
        // Unlike the library's toString, this gives tab-separated fields, which SessionsApi writes
        // on each dataset line.
        return streamName + "\t" + dataType + "\t" + (type == TYPE_RAW ? "raw" : "derived") + "\t" + appPackageName;
    }
}
