package com.google.android.gms.wearable;

/**
 * Stand-in for com.google.android.gms.wearable.Asset of Google Play services: a blob carried by a
 * data item and read back through DataApi.getFdForAsset.
 */
public class Asset {

    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }
}
