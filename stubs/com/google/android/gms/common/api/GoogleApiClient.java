/*
 * Each connect or blockingConnect settles the state once through connected(), which posts
 * onConnected for each callback and runs the queued calls on the thread that connected.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services. The
 * services it connects to (Wearable, Fitness) run in this process, so connecting always succeeds.
 * connect() completes on the main thread, blockingConnect() at once; the connection callbacks run
 * on the main thread. Calls made through a client that is not connected wait until it connects.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    private boolean connected = false;
    private boolean connecting = false;

    private GoogleApiClient(Builder b) {
        context = b.context;
        // Failure listeners are not kept, so onConnectionFailed never runs in this stub, unlike
        // Play services, which calls them when a connection fails.
        connectionCallbacks = new ArrayList<ConnectionCallbacks>(b.connectionCallbacks);
    }

    public Context getContext() {
        return context;
    }

    public synchronized void connect() {
        if (connected || connecting) return;
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() or blockingConnect() before this ran has settled the state.
                synchronized (GoogleApiClient.this) {
                    if (!connecting) return;
                }
                connected();
            }
        });
    }

    public ConnectionResult blockingConnect() {
        connected();
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        // The timeout is ignored, so this never returns a timed-out result as the real client can.
        return blockingConnect();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    public synchronized void disconnect() {
        connected = false;
        connecting = false;
    }

    /**
     * Runs the call now if connected, otherwise once the client connects.
     */
    public void enqueue(Runnable call) {
        synchronized (this) {
            if (!connected) {
                waiting.add(call);
                return;
            }
        }
        call.run();
    }

    private void connected() {
        List<Runnable> calls;
        synchronized (this) {
            if (connected) return;
            connected = true;
            connecting = false;
            calls = new ArrayList<Runnable>(waiting);
            waiting.clear();
        }
        for (final ConnectionCallbacks c : connectionCallbacks) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    c.onConnected(null);
                }
            });
        }
        for (Runnable call : calls) call.run();
    }
}
