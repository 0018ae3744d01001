package com.google.android.gms.wearable;

/**
 * Stand-in for com.google.android.gms.wearable.Node of Google Play services: a device of the
 * Wearable network.
 */
public class Node {

    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
