package com.google.android.gms.wearable;

/**
 * Stand-in for com.google.android.gms.wearable.PutDataMapRequest of Google Play services: a DataMap
 * for a path, turned into a PutDataRequest (a copy of the map as it is then).
 */
public class PutDataMapRequest {

    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(Wearable.uriOf(Wearable.LOCAL_NODE_ID, path), dataMap.toByteArray());
    }
}
