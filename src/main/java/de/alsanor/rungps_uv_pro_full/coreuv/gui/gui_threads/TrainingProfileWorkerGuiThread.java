/*
 * Thread subclass that only names itself and keeps the given TrainingProfile in a protected field
 * for subclasses to use.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.gui_threads;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

public class TrainingProfileWorkerGuiThread extends Thread
{
    protected TrainingProfile tp = null;

    public TrainingProfileWorkerGuiThread(TrainingProfile p)
    {
        super("TrainingProfileWorkerGuiThread");
        tp = p;
    }
}
