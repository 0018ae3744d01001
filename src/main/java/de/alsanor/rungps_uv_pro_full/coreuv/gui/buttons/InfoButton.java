/*
 * Draws one dashboard tile whose content comes from InfoButtonRegistry under this button's id, and
 * routes touch, key and scale input for it. If the registry entry has a display panel, painting,
 * input and sizing all go to that panel. Otherwise the entry's skin picks a map view, a diagram,
 * or a text layout of title, value and unit over a gradient picture. OnMouseDown stores position
 * and time, and OnMouseUp uses them to tell a long press, which opens configuration, from a short
 * one. The static MapPainter and DiagramPainter are shared by every instance, and UpdateMapItems
 * changes map settings for all of them at once.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider.DiagramXType;
import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider.DiagramYType;
import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramPainter;
import de.alsanor.framework.rungps.coreuv.components.diagram.RouteDiagramDataProvider;
import de.alsanor.framework.rungps.coreuv.components.diagram.TrainingDiagramDataProvider;
import de.alsanor.framework.rungps.coreuv.components.map.MapMode;
import de.alsanor.framework.rungps.coreuv.components.map.MapPainter;
import de.alsanor.framework.rungps.coreuv.components.map.TrackColors;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSourceRegistry;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.dialogs.InfoButtonCategorySelectDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.BuyProVersionDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.ScreenInfoDialog;

import java.util.Date;
import java.util.Vector;

public class InfoButton extends UVButton
{
	/**
	 * Refilled from the registry entry on each text Paint, or set to placeholder text when the
	 * entry is missing.
	 */
	String unit, value, title;
	Paint paint = new Paint();
	
	/**
	 * Shared across instances, so PaintMap and PaintDiagram set offset, size and mode on each call
	 * before drawing; values left by another button would otherwise apply.
	 */
	static MapPainter mapPainter = new MapPainter();
	static DiagramPainter diagramPainter = new DiagramPainter();
	static int textSize = (int) UVGui.ScaleFont(9);
	
	/**
	 * darkBlue colours the corner marks drawn over a display panel while pressed.
	 */
	int darkBlue = UVSkin.color("infoButtonMarker");
	int white = UVSkin.color("infoButtonFGInv");
	int blue = UVSkin.color("infoButtonFG");
	/**
	 * gradientButton is created lazily in Paint whenever the entry's skin changes;
	 * gradientButtonBlack replaces it while the button is pressed.
	 */
	UVPictureBox gradientButton, gradientButtonBlack;
	/**
	 * Handed to the category selection dialog opened by Click.
	 */
	UVDialog parent;
	/**
	 * The value fonts from textPaint1 to textPaint7 get sizes in SetDimension that shrink from 54%
	 * down to 17% of the button height; Paint tries them in that order until the value fits.
	 */
	Paint littleTextPaint = new Paint(), textPaint1 = new Paint(), textPaint3 = new Paint(), 
			textPaint4 = new Paint(), textPaint5 = new Paint(), 
			textPaint6 = new Paint(), textPaint7 = new Paint();
	Paint blackBrush = new Paint();
	Paint backgroundBrush = new Paint();
	
	InfoButtonRegistry buttonRegistry = InfoButtonRegistry.GetInstance();
	/**
	 * Starts as undefined so the first Paint with registry data always loads a gradient picture.
	 */
	int currentSkin = InfoButtonSkin.undefined;
	
	public InfoButton(String id) 
	{
		this.id = id;
		gradientButtonBlack = new UVPictureBox("grb3black", true);
		littleTextPaint.setAntiAlias(true);
		textPaint1.setAntiAlias(true);
		textPaint3.setAntiAlias(true);
		textPaint4.setAntiAlias(true);
		textPaint5.setAntiAlias(true);
		textPaint6.setAntiAlias(true);
		textPaint7.setAntiAlias(true);
		textPaint1.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint3.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint4.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint5.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint6.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint7.setTypeface(Typeface.DEFAULT_BOLD);
		blackBrush.setColor(0xff000000);
		blackBrush.setStyle(Paint.Style.FILL);
		backgroundBrush.setColor(backgroundColor);
		backgroundBrush.setStyle(Paint.Style.FILL);
	}
	
	public void SetParent(UVDialog parent) { this.parent = parent; }
	
	/**
	 * Integer.MIN_VALUE and a timestamp of 0 mark "no press in progress"; OnMouseUp resets them to
	 * these values after every release.
	 */
	int mouseDownX = Integer.MIN_VALUE, mouseDownY = Integer.MIN_VALUE;
	boolean isPressed = false;
	long mouseDownTimestamp = 0;
	@Override
	public boolean OnMouseDown(int x, int y) 
	{
		// While the application is locked, presses are not consumed.
		if(ThisApplication.isLocked) return false;
		if(!IsWithin(x, y)) return false;
		isPressed = true;
		mouseDownX = x;
		mouseDownY = y;
		// A display panel gets the press itself, and no redraw is requested here; in both paths
		// the timestamp is stored so OnMouseUp can measure the press length.
		InfoButtonData buttonData = buttonRegistry.GetButtonInfoData(id);
		if((buttonData != null) && (buttonData.GetDisplayPanel()!= null))
		{
			buttonData.GetDisplayPanel().OnMouseDown(x, y);
			mouseDownTimestamp = (new Date()).getTime();
			return true;
		}
		invalidate();
		mouseDownTimestamp = (new Date()).getTime();
		return true;
	}
	
	@Override
	public void SetPressed(boolean isPressed)
	{
		// Redraws only when the pressed state actually changes, which avoids needless repaints on
		// repeated calls.
		boolean update = (this.isPressed != isPressed);
		this.isPressed = isPressed;
		if(update) invalidate();
	}

	final int xRangeTime = 300;
	final int xRangeDistance = 1000;

	public InfoButtonData GetInfoButtonData() 
	{
		return buttonRegistry.GetButtonInfoData(id);
	}
	
	@Override
	public void SetBackgroundColor(int color) 
	{
		// Keeps backgroundBrush, which PaintDiagram fills with, and any display panel in step with
		// the new colour.
		super.SetBackgroundColor(color);
		backgroundBrush.setColor(color);
		InfoButtonData buttonData = buttonRegistry.GetButtonInfoData(id);
		if(buttonData != null)
		{
			UVPanel p = buttonData.GetDisplayPanel();
			if(p != null) p.SetBackgroundColor(color);
		}
	}

	@Override
	public boolean OnMouseUp(int x, int y) 
	{
		if(ThisApplication.isLocked) return false;
		boolean result = false;
		final long t = (new Date()).getTime();
		
		InfoButtonData buttonData = buttonRegistry.GetButtonInfoData(id);
		UVPanel panel = buttonData != null ? buttonData.GetDisplayPanel() : null;
		if(isPressed)
		{
			isPressed = false;
			// Only the built-in skins need a redraw to drop the pressed look.
			if(panel == null) invalidate();
		}
		
		if(IsWithin(x, y))
		{
			// Long press means held more than 1500 ms and less than 15000 ms. With a panel it also
			// needs the finger to stay within 10 scaled pixels on both axes, since && binds before
			// ||. Example: held 2000 ms, moved 4 px, gives Click; held 20000 ms goes the
			// short-press way.
			long mouseDownTime = t - mouseDownTimestamp; 
			// a long press opens the configuration, a short one goes to the panel
			if((mouseDownTime > 1500) && (mouseDownTime < 15000)
					&& ((panel == null) 
							|| (Math.abs(mouseDownX - x) < UVGui.Scale(10)) 
							&& (Math.abs(mouseDownY - y) < UVGui.Scale(10))))
			{
				Click();
			}
			else 
			{
				// A short press goes to the panel. Without a panel, non-licence-4 users see a hint
				// box once, and the "infoButtonHint" flag in the user profile stops it from
				// showing again.
				if((buttonData != null) && (buttonData.GetDisplayPanel() != null)) 
					buttonData.GetDisplayPanel().OnMouseUp(x, y);
				else
				{
					UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
					if((ThisApplication.licenceLevel != 4) && (!userProfile.GetExtendedParameterAsBool("infoButtonHint", false)))
					{
						UVGui.GetInstance().DisplayDialog(new UVMessageBox(1, "", Trans.t(465), 
								Trans.t(464)));
						userProfile.SetExtendedParameter("infoButtonHint", "true");
					}
				}
			}
			result = true;
		}
		// Reset even when released outside the button, so a stale press time cannot turn the next
		// release into a long press.
		mouseDownX = Integer.MIN_VALUE;
		mouseDownY = Integer.MIN_VALUE;
		mouseDownTimestamp = 0;
		return result;
	}

	@Override
	public boolean OnMouseMove(int x, int y)
	{
		// A display panel gets moves and pinch scaling first; the base button handles them only
		// when there is no panel.
		InfoButtonData buttonData = buttonRegistry.GetButtonInfoData(id);
		if((buttonData != null) && (buttonData.GetDisplayPanel() != null))
			return buttonData.GetDisplayPanel().OnMouseMove(x, y);
		return super.OnMouseMove(x, y);
	}

	@Override
	public boolean OnScale(float factor)
	{
		InfoButtonData buttonData = buttonRegistry.GetButtonInfoData(id);
		if((buttonData != null) && (buttonData.GetDisplayPanel() != null))
			return buttonData.GetDisplayPanel().OnScale(factor);
		return super.OnScale(factor);
	}

	@Override
	public void Paint(Canvas p) { Paint(p, isPressed); }

	void Paint(Canvas p, boolean isPressed) 
	{
		// A zero-size button is skipped, because clipping and text layout would have no area to
		// work in.
		if((width == 0) || (height == 0)) return;
		InfoButtonData buttonData = buttonRegistry.GetButtonInfoData(id);
		if(buttonData != null)
		{
			if(buttonData.GetDisplayPanel() != null)
			{
				// The panel draws itself. When pressed, eight lines mark L-shaped corners of
				// length Scale(10), inset 1 px, at all four corners.
				buttonData.GetDisplayPanel().Paint(p);
				if(isPressed)
				{
					int lineLen = UVGui.Scale(10);
					paint.setColor(darkBlue);
					p.drawLine(x + 1, y + 1, x + lineLen, y + 1, paint);
					p.drawLine(x + 1, y + 1, x + 1, y + lineLen, paint);
					p.drawLine(x + width - 2, y + 1, x + width - lineLen - 1, y + 1, paint);
					p.drawLine(x + width - 2, y + 1, x + width - 2, y + lineLen, paint);
					p.drawLine(x + 1, y + height - 2, x + 1, y + height - lineLen - 1, paint);
					p.drawLine(x + 1, y + height - 2, x + lineLen, y + height - 2, paint);
					p.drawLine(x + width - 2, y + height - 2, x + width - lineLen - 1, y + height - 2, paint);
					p.drawLine(x + width - 2, y + height - 2, x + width - 2, y + height - lineLen - 1, paint);
				}
				return;
			}
			// Map and diagram skins skip the text layout entirely.
			if(buttonData.GetSkin() == InfoButtonSkin.map) { PaintMap(p, isPressed); return; }
			if(buttonData.GetSkin() == InfoButtonSkin.diagram) { PaintDiagram(p, isPressed); return; }
		}
		
		// With no registry entry, placeholder texts are shown and the "empty" entry supplies the
		// colours used below.
		if(buttonData == null)
		{
			title = "cannot load";
			value = "-";
			unit = "";
			buttonData = InfoButtonRegistry.GetInstance().Get("empty");
		}
		else
		{
			// The gradient picture is reloaded only on a skin change; its name is "grb3_" plus the
			// skin text, and it takes the current geometry.
			if(currentSkin != buttonData.GetSkin())
			{
				gradientButton = new UVPictureBox("grb3_" + InfoButtonSkin.getText(buttonData.GetSkin()), true);
				gradientButton.SetDimension(x, y, width, height);
				currentSkin = buttonData.GetSkin();
			}
			title = buttonData.GetTitle();
			value = buttonData.GetValue();
			unit = buttonData.GetUnit();
		}
		// Clipping keeps the picture and text inside the button; restore undoes the clip for later
		// drawing on the same canvas.
		p.save();
		p.clipRect(x, y, x + width, y + height);
		Clear(p);
		
		if(isPressed) gradientButtonBlack.Paint(p);
		else if(gradientButton != null) gradientButton.Paint(p);
		if(textPaint1 != null)
		{
			final int textPaint1Color = buttonData.GetForeColor();
            Rect rc = new Rect();
            // The title sits at the top left, with its baseline placed at the title's own height
            // so it starts at the top edge.
            littleTextPaint.getTextBounds(title, 0, title.length(), rc);
            final int littleTextHeight = rc.height();
            littleTextPaint.setColor(Color.GRAY);
		    p.drawText(title, x + UVGui.Scale(8), y + littleTextHeight, littleTextPaint); 
		    // With an empty unit, Scale(3) is reserved instead of a measured width. The unit is
		    // right-aligned with its baseline at the vertical middle.
		    int unitWidth = UVGui.Scale(3);
		    if(unit.length() > 0)
			{
				littleTextPaint.getTextBounds(unit, 0, unit.length(), rc);
				unitWidth = rc.width();
		    }
		    int unitPos = x + width - unitWidth - UVGui.Scale(2);
		    p.drawText(unit, unitPos, y + height/2, littleTextPaint); 
		    
            // The value may use the width left of the unit and the height below the title.
            int valueWithTextWidth = width - UVGui.Scale(3) - unitWidth;
            int valueWithTextHeight = height - littleTextHeight;
            // Commas become dots, so values are drawn with a dot separator.
            value = value.replace(',', '.');
            // step down to smaller fonts until the value fits
            Paint textToDraw = textPaint1;
            // A font fails when its width reaches the available width or its height exceeds the
            // whole button. Example at scale 1: width 200 and unit 30 leave 167; if textPaint1
            // measures 180, textPaint3 is tried next. textPaint7 is used even if it still does not
            // fit.
            textToDraw.getTextBounds(value, 0, value.length(), rc);
            int valueWidth = rc.width();
            int valueHeight = rc.height();
            if((valueWidth >= valueWithTextWidth) || (valueHeight > height))
			{
                textToDraw = textPaint3;
                textToDraw.getTextBounds(value, 0, value.length(), rc);
                valueWidth = rc.width();
                valueHeight = rc.height();
                if((valueWidth >= valueWithTextWidth) || (valueHeight > height))
				{
                	textToDraw = textPaint4;
                	textToDraw.getTextBounds(value, 0, value.length(), rc);
                    valueWidth = rc.width();
                    valueHeight = rc.height();
                    if((valueWidth >= valueWithTextWidth) || (valueHeight > height))
					{
                    	textToDraw = textPaint5;
                    	textToDraw.getTextBounds(value, 0, value.length(), rc);
                        valueWidth = rc.width();
                        valueHeight = rc.height();
                        if((valueWidth >= valueWithTextWidth) || (valueHeight > height))
						{
                        	textToDraw = textPaint6;
                        	textToDraw.getTextBounds(value, 0, value.length(), rc);
                            valueWidth = rc.width();
                            valueHeight = rc.height();
                            if((valueWidth >= valueWithTextWidth) || (valueHeight > height))
							{
                            	textToDraw = textPaint7;
                            	textToDraw.getTextBounds(value, 0, value.length(), rc);
                                valueWidth = rc.width();
                                valueHeight = rc.height();
                            }
                        }
                    }
                }
            }
            textToDraw.setColor(textPaint1Color);
            // The value is right-aligned 2 scaled px left of the unit and centred in the space
            // under the title. Example: y=0, title height 10, button height 100, value height 40
            // gives 10+40+(90-40)/2-1 = 74.
            int valuePosX = unitPos - valueWidth - UVGui.Scale(2);
            int valuePosY = y + littleTextHeight + valueHeight + (valueWithTextHeight - valueHeight) / 2 - UVGui.Scale(1);
            p.drawText(value, valuePosX, valuePosY, textToDraw); 
		}
		p.restore();
	}
	
	@Override
	public void SetDimension(int x, int y, int width, int height)
	{
		// The base geometry is stored first; a zero size stops before fonts are sized from height.
		super.SetDimension(x, y, width, height);
		if((width == 0) || (height ==0)) return;

		InfoButtonData buttonData = buttonRegistry.GetButtonInfoData(id);
		// A panel takes the full geometry itself; only the built-in skins need pictures resized
		// and fonts rescaled.
		if((buttonData != null) && (buttonData.GetDisplayPanel() != null))
			buttonData.GetDisplayPanel().SetDimension(x, y, width, height);
		else
		{
			if(gradientButton != null) gradientButton.SetDimension(x, y, width, height);
			gradientButtonBlack.SetDimension(x, y, width, height);
			// Font sizes follow the button height, so Paint's fit checks work against fonts sized
			// for the current height.
			littleTextPaint.setTextSize(UVGui.ScaleFont(10));
			textPaint1.setTextSize(UVGui.ScaleFontAvailHeight(height * 0.54f));
			textPaint3.setTextSize(UVGui.ScaleFontAvailHeight(height * 0.47f));
			textPaint4.setTextSize(UVGui.ScaleFontAvailHeight(height * 0.39f));
			textPaint5.setTextSize(UVGui.ScaleFontAvailHeight(height * 0.31f));
			textPaint6.setTextSize(UVGui.ScaleFontAvailHeight(height * 0.23f));
			textPaint7.setTextSize(UVGui.ScaleFontAvailHeight(height * 0.17f));
		}
	}
	
	@Override
	public boolean OnKeyDown(char letter, int keyCode, boolean isShiftPressed) 
	{
		// A key goes to the panel first; the base button handles it only when the panel does not
		// consume it.
		InfoButtonData data = buttonRegistry.GetButtonInfoData(id);
		if((data != null) && (data.GetDisplayPanel() != null))
		{
			if (data.GetDisplayPanel().OnKeyDown(letter, keyCode, isShiftPressed)) return true;						
		}
		return super.OnKeyDown(letter, keyCode, isShiftPressed);
	}	
	
	@Override
	public boolean OnKeyUp(char letter, int keyCode, boolean isShiftPressed) 
	{
		InfoButtonData data = buttonRegistry.GetButtonInfoData(id);
		if((data != null) && (data.GetDisplayPanel() != null))
		{
			if (data.GetDisplayPanel().OnKeyUp(letter, keyCode, isShiftPressed)) return true;						
		}
		return super.OnKeyUp(letter, keyCode, isShiftPressed);
	}	
	
	@Override
	public void Click() 
	{
		// The free version shows the purchase dialog and stops here. Licence level 4 opens
		// nothing.
		if(BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return;

		if(ThisApplication.licenceLevel == 4) return;
			
		// Ids starting with "infoButtonUsc" open the screen info dialog; all others open category
		// selection, which needs the parent dialog.
		if(id.startsWith("infoButtonUsc"))
		{
		    ScreenInfoDialog d = new ScreenInfoDialog(id, false, false);
		    UVGui.GetInstance().DisplayDialog(d);
		}
		else
		{
			InfoButtonCategorySelectDialog d = 
					new InfoButtonCategorySelectDialog(id, false);
			d.SetParent(parent);
			UVGui.GetInstance().DisplayDialog(d);
		}
	}

	public static void UpdateMapItems()
	{
		// Licence level 4 turns on laps, pauses, instant trail map, grid and symbols; waypoints
		// are always off. Map source, download and colour choices come from the user profile, with
		// the given defaults.
		boolean proVersion = (ThisApplication.licenceLevel == 4);
		
		mapPainter.showLaps = proVersion;
		mapPainter.showPauses = proVersion;
		mapPainter.showWaypoints = false;
		mapPainter.showInstantTrailMap = proVersion;
		mapPainter.showGrid = proVersion;
		mapPainter.showSymbols = proVersion;
		
		UserProfile p = RunGPSBase.getInstance().getUserProfile();
		
		mapPainter.showOpenStreetMap = p.GetExtendedParameterAsBool("showOpenStreetMap", true);
		mapPainter.osmAutomaticDownload = p.GetExtendedParameterAsBool("osmAutomaticDownload", true);
		mapPainter.osmTilesType = p.GetExtendedParameter("osmTilesType", 
				MapSourceRegistry.GetInstance().GetDefaultMapSource().dirNameIsTileType);
		mapPainter.showMapImage = p.GetExtendedParameterAsBool("showMapImages", true);
		mapPainter.SetTrackColors(
				TrackColors.GetTrackColorEnum(p.GetExtendedParameter("trackColor", "blue")),
				TrackColors.GetTrackColorEnum(p.GetExtendedParameter("routeColor", "green")),
				TrackColors.GetTrackColorEnum(p.GetExtendedParameter("itmColor", "gray")));
	}

	/**
	 * While pressed, the whole tile is filled black in place of the map.
	 */
	void PaintMap(Canvas p, boolean isPressed) 
	{
		if((width == 0) || (height == 0)) return;
		
		if(isPressed)
		{
			Paint b = new Paint();
			b.setColor(0xff000000); 
			b.setStyle(Paint.Style.FILL);
			p.drawRect(new Rectangle(x, y, width, height).toRect(), b);
			return;
		}
		
		InfoButtonData data = buttonRegistry.GetButtonInfoData(id);
		// Zoom is 15 when there is no entry. A zoom of 0 shows the full map, and any other value
		// focuses at that OSM zoom. The runner is shown in both cases.
		int zoom = 15;
		if(data != null) zoom = data.GetOSMZoom();
		RunGPSBase base = RunGPSBase.getInstance();

		mapPainter.setScreenOffsetX(x);
		mapPainter.setScreenOffsetY(y);
		mapPainter.setScreenWidth(width);
		mapPainter.setScreenHeight(height);
		if(zoom == 0) 
		{ 
			mapPainter.showRunner = true; 
			mapPainter.setMapMode(MapMode.Full); 
		}
		else 
		{	
			mapPainter.showRunner = true; 
			mapPainter.setMapMode(MapMode.Focus); 
			mapPainter.setOSMZoom(zoom);
		}
		
		// Translation and projection come from the training and the active route, and must be
		// computed before DrawMap uses them.
		mapPainter.ComputeTranslationAndProjection(base.getTrainingProfile(), base.getNavigator().getRoute());
		
		p.save();
		p.clipRect(x, y, x + width, y + height);
		mapPainter.DrawMap(base.getTrainingProfile(), base.getWaypoints(), 
				base.getNavigator(), base.getTheEarth(), p);
		p.restore();
	}
	
	/**
	 * While pressed, the tile is filled black. A new provider over the current training is built
	 * on each paint, so the diagram reflects the latest data.
	 */
	void PaintDiagram(Canvas p, boolean isPressed) 
	{
		if((width == 0) || (height == 0)) return;
		
		if(isPressed)
		{
			p.drawRect(Rectangle.toRect(x, y, width, height), blackBrush);
			return;
		}
		
		DiagramDataProvider diagramDataProvider = new TrainingDiagramDataProvider(
				RunGPSBase.getInstance().getTrainingProfile());

		// get button data
		InfoButtonData data = buttonRegistry.GetButtonInfoData(id);
		if(data == null) return;
		DiagramXType thisXType = DiagramXType.distance;
		DiagramYType thisYType = DiagramYType.altitude;
		String unitText = null;
		String zeroValue = "0.0"; // 0, 0:00
		int zeroValueUnit = 10;  // 1, 100
		int rangeToFollow = 300;  // 1000, 0
		thisYType = data.GetDiagramYType();
		// The y type picks the x axis and how the zero label is written. Heart rate uses time with
		// "0" and unit 1. Altitude uses distance with a follow range of 1000. Dilution,
		// temperature and cadence keep the defaults "0.0", 10 and 300. Unknown types drop the unit
		// text and use a follow range of 0.
		switch(thisYType)
		{
			case heartRate: 
				thisXType = DiagramXType.time; 
				unitText = FormatUtils.HeartRateUnit(); 
				zeroValue = "0";
				zeroValueUnit = 1;
				break;
			case speed:
				thisXType = DiagramXType.time; 
				unitText = FormatUtils.SpeedUnit();
				zeroValue = "0.0";
				zeroValueUnit = 10;
				break;
			case pace:
				thisXType = DiagramXType.time; 
				unitText = FormatUtils.PaceUnit();
				zeroValue = "0:00";
				zeroValueUnit = 100;
				break;
			case altitude: 
				thisXType = DiagramXType.distance; 
				unitText = FormatUtils.AltitudeUnit(); 
				rangeToFollow = 1000;
				zeroValue = "0";
				zeroValueUnit = 1;
				break;
			case dilution:
				thisXType = DiagramXType.time; 
				unitText = Trans.t(386);
				break;
			case temperature:
				thisXType = DiagramXType.time; 
				unitText = FormatUtils.TemperatureUnit();
				break;
			case cadence:
				thisXType = DiagramXType.time; 
				unitText = Trans.t(652);
				break;
			default:
				unitText = null;
				zeroValue = "0";
				zeroValueUnit = 1;
				rangeToFollow = 0;
				break;
		}
		// With follow on, -1 and rangeToFollow are passed as the last two bounds; otherwise 0 and
		// Integer.MAX_VALUE. The route data below uses the same bounds.
		boolean followMe = data.GetDiagramFollow();
		Vector<Point> dataPoints = diagramDataProvider.Compute(thisXType, thisYType, 
				followMe ? -1 : 0, followMe ? rangeToFollow : Integer.MAX_VALUE, false);
		int maxY = diagramDataProvider.GetMaxY();
		int minY = diagramDataProvider.GetMinY();
		int minX = diagramDataProvider.GetMinX();
		int maxX = diagramDataProvider.GetMaxX();
		
		// route data
		Vector<Point> routeDataPoints = new Vector<Point>();
		// Only altitude diagrams overlay the route. An x range of 0..0 from the training takes the
		// route's x range instead. Without training points, y starts at -100..8000 so the route's
		// extremes win. Example: route 120..450 gives minY 120, maxY 450.
		if(thisYType == DiagramYType.altitude) 
		{
			DiagramDataProvider routeDataProvider = 
						new RouteDiagramDataProvider(
								RunGPSBase.getInstance().getNavigator().getRoute(),
								RunGPSBase.getInstance().getTrainingProfile());
			routeDataPoints = routeDataProvider.Compute(thisXType, thisYType, 
					followMe ? -1 : 0, followMe ? rangeToFollow : Integer.MAX_VALUE, false);
			if((routeDataPoints!= null) && (routeDataPoints.size() > 0))
			{
				if((minX == 0) && (maxX == 0))
				{
					minX = routeDataProvider.GetMinX();
					maxX = routeDataProvider.GetMaxX();
				}
				if((dataPoints == null)	|| (dataPoints.size() == 0))
				{
					maxY = -100;
					minY = 8000;		
				}
				maxY = (maxY < routeDataProvider.GetMaxY()) ? 
							routeDataProvider.GetMaxY() : maxY;
				minY = (minY > routeDataProvider.GetMinY()) ? 
							routeDataProvider.GetMinY() : minY;
			}
		}
		
		// current X
		int currentX = thisXType == DiagramXType.distance ? 
				(int)RunGPSBase.getInstance().getTrainingProfile().trainingDistance :
					(int)(RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().Ticks() / 1000);

		// currentX, computed above, is the training distance for distance axes, or the lap
		// stopwatch ticks divided by 1000 for time axes. The tile is first filled with
		// backgroundBrush.
		p.drawRect(Rectangle.toRect(x, y, width, height), backgroundBrush);
		
		// The shared painter gets this button's offset, brush, limits and average each time before
		// drawing.
		diagramPainter.SetScreenOffset(x, y);
		diagramPainter.SetDiagramBrushAndPen(thisYType);
		diagramPainter.SetLimitsAndAverage(diagramDataProvider.GetYLowerLimit(), 
				diagramDataProvider.GetYUpperLimit(),
				diagramDataProvider.GetAvgY());
		diagramPainter.Paint(p, minX, maxX, minY, maxY, currentX, dataPoints, 
				routeDataPoints,
				unitText, width, height, textSize, thisXType, zeroValue, zeroValueUnit);
	}
}
