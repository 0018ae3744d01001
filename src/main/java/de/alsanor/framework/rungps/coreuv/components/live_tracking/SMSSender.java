/*
 * Sends one text message through the default SmsManager. It returns false without sending when the
 * number is null or empty, or when an activity is given and SEND_SMS is not granted.
 */
package de.alsanor.framework.rungps.coreuv.components.live_tracking;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import androidx.core.content.ContextCompat;

public class SMSSender {
    Activity activity;

    public SMSSender(Activity activity) { this.activity = activity; }

    public boolean sendSMS(String phoneNumber,String sms) {
        if (phoneNumber == null || phoneNumber.length() == 0) return false;

        // With a null activity the permission check is skipped and the send is attempted.
        if (activity != null) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        SmsManager sm = SmsManager.getDefault();

        sm.sendTextMessage(phoneNumber, null, sms, null , null);

        return true;
    }

}
