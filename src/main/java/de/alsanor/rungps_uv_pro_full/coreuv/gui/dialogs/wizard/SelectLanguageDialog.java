/*
 * Wizard step that lists one button per language and applies the chosen one. Two translated
 * strings give the codes (727) and the labels (728) as semicolon-separated lists, paired by
 * position. Picking a button sets both the text and the voice language to its code and reloads the
 * translations. If the voice language changed, it also reloads the speaker, then closes the dialog
 * and advances the wizard. Keys move a wrapping selection over the buttons.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.wizard;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.coreuv.components.talking.TalkingInformationEngine;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVLayoutablePanel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanelLayout;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

import java.util.Vector;

class SelectLanguageDialog extends UVDialog 
	implements UVActionListener
{
	UVLayoutablePanel panel = new UVLayoutablePanel();
	Vector<UVButton> buttons = new Vector<UVButton>();
	int index = -1;
	
	public SelectLanguageDialog()
	{
		panel.SetBackgroundColor(UVSkin.color("wizardBG"));
		
		String codesS = Trans.t(727);
		String labelsS = Trans.t(728);
		
		String [] codes = FormatUtils.split(codesS, ';'); 
		// labels[i] is read for every code, so the label list needs at least as many entries as
		// the code list.
		String [] labels = FormatUtils.split(labelsS, ';'); 
		// Entry i is {0, i, 1, 1}, which places button i in row i of a one-column grid with
		// codes.length rows. For example, three codes give 12 values.
		short [] layout = new short[codes.length * 4];
		for(int i = 0; i < codes.length; i++)
		{
			layout[i * 4 + 0] = 0;
			layout[i * 4 + 1] = (short) i;
			layout[i * 4 + 2] = 1;
			layout[i * 4 + 3] = 1;
		}
		
		panel.SetLayout(new UVPanelLayout("cfgWzd", 1, codes.length, layout, 1, codes.length, layout, 1, codes.length, layout));
				
		for(int i = 0; i < codes.length; i++)
		{		
			// Each button's id is its language code, which UVAction reads back as the language to
			// set.
			AddButton(codes[i], labels[i]);
		}	
	}
	
	void AddButton(String code, String label)
	{
		UVButton button = new UVTextButton(code, label);
		button.SetActionListener(this);
		panel.AddChild(button);
		buttons.add(button);
	}
	
	@Override
	public void SetDimension(int x, int y, int w, int h) 
	{
		panel.SetDimension(x, y, w, h);
	}
	
	@Override
	public void Paint(Canvas canvas) 
	{
		panel.Paint(canvas);
	}
		
	@Override
	public boolean OnMouseDown(int x, int y) 
	{
		return panel.OnMouseDown(x, y);
	}

	@Override
	public boolean OnMouseUp(int x, int y) 
	{
		return panel.OnMouseUp(x, y);
	}
	
	@Override
	public boolean OnKeyUp(char character, int code, boolean virtual) 
	{
		if(code == 19) // up
		{
			index--;
			// Up from the starting -1 jumps to the last language, down from -1 to the first; both
			// wrap at the ends.
			if(index < 0) index = buttons.size() - 1;
			for(int j = 0; j < buttons.size(); j++)
				buttons.elementAt(j).SetPressed(j == index);
		}
		
		if(code == 20) // down
		{
			index++;
			if(index >= buttons.size()) index = 0;
			for(int j = 0; j < buttons.size(); j++)
				buttons.elementAt(j).SetPressed(j == index);
		}
		
		if(code == 23) // center
		{
			if(index != -1)
			{
				buttons.elementAt(index).Click();
			}				
		}
		return true;
	}
	
	@Override
	public void UVAction(UVGuiObject object)
	{
		String langCode = object.getID();
		
		Configuration config = RunGPSBase.getInstance().getConfiguration(); 
		// Reloading happens only when this check against the current text language passes;
		// otherwise the wizard just advances.
		if(langCode != config.getTextLanguage())
		{
			config.setTextLanguage(langCode);
			
			// The comparison has to come before setVoiceLanguage, because afterwards the voice
			// language always equals the chosen code.
			boolean voiceLangChanged = langCode != config.getVoiceLanguage(); 
			config.setVoiceLanguage(langCode);
			
			// The translations are reloaded here, and again with false after the speaker is
			// reloaded when the voice language changed.
			RunGPSController.getInstance().LoadLanguage(true);
			
			if(voiceLangChanged)
			{
				TalkingInformationEngine.getInstance().ReloadSpeaker();
				RunGPSController.getInstance().LoadLanguage(false);
			}
		}
		
		// The dialog closes and the wizard advances whether or not the language changed.
		listener.DialogExited("", true);
		ConfigWizard.getInstance().NextStep();
	}
}
