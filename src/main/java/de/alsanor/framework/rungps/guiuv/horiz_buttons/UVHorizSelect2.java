/*
 * A picker button opens a UVHorizSelectSelectDialog that lists every item with the current one
 * checked, instead of cycling. Click remembers the dialog currently shown, then builds and
 * displays the picker with this button as its listener. When the picker reports back through
 * UVAction, the chosen item is applied and the label refreshed. This button's own listener is then
 * told, and the remembered dialog is shown again, or the picker is removed when there was none.
 * checkSelectedItemIndex resets any out-of-range index to 0.
 */
package de.alsanor.framework.rungps.guiuv.horiz_buttons;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;

public class UVHorizSelect2 extends UVHorizImageTextButton
	implements UVActionListener
{
	UVDialog parentDialog;
	UVHorizSelectSelectDialog selectDialog;
	
	String title;
	String dialogTitle;
	int selectedItemIndex;
	String[] items;
	
	public UVHorizSelect2(String ID, String aTitle, String aDialogTitle, String[] theItems, int aSelectedItem)
	{
		super(ID, "select_button_down_arrow", "< >");
	  this.title = aTitle;
	  this.dialogTitle = aDialogTitle;
	  this.selectedItemIndex = aSelectedItem;
	  this.items = theItems;
	  
	  checkSelectedItemIndex();
	  updateButtonText();
	} // public UVHorizSelect2
	
	public UVHorizSelect2(String ID, String aTitle, String[] theItems, int aSelectedItem)
	{
		super(ID, "select_button_down_arrow", "< >");
	  this.title = aTitle;
	  this.dialogTitle = aTitle;
	  this.selectedItemIndex = aSelectedItem;
	  this.items = theItems;
	  
	  checkSelectedItemIndex();
	  updateButtonText();
	} // public UVHorizSelect2
	
	
	private void checkSelectedItemIndex()
	{
		if(selectedItemIndex < 0) selectedItemIndex = 0;
		if(selectedItemIndex >= items.length) selectedItemIndex = 0;
	}
	
	public void Select(String selectedItem)
	{
		if(selectedItem == null) return;
		// An unknown non-null item leaves the current selection unchanged.
		for(int i = 0; i < items.length; i++) if(selectedItem.equals(items[i])) { selectedItemIndex = i; break; }
		updateButtonText();
	}
	
	public void Select(int anIndex)
	{
		selectedItemIndex = anIndex;
		checkSelectedItemIndex();
		updateButtonText();
	}

	void updateButtonText()
	{
	  // A null title shows just the item, while an empty title still adds the ": " prefix.
	  SetText(title == null ? GetSelectedItem() : title + ": " + GetSelectedItem());
	}
	
	@Override
	public void Click()
	{
		// The parent is captured on every click, replacing any value given to SetParentDialog, so
		// the picker returns to whichever dialog opened it.
		parentDialog = UVGui.GetInstance().getCurrentlyDisplayedDialog();
  	selectDialog = new UVHorizSelectSelectDialog(id, dialogTitle,
  			items, items[selectedItemIndex], this);
  	UVGui.GetInstance().DisplayDialog(selectDialog);
	}
	
	public void SetParentDialog(UVDialog aParentDialog)
	{
		parentDialog = aParentDialog;
	}
	
  public String GetSelectedItem()
  {
    checkSelectedItemIndex();
    return items[selectedItemIndex];
  }
  
  public int GetSelectedIndex()
  {
    return selectedItemIndex;
  }
  
  @Override
  public void UVAction(UVGuiObject anObj)
  {
  	// Only the picker created by the latest Click is acted on.
  	if(anObj == selectDialog)
  	{
  		Select(selectDialog.getSelectedItem());
  		updateButtonText();
    	if(actionListener != null) actionListener.UVAction(this);
    	if(parentDialog != null) UVGui.GetInstance().DisplayDialog(parentDialog);
    	else UVGui.GetInstance().RemoveDialog();
  	}
  }
} // public class UVHorizSelect2
