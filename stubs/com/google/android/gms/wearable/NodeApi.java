package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for com.google.android.gms.wearable.NodeApi of Google Play services. The one connected
 * node is this device.
 */
public class NodeApi {

    public static class GetConnectedNodesResult implements Result {
        private final Status status;
        private final List<Node> nodes;

        GetConnectedNodesResult(Status status, List<Node> nodes) {
            this.status = status;
            this.nodes = nodes;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    NodeApi() {
    }

    /**
     * Always one node, the local one, while the library's list holds the connected remote nodes
     * and gives this device through getLocalNode.
     */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final PendingResult<GetConnectedNodesResult> result = new PendingResult<GetConnectedNodesResult>(
                new GetConnectedNodesResult(DataApi.TIMEOUT, Collections.<Node>emptyList()));
        client.enqueue(new Runnable() {
            @Override
            public void run() {
                result.setResult(new GetConnectedNodesResult(Status.SUCCESS,
                        Collections.singletonList(new Node(Wearable.LOCAL_NODE_ID))));
            }
        });
        return result;
    }
}
