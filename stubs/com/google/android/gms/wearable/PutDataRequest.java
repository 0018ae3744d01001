package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for com.google.android.gms.wearable.PutDataRequest of Google Play services: a data item
 * (path and bytes) to be put through DataApi.putDataItem.
 */
public class PutDataRequest {

    final Uri uri;
    final byte[] data;

    PutDataRequest(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    /**
     * The in-process data layer delivers every put at once, so all requests are urgent.
     */
    public PutDataRequest setUrgent() {
        return this;
    }
}
