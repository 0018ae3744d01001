/*
 * Offers sharing choices as icons. The position-sharing icon appears only when no training profile
 * is given, and the profile, possibly null, is attached to the selector for the chosen action.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;

public class ShareDialog extends UVIconSelector
{


    public ShareDialog(TrainingProfile sportItem)
    {
        super(Trans.t(895));

        AddIcon("shareTrainingOnFacebook", "facebook", Trans.t(897));
        AddIcon("shareTrainingAsText", "training", Trans.t(896));
        if(sportItem == null)
        	AddIcon("sharePositionAsText", "usdl", Trans.t(898));
        
        attachObject(sportItem);
    }

}
