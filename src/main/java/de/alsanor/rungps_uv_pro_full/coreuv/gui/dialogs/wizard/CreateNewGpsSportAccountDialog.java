/*
 * Collects a user name, password and email for a new online account inside the configuration
 * wizard, along with a newsletter checkbox (checked at start) and OK and Cancel buttons. Tapping
 * an input field opens an AndroidInputDialog; its result comes back through DialogExited, which
 * writes the value into the shared UserProfile, updates the field's text and shows this dialog
 * again. OK checks the profile's user name, password and email in that order and stops at the
 * first failure with a message box. If all three pass, it registers on a background thread and
 * advances the wizard on success. Any other button advances the wizard without registering.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.wizard;

import android.graphics.Canvas;
import android.graphics.Color;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.OnlineRegistration;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.listeners.UVDialogListener;
import de.alsanor.framework.rungps.guiuv.panels.UVLayoutablePanel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanelLayout;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

import java.util.Vector;

class CreateNewGpsSportAccountDialog extends UVDialog 
	implements UVActionListener, UVDialogListener
{
	UVLayoutablePanel panel = new UVLayoutablePanel();
	/**
	 * Holds only OK and Cancel, so up/down key navigation cycles between those two and never
	 * reaches the input fields or the checkbox.
	 */
	Vector<UVButton> buttons = new Vector<UVButton>();
	UVHorizImageTextButton userNameButton = new UVHorizImageTextButton("userName", null, "");
	UVHorizImageTextButton passwordButton = new UVHorizImageTextButton("password", null, "");
	UVHorizImageTextButton emailButton = new UVHorizImageTextButton("email", null, "");
	UVHorizCheckbox subscribeToNewsletterCheckbox 
		= new UVHorizCheckbox("subscribeNewsletter", Trans.t(881));
	/**
	 * -1 means no button is selected yet, so the center key does nothing until up or down has been
	 * pressed.
	 */
	int index = -1;
	
	public CreateNewGpsSportAccountDialog()
	{
		panel.SetBackgroundColor(UVSkin.color("wizardBG"));
		
		// Nine four-value entries, one per child in the order they are added below (three
		// label/field pairs, the checkbox, OK, Cancel); they differ only in the second value,
		// which runs 0 to 8.
		short layout0 [] = {
				0, 0, 1, 1,
				0, 1, 1, 1,
				0, 2, 1, 1,
				0, 3, 1, 1,
				0, 4, 1, 1,
				0, 5, 1, 1,
				0, 6, 1, 1,
				0, 7, 1, 1,
				0, 8, 1, 1
		};
		panel.SetLayout(new UVPanelLayout("1x6", 1, 10, layout0, 1, 9, layout0, 1, 9, layout0));
		
		UserProfile prof = RunGPSBase.getInstance().getUserProfile();
		
		UVMultilineLabel userNameLabel = new UVMultilineLabel("TrackPortal.example "+Trans.t(149)+":");
		userNameLabel.SetForeColor(Color.WHITE);
		panel.AddChild(userNameLabel);
		
		String userName = prof.userName;
		if("uv-user".equals(userName)) userName = ""; // default user name
		userNameButton.SetText(userName);
		userNameButton.SetForeColor(Color.BLACK);
		userNameButton.SetActionListener(this);
		panel.AddChild(userNameButton);
		
		UVMultilineLabel passwordLabel = new UVMultilineLabel(Trans.t(10)+":");
		passwordLabel.SetForeColor(Color.WHITE);
		panel.AddChild(passwordLabel);
		
		// The field shows one asterisk per character of the stored password, never the password
		// itself.
		passwordButton.SetText(asterisks(prof.password));
		passwordButton.SetForeColor(Color.BLACK);
		passwordButton.SetActionListener(this);
		panel.AddChild(passwordButton);
		
		UVMultilineLabel emailLabel = new UVMultilineLabel("Email:");
		emailLabel.SetForeColor(Color.WHITE);
		panel.AddChild(emailLabel);
		
		emailButton.SetText(prof.email);
		emailButton.SetForeColor(Color.BLACK);
		emailButton.SetActionListener(this);
		panel.AddChild(emailButton);
 
		subscribeToNewsletterCheckbox.SetChecked(true);
		subscribeToNewsletterCheckbox.SetBackgroundColor(panel.GetBackgroundColor());
		subscribeToNewsletterCheckbox.SetActionListener(this);
		panel.AddChild(subscribeToNewsletterCheckbox);
		
		UVButton ok = new UVTextButton("ok", Trans.t(148));
		ok.SetActionListener(this);
		panel.AddChild(ok);
		buttons.add(ok);
		UVButton cancel = new UVTextButton("cancel", Trans.t(88));
		cancel.SetActionListener(this);
		panel.AddChild(cancel);
		buttons.add(cancel);
	}
	
	/**
	 * Builds a string of one '*' per character, e.g. "abc" gives "***"; a null or empty password
	 * gives "".
	 */
	String asterisks(String password)
	{
		String s = "";
		if(password == null) return s;
		for(int i = 0; i < password.length(); i++)
			s += "*";
		return s;
	}
	

	@Override
	public boolean OnKeyUp(char character, int code, boolean virtual) 
	{
		// Up moves the selection back with wraparound: from the starting -1 it lands on index 1
		// (Cancel), and from 0 it wraps to the last button. Exactly the selected button is marked
		// pressed.
		if(code == 19) // up
		{
			index--;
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
		// Returns true for every key, including ones it ignores.
		return true;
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
	public void UVAction(UVGuiObject object)
	{
		// Clears the checkbox's pressed state and returns early, so toggling it neither closes the
		// dialog nor advances the wizard.
		if(object == subscribeToNewsletterCheckbox)
		{
			subscribeToNewsletterCheckbox.SetPressed(false);
			return;
		}
		
		final UserProfile profile = RunGPSBase.getInstance().getUserProfile();
		final UVGui gui = UVGui.GetInstance();
		final OnlineRegistration reg = new OnlineRegistration();
		
		if(object == userNameButton)
		{
			String userName = profile.userName;
			if("uv-user".equals(userName)) userName = "";
			// The first argument is the id that DialogExited matches when the input dialog returns
			// "setUserName:value". The default user name is shown as empty, and a null name also
			// starts empty.
			AndroidInputDialog d = new AndroidInputDialog(
					"setUserName", // message 
					Trans.t(149),  // title
					profile.userName != null ? userName : "",
					Trans.t(148));  // ok button
			UVGui.GetInstance().DisplayDialog(d);
			d.SetListener(this);
			return;			
		}
		
		if(object == passwordButton)
		{
			// Unlike the field text, the input starts with the real stored password rather than
			// asterisks.
			AndroidInputDialog d = new AndroidInputDialog(
					"setPassword", // message 
					Trans.t(10),  // title
					profile.password,
					Trans.t(148),  // ok button
					true);
			UVGui.GetInstance().DisplayDialog(d);
			d.SetListener(this);
			return;	
		}
		
		if(object == emailButton)
		{
			AndroidInputDialog d = new AndroidInputDialog(
					"setEmail", // message 
					Trans.t(741),  // title
					profile.email==null?"":profile.email,
					Trans.t(148));  // ok button
			UVGui.GetInstance().DisplayDialog(d);
			d.SetListener(this);
			return;	
		}		
		
		final String id = object.getID();
		// The dialog is closed before validation. Each failure message box below uses
		// "returnToParent" with this dialog as its parent.
		listener.DialogExited("", true);
		
		if("ok".equals(id))
		{
			// Validation works on the values already saved in the profile by DialogExited, not on
			// the field texts.
			if(!reg.checkUsername(profile.userName))
			{
				UVMessageBox mb = new UVMessageBox(
						1, 
						"returnToParent",
						Trans.t(736),
						Trans.t(738));
				mb.SetParent(this);
				gui.DisplayDialog(mb);
				return;
			}

			if(!reg.checkPassword(profile.password))
			{
				UVMessageBox mb = new UVMessageBox(
						1, 
						"returnToParent",
						Trans.t(10),
						Trans.t(740));
				mb.SetParent(this);
				gui.DisplayDialog(mb);
				return;
			}

			if(!reg.checkEmail(profile.email))
			{
				UVMessageBox mb = new UVMessageBox(
						1, 
						"returnToParent",
						Trans.t(741),
						Trans.t(737));
				mb.SetParent(this);
				gui.DisplayDialog(mb);
				return;
			}
			
			// The hourglass stays visible until register returns on the worker thread. The
			// newsletter choice is read there at run time.
			HourGlass.show();
			Thread t = new Thread()
			{
				@Override
				public void run()
				{
					UserProfile profile = RunGPSBase.getInstance().getUserProfile();
					UVGui gui = UVGui.GetInstance();
					OnlineRegistration reg = new OnlineRegistration();
					
					int r = reg.register(profile.userName, profile.password, profile.email, 
							subscribeToNewsletterCheckbox.IsChecked());
					
					HourGlass.hide();
					// A result of 2 counts as success. Any other value shows the failure box and
					// leaves the wizard on this step.
					if(r == 2) // successful
					{
						gui.ShowMessageBox("TrackPortal.example", Trans.t(744));
						ConfigWizard.getInstance().NextStep();
						return;
					}
		
					UVMessageBox mb = new UVMessageBox(
							1, 
							"returnToParent",
							"TrackPortal.example",
							Trans.t(745));
					mb.SetParent(CreateNewGpsSportAccountDialog.this);
					gui.DisplayDialog(mb);
				}
			};
			t.start();
			return;
		}
		
		// Reached by Cancel or any other id: the wizard advances with no checks and no
		// registration.
		ConfigWizard.getInstance().NextStep();
	}

	@Override
	public void DialogExited(String message, boolean okClicked) 
	{
		final UserProfile profile = RunGPSBase.getInstance().getUserProfile();
		
		// message has the form "id:value", optionally followed by ":..."
		String s = null;
		
	    // Example: "setEmail:a&colon;b:x" gives message "setEmail" and s "a&colon;b", which
	    // becomes "a:b". If there is no colon, or the colon is the first character, s stays null
	    // and message is unchanged.
	    int indexOfUVDialogId = message.indexOf(':');
	    if(indexOfUVDialogId > 0)
	    {
	    	s = message.substring(indexOfUVDialogId + 1);
	    	message = message.substring(0, indexOfUVDialogId); 
	    	int indexOfUVDialogId2 = s.indexOf(':');
		    if(indexOfUVDialogId2 > 0)
		    {
		    	s = s.substring(0, indexOfUVDialogId2);    
		    }    
		    // a ':' typed into the input dialog arrives as "&colon;"
		    s = s.replace("&colon;", ":");
	    }		
	    
		if(okClicked && "setUserName".equals(message))
		{
			profile.userName = s;
			userNameButton.SetText(s);
		}

		if(okClicked && "setPassword".equals(message))
		{
			// A value of exactly five asterisks keeps the stored password. The field is redrawn
			// from the typed value either way.
			if(!"*****".equals(s))
				profile.password = s;
			passwordButton.SetText(asterisks(s));
		}
		
		if(okClicked && "setEmail".equals(message))
		{
			profile.email = s;
			emailButton.SetText(s);
		}
		
		// Runs after every input dialog, whether OK or cancel was pressed, so the form reappears
		// with its updated texts.
		UVGui.GetInstance().DisplayDialog(this);
	}
}
