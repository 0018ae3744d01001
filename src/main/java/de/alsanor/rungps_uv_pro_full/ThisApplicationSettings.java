package de.alsanor.rungps_uv_pro_full;

import android.content.Context;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

public class ThisApplicationSettings {

    /**
     * Fills the static ThisApplication fields that other code reads. TrainerUV.onCreate calls this
     * before it logs with appName or reads applicationMode.
     */
    public static void init(Context context) {
        ThisApplication.appName
                = context.getResources().getString(R.string.app_name);
        ThisApplication.packageName
                = context.getApplicationContext().getPackageName();
        // Fixed root folder for the app's files, used the same way on every launch.
        ThisApplication.appRootDir = "/Run.GPS/";
        ThisApplication.applicationMode = 6;
    }
}
