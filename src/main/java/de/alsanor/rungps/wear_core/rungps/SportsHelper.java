/*
 * Maps a sport name to a drawable id. For example, "Nordic-Walking" becomes "sp_nordic_walking".
 * When getIdentifier returns 0 for an unknown name, it falls back to sp_default.
 */
package de.alsanor.rungps.wear_core.rungps;

import android.content.Context;
import android.content.res.Resources;

import java.util.Vector;

public class SportsHelper extends Vector<String>
{
    private static Context context;
    
    /**
     * Must be called before any lookup, since all instances share this static context.
     */
    public static void setContext(Context context_)
    {
        context = context_;
    }
  
    public int getSportResourceID(String sport)
    {
        int resID = getResourceID("sp_" + sport);
        if(resID <= 0) resID = getResourceID("sp_default");
        return resID;
    }

    private int getResourceID(String resourceName)
    {
        Resources res = context.getResources();
        return resourceName == null || res == null ? -1 :
            res.getIdentifier(resourceName.toLowerCase().replace('-', '_'), "drawable", context.getPackageName());
    }
}
