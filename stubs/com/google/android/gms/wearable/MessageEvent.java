package com.google.android.gms.wearable;

/**
 * Stand-in for com.google.android.gms.wearable.MessageEvent of Google Play services: a message
 * received on a path.
 */
public class MessageEvent {

    private final String path;
    private final byte[] data;

    MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
