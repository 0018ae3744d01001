package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services. Builds
 * the dialog that tells the user about a failed connection.
 */
public class GooglePlayServicesUtil {

    /**
     * Returns null for SUCCESS, as there is nothing to tell.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) return null;
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
