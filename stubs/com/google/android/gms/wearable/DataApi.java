package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.android.gms.wearable.DataApi of Google Play services. Keeps the data
 * items of the (one-node) Wearable network. A put whose bytes differ from the stored item is a
 * change: it goes to every added DataListener (on the main thread) and to the app's
 * WearableListenerServices that take its path.
 */
public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    /**
     * Has no getDataItem, unlike the library's result, which returns the stored item.
     */
    public static class DataItemResult implements Result {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    public static class GetFdForAssetResult implements Result {
        private final Status status;
        private final byte[] data;

        GetFdForAssetResult(Status status, byte[] data) {
            this.status = status;
            this.data = data;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public InputStream getInputStream() {
            return data == null ? null : new ByteArrayInputStream(data);
        }
    }

    static final Status TIMEOUT = new Status(15, "timeout");

    private final Map<Uri, DataItem> items = new HashMap<Uri, DataItem>();
    private final List<DataListener> listeners = new ArrayList<DataListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context app;

    DataApi() {
    }

    /**
     * Another application object is a fresh start of the device (as in each Robolectric test), so
     * it starts with no items and no listeners.
     */
    private void startedBy(GoogleApiClient client) {
        // A new application context clears all items and listeners in this stub; the library keeps
        // data items across app restarts, since Play services stores and syncs them.
        Context a = client.getContext().getApplicationContext();
        synchronized (items) {
            if (a == app) return;
            app = a;
            items.clear();
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public PendingResult<Status> addListener(GoogleApiClient client, final DataListener listener) {
        startedBy(client);
        final PendingResult<Status> result = new PendingResult<Status>(TIMEOUT);
        client.enqueue(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (!listeners.contains(listener)) listeners.add(listener);
                }
                result.setResult(Status.SUCCESS);
            }
        });
        return result;
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, final DataListener listener) {
        startedBy(client);
        final PendingResult<Status> result = new PendingResult<Status>(TIMEOUT);
        client.enqueue(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    listeners.remove(listener);
                }
                result.setResult(Status.SUCCESS);
            }
        });
        return result;
    }

    public PendingResult<DataItemResult> putDataItem(final GoogleApiClient client, final PutDataRequest request) {
        startedBy(client);
        final PendingResult<DataItemResult> result = new PendingResult<DataItemResult>(new DataItemResult(TIMEOUT));
        client.enqueue(new Runnable() {
            @Override
            public void run() {
                DataItem item = new DataItem(request.uri, request.data);
                DataItem old;
                synchronized (items) {
                    old = items.put(request.uri, item);
                }
                if (old == null || !Arrays.equals(old.data, item.data)) changed(client, item);
                result.setResult(new DataItemResult(Status.SUCCESS));
            }
        });
        return result;
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, final Asset asset) {
        final PendingResult<GetFdForAssetResult> result =
                new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(TIMEOUT, null));
        client.enqueue(new Runnable() {
            @Override
            public void run() {
                result.setResult(new GetFdForAssetResult(Status.SUCCESS, asset.data));
            }
        });
        return result;
    }

    private void changed(GoogleApiClient client, DataItem item) {
        final DataEventBuffer events =
                new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
        final List<DataListener> to;
        synchronized (listeners) {
            to = new ArrayList<DataListener>(listeners);
        }
        for (final DataListener l : to) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onDataChanged(events);
                }
            });
        }
        ListenerServices.deliver(client.getContext(), ListenerServices.DATA_CHANGED, item.getUri(),
                new ListenerServices.Call() {
                    @Override
                    public void on(WearableListenerService service) {
                        service.onDataChanged(events);
                    }
                });
    }
}
