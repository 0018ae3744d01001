/*
 * Icon menu for the current training whose entries open its actions, among them new, title,
 * upload, description, sport and distance.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;

public class TrainingDialog extends UVIconSelector
{ 

	public TrainingDialog() {
		super(Trans.t(137));
		AddIcon("newTrainingConfirm", "newDoc", Trans.t(416));
		AddIcon("editTrainingTitle", "edti", Trans.t(417));
		// The upload entry is left out when licenceLevel is 4.
		if(ThisApplication.licenceLevel != 4)
			AddIcon("trainingUpload", "updl", Trans.t(420));
		AddIcon("editTrainingDescription", "edde", Trans.t(419));
		AddIcon("selectTrainingSport", "selectSport", Trans.t(418));
		AddIcon("editTrainingDistance", "dist", Trans.t(873));		
	}
	
}
