/*
 * Builds an icon menu of online functions, where each icon pairs an action ID with an icon name
 * and a translated caption, and the icons appear in the order they are added. Two entries depend
 * on ThisApplication.licenceLevel.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;

public class OnlineServicesDialog extends UVIconSelector
{


    public OnlineServicesDialog()
    {
        super(Trans.t(495));

        AddIcon("trackingDialog", "trcdl", Trans.t(187));

        AddIcon("downloadDialog", "cart", Trans.t(188));

        AddIcon("uploadAllDialog", "uadl", Trans.t(497));

    	// The share entry is left out only when licenceLevel equals 4, and the training plan sync
    	// entry below only when it equals 5.
    	if(ThisApplication.licenceLevel != 4)
            AddIcon("shareDialog", "share", Trans.t(895));

        AddIcon("findFriendsDialog", "fudl", Trans.t(499));

        AddIcon("findRoutesDialog", "frdl", Trans.t(498));

        AddIcon("findWikipediaDialog", "fwdl", Trans.t(542));

        AddIcon("searchPlace", "plac", Trans.t(638));

    	if(ThisApplication.licenceLevel != 5)
            AddIcon("syncTrainingplanDialog", "stdl", Trans.t(522));

        AddIcon("osmDownloadDialog", "madd", Trans.t(496));
    }



}
