package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for com.google.android.gms.wearable.ChannelApi of Google Play services: opens a channel
 * to a connected node.
 */
public class ChannelApi {

    public static class OpenChannelResult implements Result {
        private final Status status;
        private final Channel channel;

        OpenChannelResult(Status status, Channel channel) {
            this.status = status;
            this.channel = channel;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Channel getChannel() {
            return channel;
        }
    }

    ChannelApi() {
    }

    public PendingResult<OpenChannelResult> openChannel(GoogleApiClient client, final String nodeId, final String path) {
        final PendingResult<OpenChannelResult> result =
                new PendingResult<OpenChannelResult>(new OpenChannelResult(DataApi.TIMEOUT, null));
        client.enqueue(new Runnable() {
            @Override
            public void run() {
                // Only the local node id gets a channel; the library opens one to any connected
                // node, while here every other id is answered as not connected.
                if (Wearable.LOCAL_NODE_ID.equals(nodeId))
                    result.setResult(new OpenChannelResult(Status.SUCCESS, new Channel(path)));
                else
                    result.setResult(new OpenChannelResult(MessageApi.TARGET_NODE_NOT_CONNECTED, null));
            }
        });
        return result;
    }
}
