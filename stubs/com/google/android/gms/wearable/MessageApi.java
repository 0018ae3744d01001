package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for com.google.android.gms.wearable.MessageApi of Google Play services. A message to the
 * local node goes to the app's WearableListenerServices that take its path.
 */
public class MessageApi {

    public static class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    static final Status TARGET_NODE_NOT_CONNECTED = new Status(4000, "target node not connected");

    MessageApi() {
    }

    /**
     * Only this stub's local node id is sent to, reaching this app's own listener services; any
     * other id gets status 4000, while the library sends to any connected node.
     */
    public PendingResult<SendMessageResult> sendMessage(final GoogleApiClient client, final String nodeId,
                                                        final String path, final byte[] data) {
        final PendingResult<SendMessageResult> result =
                new PendingResult<SendMessageResult>(new SendMessageResult(DataApi.TIMEOUT));
        client.enqueue(new Runnable() {
            @Override
            public void run() {
                if (!Wearable.LOCAL_NODE_ID.equals(nodeId)) {
                    result.setResult(new SendMessageResult(TARGET_NODE_NOT_CONNECTED));
                    return;
                }
                final MessageEvent event = new MessageEvent(path, data);
                ListenerServices.deliver(client.getContext(), ListenerServices.MESSAGE_RECEIVED,
                        Wearable.uriOf(nodeId, path), new ListenerServices.Call() {
                            @Override
                            public void on(WearableListenerService service) {
                                service.onMessageReceived(event);
                            }
                        });
                result.setResult(new SendMessageResult(Status.SUCCESS));
            }
        });
        return result;
    }
}
