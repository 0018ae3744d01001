/*
 * Receives the broadcasts fired by the notification's action buttons and dispatches on the action
 * code in the WearAction extra. Start/stop toggles training, split splits it, and prev/next switch
 * the shown display. Every branch except split then forces a notification update so the change
 * appears at once.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class WearActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            // A missing extra gives 0, which matches no action and falls through to the default
            // branch.
            int action = intent.getIntExtra(WearableNotification.WEAR_ACTION, 0);
            switch(action) {
                case WearableNotification.START_ACTION:
                    // The forced update afterwards refreshes the icon and label of the start/stop
                    // button.
                    RunGPSController.getInstance().StartStopTraining(true);
                    WearableNotification.getInstance().update(true);
                    break;
                case WearableNotification.SPLIT_ACTION:
                    RunGPSController.getInstance().SplitTraining();
                    break;
                case WearableNotification.PREV_DISPLAY_ACTION:
                    WearableNotification.getInstance().prevText();
                    WearableNotification.getInstance().update(true);
                    break;
                case WearableNotification.NEXT_DISPLAY_ACTION:
                    WearableNotification.getInstance().nextText();
                    WearableNotification.getInstance().update(true);
                    break;
                default:
                    break;
            }
        }
    }
}
