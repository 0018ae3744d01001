/*
 * A scrollable picker dialog holds one checkbox per item and behaves like radio buttons. Choosing
 * a checkbox unchecks the previous selection and checks each button whose ID matches. Confirming
 * through button1, or the back key (code 4), calls the owning UVHorizSelect2. That button reads
 * getSelectedItem and then swaps back to its parent dialog or removes this one.
 */
package de.alsanor.framework.rungps.guiuv.horiz_buttons;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;

public class UVHorizSelectSelectDialog extends UVScrollablePaneDialog
{
	UVHorizCheckbox selectedCheckbox = null;
	UVHorizSelect2 selectButton;
	
	public UVHorizSelectSelectDialog(
			String buttonID,
			String dialogTitle,
			String[] allItems,
			String selectedItem,
			UVHorizSelect2 aSelectButton)
	{
		super (buttonID, dialogTitle, "-", Trans.t(148), null);
		
		selectButton = aSelectButton;
		
  	for(String selItem : allItems)
  	{
    	UVHorizCheckbox uvhc = new UVHorizCheckbox(selItem, selItem);
    	// The item equal to the button's current selection starts checked and becomes
    	// selectedCheckbox.
    	if(selItem.equals(selectedItem))
    	{
    		uvhc.SetChecked(true); 
    		selectedCheckbox = uvhc;
    	}
    	AddButton(uvhc);
  	}
	}
	
	public String getSelectedItem()
	{
		return selectedCheckbox.getID();
	}

  @Override
  public void UVAction(UVGuiObject anObj)
  {
  	String checkboxID;
  	
  	if(anObj instanceof UVHorizCheckbox)
  	{
    	if(selectedCheckbox != null)
    		selectedCheckbox.SetChecked(false);
    	checkboxID = ((UVHorizCheckbox) anObj).getID();
    	
    	// Matching is by ID, not by object, so every checkbox with the same item text ends up
    	// checked, and the last one becomes selectedCheckbox.
    	for(UVButton button : buttons)
    	{
    		if(button instanceof UVHorizCheckbox)
    			if(checkboxID.equals(button.getID()))
    			{
    				selectedCheckbox = (UVHorizCheckbox) button;
    				selectedCheckbox.SetChecked(true);
    			}
    	}
  	}
  	else if(anObj == button1)
  	{
    	// The owner reads the choice and closes or replaces this dialog.
    	selectButton.UVAction(this);
  	}
  	// The list's arrows turn its pages.
  	else super.UVAction(anObj);
  }
  
  @Override
  public boolean OnKeyUp(char c, int code, boolean ctrlShiftWasPressed)
  {
  	// key code 4 (back) confirms the selection
  	if(code == 4 && button1 != null)
    {
      button1.Click();
      return true;
    }
    else return super.OnKeyUp(c, code, ctrlShiftWasPressed);
  }
} // public class UVHorizSelectSelectDialog
