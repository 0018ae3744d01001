package com.google.android.gms.fitness.data;

/**
 * Stand-in for com.google.android.gms.fitness.data.Value of Google Play services: the value of one
 * field of a data point, unset until a setter is called.
 */
public final class Value {

    private Object value;

    Value() {
    }

    public void setFloat(float value) {
        this.value = value;
    }

    public void setActivity(String activity) {
        this.value = activity;
    }

    boolean isSet() {
        return value != null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
