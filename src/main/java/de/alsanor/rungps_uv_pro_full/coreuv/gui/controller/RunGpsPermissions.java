/*
 * Works out which runtime permissions the app still lacks for the running Android version, and
 * asks for them. checkPermissions is the entry point. It returns true once these are granted: fine
 * and coarse location, background location from Q on, storage below 33, notifications from 33, and
 * Bluetooth scan and connect from 31. Otherwise it either posts a rationale dialog whose Yes
 * button makes the request, or requests at once. getRequiredPermissions feeds both the dialog text
 * and the request, so both name the same set.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;

import java.util.ArrayList;
import java.util.List;

public class RunGpsPermissions
{
    /**
     * Used for every grant check, rationale query, dialog and request; set once by the
     * constructor.
     */
    Activity activity;
    /**
     * Request code sent with every request, so the activity's permission-result callback can tell
     * these results from others.
     */
    public static final int PERMISSION_REQUEST_MULTIPLE = 1;

    RunGpsPermissions(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Builds the list to request from the current grant state. Location is an else-if chain, so at
     * most one of coarse, fine or background comes back per call. The Bluetooth scan/connect pair
     * is looked at only once all location levels are granted, so repeated calls ask step by step.
     * Example on SDK 33 with nothing granted: coarse location and notifications, plus BLUETOOTH
     * and BLUETOOTH_ADMIN if those are missing. Once coarse is granted, the next call asks for
     * fine instead.
     */
    private List<String> getRequiredPermissions()
    {
        List<String> requiredPermissions = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        else if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requiredPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        else
        {

            // 31 is Android 12, where Bluetooth scan and connect became runtime permissions.
            if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                requiredPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);

            if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                requiredPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
        }

        // Below API 33 storage read is asked; from 33 on, notifications take its place.
        if (Build.VERSION.SDK_INT < 33 && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (Build.VERSION.SDK_INT >= 33 && ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            requiredPermissions.add(Manifest.permission.POST_NOTIFICATIONS);

        // BLUETOOTH and BLUETOOTH_ADMIN are checked on every SDK level, but checkPermissions does
        // not require them.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
            requiredPermissions.add(Manifest.permission.BLUETOOTH);

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)
            requiredPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
        return requiredPermissions;
    }

    /**
     * Returns true and queues the rationale dialog when the platform reports that a rationale is
     * due for any location, storage or Bluetooth permission. That usually follows an earlier
     * denial. Otherwise it returns false, and the caller requests directly. The message has one
     * paragraph per missing permission, each ending in "\n\n".
     */
    private boolean showRationales()
    {
        boolean showRationale1 = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION);
        boolean showRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean showRationale3 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        boolean showRationale4 = Build.VERSION.SDK_INT < 33 && ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean showRationale5 = Build.VERSION.SDK_INT >= 31 && ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.BLUETOOTH_SCAN);
        boolean showRationale6 = Build.VERSION.SDK_INT >= 31 && ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.BLUETOOTH_CONNECT);

        if (showRationale1 || showRationale2 || showRationale3 || showRationale4 || showRationale5 || showRationale6)
        {
            final List<String> listPermissionsNeeded = getRequiredPermissions();
            String msg = "";
            // Coarse and fine share one text; since only one of them is in the list per call, it
            // never appears twice.
            if (listPermissionsNeeded.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
                msg += Trans.t(957) + "\n\n";
            if (listPermissionsNeeded.contains(Manifest.permission.ACCESS_FINE_LOCATION))
                msg += Trans.t(957) + "\n\n";
            if (listPermissionsNeeded.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                msg += Trans.t(939) + "\n\n";
            if (listPermissionsNeeded.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
                msg += Trans.t(944)+"\n\n";
            if (listPermissionsNeeded.contains(Manifest.permission.POST_NOTIFICATIONS))
                msg += Trans.t(958) + "\n\n";
            if (listPermissionsNeeded.contains(Manifest.permission.BLUETOOTH_SCAN))
                msg += Trans.t(959) + "\n\n";
            if (listPermissionsNeeded.contains(Manifest.permission.BLUETOOTH_CONNECT))
                msg += Trans.t(960) + "\n\n";
            final String alertText = msg;
            // Dialogs must be built on the UI thread; the method returns true before the dialog is
            // shown.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showAlert(alertText);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Non-cancelable rationale dialog. Yes requests the current list; No only closes it, leaving
     * the permissions to the next checkPermissions call.
     */
    private void showAlert(String alertText)
    {
        new AlertDialog.Builder(activity)
                .setTitle(Trans.t(938))
                .setMessage(alertText.substring(0, alertText.length() - 2))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        requestPermissions();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setIcon(android.R.drawable.stat_sys_warning)
                .show();
    }

    /**
     * A false result means a dialog or system prompt is already under way, and the answer arrives
     * later.
     */
    public boolean checkPermissions()
    {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT >= 33 || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (Build.VERSION.SDK_INT < 33 || ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                && (Build.VERSION.SDK_INT < 31 || ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)
                && (Build.VERSION.SDK_INT < 31 || ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED))
        {
            return true;
        } else
        {
            if (!showRationales())
                requestPermissions();
        }
        return false;
    }

    private void requestPermissions()
    {
        // Recomputed at request time, so a Yes pressed after some grants changed asks only for
        // what is still missing.
        List<String> listPermissionsNeeded = getRequiredPermissions();
        ActivityCompat.requestPermissions(activity,
                listPermissionsNeeded.toArray(new String[0]),
                PERMISSION_REQUEST_MULTIPLE);
    }
}
