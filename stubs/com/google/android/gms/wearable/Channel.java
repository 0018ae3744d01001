package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for com.google.android.gms.wearable.Channel of Google Play services. Nothing in this app
 * listens for channels, so the far end closes each one and a file sent on it is not taken.
 */
public class Channel {

    private final String path;

    Channel(String path) {
        this.path = path;
    }

    public PendingResult<Status> sendFile(GoogleApiClient client, final Uri uri) {
        final PendingResult<Status> result = new PendingResult<Status>(DataApi.TIMEOUT);
        client.enqueue(new Runnable() {
            @Override
            public void run() {
                result.setResult(new Status(8, "channel " + path + " closed, nothing receives " + uri));
            }
        });
        return result;
    }
}
