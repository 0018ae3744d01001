package com.google.android.gms.wearable;

/**
 * Stand-in for com.google.android.gms.wearable.DataMapItem of Google Play services: reads a data
 * item's bytes back as a DataMap.
 */
public class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(DataMap.fromByteArray(item.data));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
