/*
 * Describes a diagram-skinned button that plots altitude with follow mode on. The diagram skin
 * makes isWearCompatible false, and IBAltitudeFullDiagram differs only in type, title index and
 * follow being false.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBAltitudeFollowDiagram extends InfoButtonData
{

	public IBAltitudeFollowDiagram()
	{
		super("altitudeFollowDiagram", 560);
	}

	@Override
	public int GetSkin()
	{
		return InfoButtonSkin.diagram;
	}

	public DiagramDataProvider.DiagramYType GetDiagramYType()
	{
		return DiagramDataProvider.DiagramYType.altitude;
	}

	public boolean GetDiagramFollow()
	{
		return true;
	}

}
