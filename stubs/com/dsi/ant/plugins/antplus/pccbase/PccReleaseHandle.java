/*
 * Stand-in for the ANT+ Android plugin library (com.dsi.ant.plugins.antplus). Only the members
 * the project calls.
 */
package com.dsi.ant.plugins.antplus.pccbase;

/**
 * Returned by requestAccess; close releases the access (if it was granted).
 */
public class PccReleaseHandle<T extends AntPluginPcc>
{
    private T pcc;

    PccReleaseHandle(T pcc)
    {
        this.pcc = pcc;
    }

    public void close()
    {
        if (pcc != null) pcc.releaseAccess();
        pcc = null;
    }
}
