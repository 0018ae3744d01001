/*
 * Handles the broadcasts sent by the notification's action buttons: it reads the action code from
 * the intent extra and either passes it to the training controller or opens the main activity.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.alsanor.rungps_uv_pro_full.TrainerUV;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class RunGPSActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) return;

        // A missing extra yields 0, which matches no case, so such a broadcast is ignored.
        int action = intent.getIntExtra(RunGPSNotification.RUNGPS_ACTION, 0);

        switch(action) {
            case RunGPSNotification.START_ACTION:
                RunGPSController.getInstance().StartStopTraining(true);
                break;

            case RunGPSNotification.SPLIT_ACTION:
                RunGPSController.getInstance().SplitTraining();
                break;

            case RunGPSNotification.SHOW_ACTION:
                Intent trainerIntent = new Intent(context, TrainerUV.class);
                // Required because a broadcast receiver's context is not an activity.
                trainerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(trainerIntent);
                break;
        }
    }
}
