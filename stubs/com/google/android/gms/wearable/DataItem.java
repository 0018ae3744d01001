package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for com.google.android.gms.wearable.DataItem of Google Play services: a stored data
 * item, its uri wear://&lt;node&gt;/&lt;path&gt; and its bytes.
 */
public class DataItem {

    private final Uri uri;
    final byte[] data;

    DataItem(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }
}
