/*
 * Lays out a grid of 18 info buttons for one user screen, each configured from the screen's stored
 * button IDs. On every layout pass it makes sure certain button types appear at most once, turning
 * later duplicates into "empty" buttons through the registry. Touches are ignored while the
 * application is locked, and an interval refresh only invalidates the panel so it repaints.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.panels.UVLayoutablePanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButton;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreenInfo;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreens;

import java.util.Vector;

/**
 * @description  prints measured info on GUI. 
 */
public class UserScreenPanel extends UVLayoutablePanel 
{
	/**
	 * The constructor asks the screen info for button IDs 0 through 17.
	 */
	public static final int NUMBER_INFO_BUTTONS = 18;
	
	Vector<InfoButton> infoButtons;
	String screenID;
	Vector<String> oneDisplayPerScreenOnlyButtons
	  = new Vector<String>();

	public UserScreenPanel(String screenID)
	{
		this.screenID = screenID;
		infoButtons = new Vector<InfoButton>();
		SetBackgroundColor(UVSkin.BG_COLOR);
		UserScreenInfo ui =
			UserScreens.getInstance().getByID(screenID);
		
		// For an unknown screen the panel has no layout and no buttons, and the one-per-screen
		// list stays empty.
		if(ui == null) return;
		
		SetLayout(ui.getLayout());
		for (int i = 0; i < NUMBER_INFO_BUTTONS; i++) {
			InfoButton infoButton = new InfoButton(ui.getButtonID(i));
			infoButton.SetBackgroundColor(backgroundColor);
			infoButtons.add(infoButton);
			AddChild(infoButton);
		} 
		
		// add buttons that may be only shown one per screen
		
		oneDisplayPerScreenOnlyButtons.add("diagram");
		oneDisplayPerScreenOnlyButtons.add("map");
		oneDisplayPerScreenOnlyButtons.add("heading");
		oneDisplayPerScreenOnlyButtons.add("trainingStartStop");
		oneDisplayPerScreenOnlyButtons.add("lapSelect");
	}
	
	/**
	 * Runs the duplicate check before the inherited layout. It then releases any pressed button
	 * and resets activeButton to -1.
	 */
	public void SetDimension(int x, int y, int width, int height)
	{
		// remove some buttons if more than one button of these types is selected
		
		Vector<String> found = new Vector<String>();
		
		for(InfoButton infoButton : infoButtons)
		{
			InfoButtonData bd = infoButton.GetInfoButtonData();
			if(bd == null) continue;
			String type = bd.GetType();
			if(!oneDisplayPerScreenOnlyButtons.contains(type)) continue;
			
			// The first occurrence in vector order is kept. For example, with "map" at positions 3
			// and 7, the button at 7 becomes "empty".
			if(found.contains(type))
				// then replace by empty one
				InfoButtonRegistry.GetInstance().SetButtonType(
						infoButton.getID(), 
						"empty", true);
			else 
				found.add(type);
		}
		
		super.SetDimension(x, y, width, height);
		if(activeButton != -1)
			infoButtons.elementAt(activeButton).SetPressed(false);
		activeButton = -1;		
	}
	
	public void IntervalBasedRefresh()
	{
		invalidate();
	}
	
	public void Paint(Canvas canvas)
	{
		// Skips painting until the panel has a size. Otherwise it clears to the background and
		// lets the parent draw the buttons.
		if(width == 0 || height == 0) return;
		Clear(canvas, backgroundColor);		
		super.Paint(canvas);
	}
	
	@Override
	public boolean OnMouseDown(int x, int y)
	{
		// While locked, presses return false and never reach the buttons.
		if(ThisApplication.isLocked) return false;
		return super.OnMouseDown(x, y);
	}
	
	@Override
	public boolean OnMouseUp(int x, int y)
	{
		if(ThisApplication.isLocked) return false;
		return super.OnMouseUp(x, y);
	}
}
