package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * Stand-in for com.google.android.gms.wearable.WearableListenerService of Google Play services: a
 * service of the app that gets data events and messages on its own thread, also when no activity
 * is running. The in-process data layer creates it (onCreate) and calls it directly, so it is
 * not bound.
 */
public abstract class WearableListenerService extends Service {

    private Handler handler;

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void start(Context base) {
        attachBaseContext(base);
        HandlerThread thread = new HandlerThread("WearableListenerService");
        thread.start();
        handler = new Handler(thread.getLooper());
        onCreate();
    }

    void post(final ListenerServices.Call call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                call.on(WearableListenerService.this);
            }
        });
    }
}
