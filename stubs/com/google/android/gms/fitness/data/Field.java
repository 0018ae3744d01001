package com.google.android.gms.fitness.data;

/**
 * Stand-in for com.google.android.gms.fitness.data.Field of Google Play services: a named value of
 * a data type.
 */
public final class Field {

    public static final Field FIELD_ACTIVITY = new Field("activity");
    public static final Field FIELD_SPEED = new Field("speed");
    public static final Field FIELD_DISTANCE = new Field("distance");
    public static final Field FIELD_RPM = new Field("rpm");
    public static final Field FIELD_BPM = new Field("bpm");
    public static final Field FIELD_LATITUDE = new Field("latitude");
    public static final Field FIELD_LONGITUDE = new Field("longitude");
    public static final Field FIELD_ALTITUDE = new Field("altitude");
    public static final Field FIELD_ACCURACY = new Field("accuracy");
    public static final Field FIELD_CALORIES = new Field("calories");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    /**
     * Only the name, without the library's value format, which its toString also shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
