/*
 * Same as IBAltitudeFollowDiagram except for type, title index and follow being off, so this
 * altitude diagram does not follow. Its diagram skin also excludes it when only wear compatible
 * buttons are listed.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBAltitudeFullDiagram extends InfoButtonData
{

	public IBAltitudeFullDiagram()
	{
		super("altitudeFullDiagram", 561);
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
		return false;
	}

}
