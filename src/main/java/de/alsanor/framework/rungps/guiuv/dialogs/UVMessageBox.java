/*
 * Shows a message in a two-button dialog, with either one Ok button or Yes and No buttons. The
 * message is placed in the inner panel as either a scrollable or a plain multiline label. Button
 * captions come from static fields shared by every box, and init reads them during construction,
 * so SetTexts has to run before a box is built. SetDimension stretches the label over the inner
 * panel once the parent has laid it out. Mouse and key-down events reach the scroll label first,
 * and the parent then handles them.
 */
package de.alsanor.framework.rungps.guiuv.dialogs;

import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineScrollLabel;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

/**
 * A message box, this is a dialog with a 
 * parametrisable label and either an Ok button
 * or Yes and No buttons
 *
 */
public class UVMessageBox extends UV2ButtonDialog
    implements UVActionListener
{
	/**
	 * These are the values for kind. Any other kind leaves the button texts unset.
	 */
	public static final int Okay = 1;
	public static final int YesNo = 2;
	
	/**
	* text for buttons
	*/
	static String yesText, noText, okText;
	/**
	 * Only one of label and scrollLabel is created, chosen by the scroll flag, and the other stays
	 * null.
	 */
	UVMultilineLabel label;
	UVMultilineScrollLabel scrollLabel;
	
	/**
	 * public constructor, uses a scrollable label
	 */
	public UVMessageBox(int kind, String id, String title, String message)
	{
		// The parent gets an empty text, no listener and a new empty panel. The message is shown
		// through the label that init adds to that panel.
		super(id, title, "", null, new UVPanel());
		init(kind, id, title, message, true);
	}
	
	/**
	 * public constructor
	 */
	public UVMessageBox(int kind, String id, String title, String message, 
			boolean scroll)
	{
		super(id, title, "", null, new UVPanel());
		init(kind, id, title, message, scroll);
	}
	void init(int kind, String id, String title, String message, 
			boolean scroll)
	{
	    if(scroll) {
	    	scrollLabel = new UVMultilineScrollLabel(message);
	    	scrollLabel.SetBackgroundColor(backgroundColor);
	    	innerPanel.AddChild(scrollLabel);
	    }
	    else
	    {
	    	// Only the plain-label branch sets the skin background before copying backgroundColor
	    	// into the label. The scroll label takes whatever color the parent left.
	    	SetBackgroundColor(UVSkin.BG_COLOR);
	    	label = new UVMultilineLabel(message);
	    	label.SetBackgroundColor(backgroundColor);
	    	innerPanel.AddChild(label);
	    }
	    if(kind == YesNo)
	    	SetButtonTexts(yesText, noText);
		if(kind == Okay)
			SetButtonTexts(okText, null);
	}

	/**
	 * set texts for yes, no and ok button
	 */
	public static void SetTexts(String yesButtonText, 
			String noButtonText, String okButtonText)
	{
		yesText = yesButtonText;
		noText = noButtonText;
		okText = okButtonText;
	}
	
	@Override
	public void SetDimension(int x, int y, int w, int h)
	{
		// The parent runs first so that innerPanel holds its new bounds before the label copies
		// them.
		super.SetDimension(x, y, w, h);
		if(label != null) 
		label.SetDimension(innerPanel.getX(), 
				innerPanel.getY(), 
				innerPanel.getWidth(), 
				innerPanel.getHeight());
		if(scrollLabel != null) 
			scrollLabel.SetDimension(innerPanel.getX(), 
					innerPanel.getY(), 
					innerPanel.getWidth(), 
					innerPanel.getHeight());
	}

	@Override
	public boolean OnMouseDown(int mouseX, int mouseY)
	{
		// The scroll label's result is ignored. Whether the event counts as handled depends only
		// on the parent.
		if(scrollLabel != null) 
			scrollLabel.OnMouseDown(mouseX, mouseY);
		return super.OnMouseDown(mouseX, mouseY);
	}

	@Override
	public boolean OnMouseUp(int mouseX, int mouseY)
	{
		if(scrollLabel != null) 
			scrollLabel.OnMouseUp(mouseX, mouseY);
		return super.OnMouseUp(mouseX, mouseY);
	}

	@Override
	public boolean OnMouseMove(int mouseX, int mouseY)
	{
		if(scrollLabel != null) 
			scrollLabel.OnMouseMove(mouseX, mouseY);
		return super.OnMouseMove(mouseX, mouseY);
	}

	@Override
	public boolean OnKeyDown(char key, int keyCode, boolean systemKey)
	{
		if(scrollLabel != null) 
			scrollLabel.OnKeyDown(key, keyCode, systemKey);
		return super.OnKeyDown(key, keyCode, systemKey);
	}
}
