package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for com.google.android.gms.wearable.Wearable of Google Play services. The phone side and
 * the watch side of this app run in one process here, so the Wearable network is this device
 * alone: its one connected node is the local node, and data items and messages are delivered
 * in-process.
 */
public class Wearable {

    static final String LOCAL_NODE_ID = "local";

    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final ChannelApi ChannelApi = new ChannelApi();

    static Uri uriOf(String nodeId, String path) {
        return new Uri.Builder().scheme("wear").authority(nodeId).path(path).build();
    }
}
