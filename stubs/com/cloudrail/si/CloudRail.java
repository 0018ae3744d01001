/*
 * Stand-in for CloudRail's unified cloud storage library (com.cloudrail.si), a client of
 * Dropbox's servers. Only the members the project calls. The stand-in Dropbox keeps what is
 * uploaded in a local folder, <context files dir>/dropbox, where a run can read it.
 */
package com.cloudrail.si;

public final class CloudRail
{
    private static String appKey;

    public static void setAppKey(String key)
    {
        appKey = key;
    }
}
