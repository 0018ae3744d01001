package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Google Play services Wearable stand-in (no class of the library): hands a data event
 * or message to the app's WearableListenerServices whose manifest intent filter takes the action
 * and the wear:// uri. Each service is created once, as Android creates a service, and then kept.
 */
class ListenerServices {

    static final String DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    static final String MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";

    interface Call {
        void on(WearableListenerService service);
    }

    private static final Map<String, WearableListenerService> running = new HashMap<String, WearableListenerService>();

    static void deliver(Context context, String action, Uri uri, Call call) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(action, uri).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo ri : found) {
            service(app, ri.serviceInfo.name).post(call);
        }
    }

    private static synchronized WearableListenerService service(Context app, String className) {
        WearableListenerService s = running.get(className);
        // Another application object is a fresh start of the app (as in each Robolectric test).
        if (s == null || s.getBaseContext() != app) {
            try {
                s = (WearableListenerService) app.getClassLoader().loadClass(className).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create service " + className, e);
            }
            s.start(app);
            running.put(className, s);
        }
        return s;
    }
}
