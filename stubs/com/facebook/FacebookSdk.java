/*
 * Stand-in for the Facebook Android SDK (com.facebook), whose sharing goes through the Facebook
 * app or a signed-in web dialog. Only the members the project calls.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    private static volatile Context applicationContext;

    public static synchronized void sdkInitialize(Context context)
    {
        if (applicationContext == null) applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized()
    {
        return applicationContext != null;
    }
}
