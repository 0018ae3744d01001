package android.support.wearable.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Stand-in for android.support.wearable.activity.WearableActivity of the Wear support library
 * (com.google.android.support:wearable), which is not served. An Activity with the ambient API:
 * once setAmbientEnabled() was called, the screen going off enters ambient mode, the minute tick
 * updates it and the screen coming on leaves it.
 */
public class WearableActivity extends Activity {

    private boolean ambient = false;
    private BroadcastReceiver ambientReceiver;

    public final void setAmbientEnabled() {
        if (ambientReceiver != null) return;
        ambientReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (!ambient) {
                        ambient = true;
                        onEnterAmbient(new Bundle());
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    if (ambient) {
                        ambient = false;
                        onExitAmbient();
                    }
                } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                    if (ambient) onUpdateAmbient();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(ambientReceiver, filter);
    }

    public final boolean isAmbient() {
        return ambient;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onExitAmbient() {
    }

    public void onUpdateAmbient() {
    }

    @Override
    protected void onDestroy() {
        if (ambientReceiver != null) {
            unregisterReceiver(ambientReceiver);
            ambientReceiver = null;
        }
        super.onDestroy();
    }
}
