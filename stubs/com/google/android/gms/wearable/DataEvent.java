package com.google.android.gms.wearable;

/**
 * Stand-in for com.google.android.gms.wearable.DataEvent of Google Play services: one data item
 * that changed or was deleted.
 */
public class DataEvent {

    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int type;
    private final DataItem item;

    DataEvent(int type, DataItem item) {
        this.type = type;
        this.item = item;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return item;
    }
}
