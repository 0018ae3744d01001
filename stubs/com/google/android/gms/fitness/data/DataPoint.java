package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for com.google.android.gms.fitness.data.DataPoint of Google Play services: the values of
 * a data type at a time or over a time interval.
 */
public final class DataPoint {

    private final DataType dataType;
    private final Value[] values;
    private long startMillis, endMillis;

    DataPoint(DataType dataType) {
        this.dataType = dataType;
        values = new Value[dataType.fields.size()];
        for (int i = 0; i < values.length; i++) values[i] = new Value();
    }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startMillis = unit.toMillis(start);
        endMillis = unit.toMillis(end);
        return this;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit unit) {
        startMillis = endMillis = unit.toMillis(timestamp);
        return this;
    }

    /**
     * Throws IllegalArgumentException for a field that is not one of the data type's.
     */
    public Value getValue(Field field) {
        int i = dataType.fields.indexOf(field);
        if (i < 0) throw new IllegalArgumentException(field + " not a field of " + dataType);
        return values[i];
    }

    /**
     * Start ms, end ms and field=value of each set field, tab-separated.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(startMillis).append('\t').append(endMillis);
        for (int i = 0; i < values.length; i++) {
            if (values[i].isSet()) sb.append('\t').append(dataType.fields.get(i)).append('=').append(values[i]);
        }
        return sb.toString();
    }
}
