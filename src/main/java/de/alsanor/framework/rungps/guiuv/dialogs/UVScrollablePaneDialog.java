/*
 * A dialog showing a vertically scrolling list of buttons, with a headline, a slider strip with up
 * and down page buttons, an OK button and an optional cancel button. Entries are added with
 * AddButton. SetDimension then derives buttonsPerPage and numberOfPages from the free height and
 * lays the entries out, and each Paint places the visible rows again from topButtonIndex and
 * offsetY. Keys, mouse drags and the page buttons all change the shared selectedButtonIndex,
 * topButtonIndex and offsetY, skipping UVHorizRuler separators. Every button reports its click to
 * UVAction, which tells the dialog listener the dialog id, or the id plus ":" plus the list
 * button's id.
 */
package de.alsanor.framework.rungps.guiuv.dialogs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

import java.util.Vector;

/**
 * The dialog registers itself as action listener of every child button it creates or receives, so
 * every click ends up in UVAction.
 */
public class UVScrollablePaneDialog
extends UVDialog
implements UVActionListener
{
	protected String title; 
	
	/**
	 * buttonsAreaHeight is the height between the two gradients minus the footer, and buttonWidth
	 * leaves room for the slider strip; both are only valid after SetDimension.
	 */
	protected int buttonsAreaHeight, buttonWidth;
	protected UVPictureBox topGradient, bottomGradient;
	protected UVTextButton button1;
	protected UVTextButton button2;
	protected UVImageButton upButton;
	protected UVImageButton downButton;
		
	/**
	 * Used as the height of topGradient; SetHeadlineHeight stores its argument unscaled, unlike
	 * SetButtonHeight.
	 */
	protected int headlineHeight = UVGui.Scale(24);
	protected int footerHeight = 0; 
	
	protected int topButtonIndex = 0; // index of the first visible button 
	/**
	 * Kept equal to topButtonIndex * buttonHeight by SetTopButtonIndex, while SetOffsetY goes the
	 * other way and derives topButtonIndex from a pixel offset.
	 */
	protected int offsetY = 0; // scroll offset when scrolling with mouse
	
	protected Paint paint = new Paint(); 
	protected int buttonHeight;
	/**
	 * Starts at 1 so the page count in AddButton can be computed before SetDimension; until then
	 * numberOfPages equals the number of entries.
	 */
	protected int buttonsPerPage = 1; 
	protected int numberOfPages = 0;
	/**
	 * Indexes into buttons counting rulers too, so it is the same as the Vector position.
	 */
	protected int selectedButtonIndex = 0; 
	protected String selectedButtonID; 
	protected int sliderFGColor = UVSkin.color("sliderFG");
	protected int sliderBGColor = UVSkin.color("sliderBG");
	// -----------------------------------------------------------------
	// List of Objects to show
	// -----------------------
	protected final Vector<UVButton> buttons = new Vector<UVButton>(); // in canvas coords
	/**
	 * Counts entries that are not UVHorizRuler; itemDown and itemUp do nothing while it is zero,
	 * because their ruler-skipping recursion needs at least one real button to stop on.
	 */
	protected int numberOfRealButtons = 0;

	// -----------------------------
	// Constructor
	// -----------
	public UVScrollablePaneDialog(String myID, String myTitle, 
						String selectedButtonID, String OKbuttonText, String cancelButtonText)
	{
		super();
		id = myID;
		title = myTitle;
		this.selectedButtonID = selectedButtonID;
		SetBackgroundColor(UVSkin.color("dialogBG"));
		topGradient = new UVPictureBox("gr1", false);
		bottomGradient = new UVPictureBox("gr1", false);
		
		button1 = new UVTextButton(OKbuttonText);
		button1.SetActionListener(this);		
		// button2 stays null without cancel text, and every later use checks for that.
		if(cancelButtonText != null) 
		{
			button2 = new UVTextButton(cancelButtonText);
			button2.SetActionListener(this);
		}
		
		upButton = new UVImageButton();
		upButton.SetPicture("up");
		upButton.SetActionListener(this);
		// backgroundColor was set by SetBackgroundColor a few lines above, so the arrow buttons
		// match the dialog background.
		upButton.SetBackgroundColor(backgroundColor);	
			
		downButton = new UVImageButton();
		downButton.SetPicture("down");
		downButton.SetActionListener(this);
		downButton.SetBackgroundColor(backgroundColor);	
		
		buttonHeight = UVGui.Scale(28);
	}
	 
	/**
	 * With fewer than two pages the index is forced to 0, so a list that fits never scrolls.
	 */
	protected void SetTopButtonIndex(int newIndex)
	{
		if(numberOfPages < 2) newIndex = 0;
		topButtonIndex = newIndex; 
		offsetY = newIndex * buttonHeight;
	}
	
	public void SetButtonHeight(int h)
	{
		// Must be called before SetDimension, because buttonsPerPage is derived there from this
		// height.
		buttonHeight = UVGui.Scale(h);
	}
	
	public void SetHeadlineHeight(int h)
	{
		headlineHeight = h;
	}
	
	public void SetFooterHeight(int h)
	{
		footerHeight = h;
	}
	
	// --------------------------------------------------------------
	// Event handling
	// --------------
	@Override
	public boolean OnKeyDown(char ascii, int keyCode, boolean isLongPress)
	{
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			itemDown();
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			itemUp();
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// pass keys to selected button
			UVButton buttonsArray[] = new UVButton[buttons.size()];
			
			// The list is copied under the lock so an AddButton or RemoveButton from another
			// thread cannot change it while the copy is indexed.
			synchronized(buttons)
			{
				buttonsArray = buttons.toArray(buttonsArray);
			}
			
			int selectedButton = selectedButtonIndex;
			if((selectedButton >= 0) && (selectedButton < buttonsArray.length)) {
				// Left and right are passed to the selected entry's OnKeyUp, and its result
				// becomes this method's result.
				boolean ret = buttonsArray[selectedButton].OnKeyUp(ascii, keyCode, isLongPress);
				invalidate();
				return ret;
			}
		}		
		return false;
	}
	
	@Override
	public boolean OnKeyUp(char ascii, int keyCode, boolean isLongPress) {
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			UVButton buttonsArray[] = new UVButton[buttons.size()];
			
			synchronized(buttons)
			{
				buttonsArray = buttons.toArray(buttonsArray);
			}
			
			int selectedButton = selectedButtonIndex; 
			if((selectedButton >= 0) && (selectedButton < buttonsArray.length)) {
				// Clicking the entry makes it call UVAction, which closes the dialog with that
				// entry's id.
				buttonsArray[selectedButton].Click();
			}			
			invalidate();
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key acts like pressing the OK button.
			button1.Click();
			return true;
		}
			
		return false;
	}
	
	// --------------------------------------------------------------
	// Object Management
	// -----------------
	public void AddButton(UVButton item)
	{
		AddButton(-1, item);
	}
	
	public void AddButton(int itemIndex, UVButton item)
	{		
		item.SetBackgroundColor(backgroundColor);
		item.SetActionListener(this);
		synchronized(buttons)
		{
			// Only appended entries (index -1) are compared with selectedButtonID; entries
			// inserted at a position are not.
			if(itemIndex == -1) { 
				if((selectedButtonID != null)
					&& (selectedButtonID.equals(item.getID()))) 
				{
					// The size before adding is the index the new entry is about to get.
					selectedButtonIndex = buttons.size(); // save index of selected button in anticipation of point in time when dimension is set
					SetTopButtonIndex(buttons.size()); // top button must be before the selected button
				}
				
				buttons.add(item);
			} else buttons.insertElementAt(item, itemIndex);
			
			// Ceiling division, for example 7 entries at 3 per page gives (7 + 2) / 3 = 3 pages.
			numberOfPages = (buttons.size() + buttonsPerPage - 1) / buttonsPerPage;
			
			if(!(item instanceof UVHorizRuler)) numberOfRealButtons++;
			
			// updating the layout of the buttons is not done here
			// SetDimension() will be called soon
		}
	}
	
	public void RemoveButton(UVButton item)
	{
		synchronized(buttons)
		{
			buttons.remove(item);
			// Mirrors AddButton, which counts only non-ruler entries in numberOfRealButtons.
			if(!(item instanceof UVHorizRuler)) numberOfRealButtons--;
		}
	}
	
	// -----------------------------------------------------
	// Painting
	// --------	
	@Override
	public void Paint(Canvas canvas)
	{
		// Nothing is drawn before SetDimension has given the dialog a size.
		if((width == 0) || (height == 0)) return;		
		// call Paint of all childs:
		UVButton buttonsArray[] = new UVButton[buttons.size()];
		
		synchronized(buttons)
		{
			buttonsArray = buttons.toArray(buttonsArray);
		}
		
		for(int i=0; i<buttonsArray.length; i++) {
			buttonsArray[i].SetPressed(i == selectedButtonIndex);
		}
			
		int buttonsStartY = y + topGradient.getHeight() ;
		int lastButtonY = 0;
		
		int i;
		// Rows above the visible window are moved to 100 pixels above the dialog's top.
		for(i=0; i<topButtonIndex && i<buttons.size(); i++) {
			// paint buttons above visible area in out-of-view position:
			buttonsArray[i].SetDimension(0, y - 100, buttonWidth, buttonHeight);
		}
		
		// Two rows beyond a page are drawn so partly scrolled rows show while dragging. Example:
		// top 4, 5 per page, height 28 and offsetY 112 draws indices 4 to 10, and index 4 lands at
		// yOffset 28*4 - 112 = 0, right below the top gradient.
		for(; i<=(topButtonIndex + buttonsPerPage + 1) && i<buttonsArray.length; i++) {
			UVButton button = buttonsArray[i];
			int yOffset = buttonHeight * i - offsetY;
			lastButtonY = buttonsStartY + yOffset;
			button.SetDimension(x, lastButtonY, 
					buttonWidth, buttonHeight);
			button.Paint(canvas);
		}
		
		for(; i<buttonsArray.length; i++) {
			// paint buttons below visible area in out-of-view position:
			buttonsArray[i].SetDimension(0, -100, buttonWidth, buttonHeight);
		}
		 			
		// Fills from the end of the last drawn row down to the bottom gradient with the background
		// colour.
		int buttonsEndY = lastButtonY + buttonHeight;		
		if(buttonsEndY < y + height - bottomGradient.getHeight()) {
			paint.setColor(backgroundColor);
			// prevent next button behind the visible button from slightly appearing
			canvas.drawRect(0, buttonsEndY, width - upButton.getWidth(), 
					y + height - bottomGradient.getHeight(), 
					paint);
		}
		
		// slider background
		paint.setColor(sliderBGColor);
		paint.setStyle(Paint.Style.FILL);
		int sliderWidth = upButton.getWidth();
		canvas.drawRect(x + width - sliderWidth, y + topGradient.getHeight(), 
				x + width, y + topGradient.getHeight() + buttonsAreaHeight, 
				paint); 
		
		// slider movable part
		if((numberOfPages > 1) && (buttons.size() > 0)) {
			// Thumb size is proportional to the visible share. Example: area 280, 10 per page and
			// 25 entries give a 112-pixel thumb, and with topButtonIndex 15 its top is (280 - 112)
			// * 15 / 25 = 100.
			int sliderMovableHeight = buttonsAreaHeight * buttonsPerPage / buttons.size();
			int sliderTop = (buttonsAreaHeight - sliderMovableHeight) * topButtonIndex / buttons.size();
			paint.setColor(sliderFGColor);		
			canvas.drawRect(x + width - sliderWidth, y + topGradient.getHeight() + sliderTop, 
					x + width, 
					y + topGradient.getHeight() + sliderTop + sliderMovableHeight, 
					paint); 
		}
		
		// The arrow buttons, gradients and bottom buttons are painted after the list rows so they
		// cover any row drawn beneath them.
		upButton.Paint(canvas);
		downButton.Paint(canvas);
		topGradient.Paint(canvas);
		bottomGradient.Paint(canvas);
		button1.Paint(canvas);
		if(button2 != null) button2.Paint(canvas);
				
		paint.setColor(Color.WHITE);
		float headlineFontScaledSize = 15.0F; 
		paint.setTextSize(UVGui.ScaleFont(headlineFontScaledSize));
		Paint.FontMetrics m = paint.getFontMetrics();
		// The title baseline is placed one full font height (bottom minus top) below the dialog's
		// top.
		int h = (int)(m.bottom - m.top);
		canvas.drawText(title, UVGui.Scale(3), y + h, paint);
	}

	// ----------------------------------------------
	@Override
	public void SetDimension(int myX, int myY, int myWidth, int myHeight)
	{		
		super.SetDimension(myX, myY, myWidth, myHeight);
	
		// These sizes are multiplied by UVGui.scale directly instead of going through UVGui.Scale.
		int button1Height = (int)(UVGui.scale * 27.0);
		int button1Width = (int)(UVGui.scale * 110.0);
		button1.SetDimension(UVGui.Scale(3), 
				myY + myHeight - button1Height - 2,
				button1Width, button1Height);
		// The cancel button mirrors the OK button against the right edge, 3 scaled pixels in.
		if(button2 != null)
			button2.SetDimension(myWidth - button1Width - UVGui.Scale(3), 
				myY + myHeight - button1Height - 2,
				button1Width, button1Height);
		
		topGradient.SetDimension(0, myY, myWidth, headlineHeight );
		int bottomGradientHeight = (int)(UVGui.scale * 32.0);
		bottomGradient.SetDimension(0, myY + myHeight - bottomGradientHeight, 
									myWidth, bottomGradientHeight);		
		
		int smallButtonsWidth = UVGui.Scale(15);
		// The up and down buttons each take half of the list area's height on the right edge.
		int smallButtonsHeight = (myHeight - topGradient.getHeight() - bottomGradient.getHeight() - footerHeight) / 2;
				
		upButton.SetDimension(myWidth - smallButtonsWidth, 
				myY + topGradient.getHeight(),
				smallButtonsWidth, smallButtonsHeight);
		
		downButton.SetDimension(myWidth - smallButtonsWidth,
				myY + topGradient.getHeight() + smallButtonsHeight, 
				smallButtonsWidth, smallButtonsHeight);
		
		buttonsAreaHeight = myHeight - topGradient.getHeight() - bottomGradient.getHeight() - footerHeight;
		buttonWidth = myWidth - smallButtonsWidth; 
		
		// calc number of buttons per page
		buttonsPerPage = buttonsAreaHeight / buttonHeight;
		
		numberOfPages = (buttons.size() + buttonsPerPage - 1) / buttonsPerPage;
		if(numberOfPages == 1) SetTopButtonIndex(0);
		
		// Run before LayoutButtons so a preselected ruler moves the selection to the next real
		// entry.
		JumpOverRulers();
		LayoutButtons();
		firstPaint = true;
	}
	
	protected void JumpOverRulers()
	{
		// Only acts when the selection is not the last entry; itemDown then skips one or more
		// rulers.
		synchronized(buttons) {
			if(buttons.size() > 0) if((selectedButtonIndex >= 0) 
					&& (selectedButtonIndex < buttons.size() - 1)) 
			{
				if(buttons.elementAt(selectedButtonIndex) instanceof UVHorizRuler) {
					itemDown();
				}
			}
		}
	}
	
	/**
	 * Places all entries in one column starting offsetY pixels above the list top; Paint later
	 * moves rows outside the window out of view.
	 */
	protected void LayoutButtons()
	{
		if(buttons.size() <= buttonsPerPage) {
			SetTopButtonIndex(0);
		}
		
		int buttonsStartY = y + topGradient.getHeight();
		
		int yWanted = buttonsStartY - offsetY;
		synchronized(buttons)
		{
			for(int i=0; i<buttons.size(); i++) {
				buttons.elementAt(i).SetDimension(0, yWanted, 
						buttonWidth, buttonHeight);
				buttons.elementAt(i).SetPressed(i == selectedButtonIndex);
				yWanted += buttonHeight;
			}
		}
	}
	
	protected void SelectButton(int buttonIndex)
	{
		selectedButtonIndex = buttonIndex;
		invalidate();
	}
	
	public void SelectByID(String id)
	{
		synchronized(buttons)
		{
			// realIndex grows for every non-matching entry, rulers included, so it always equals
			// i.
			int realIndex = 0;
			for(int i=0; i<buttons.size(); i++) {
				if(!buttons.elementAt(i).getID().equals(id)) {
					realIndex++;
					continue;
				}
				SelectButton(realIndex);
				SetTopButtonIndex(realIndex); 
				// Scrolls so the match shows as the third row when possible, for example index 7
				// gives top 5.
				if(topButtonIndex >= 2) SetTopButtonIndex(topButtonIndex-2);
				break;
			}
		}
		invalidate();
	}
	
	public int getButtonIndex(UVButton button)
	{
		// Compares by identity and returns -1 when the button is not in the list.
		for(int i=0; i<buttons.size(); i++) 
			if((UVButton)buttons.elementAt(i) == button) return i;
		return -1;
	}
	
	protected void itemDown()
	{
		itemDown(topButtonIndex, selectedButtonIndex);
	}
	
	protected void itemDown(int topButtonIndexWhenOperationStarted, int selectedButtonIndexWhenOperationStarted)
	{
		if(buttons.size() != 0) if(numberOfRealButtons != 0) {
			selectedButtonIndex ++;
			// Moving past the last entry wraps to the first and scrolls back to the top.
			if(selectedButtonIndex >= buttons.size()) {
				selectedButtonIndex = 0;
				SetTopButtonIndex(0);
			} else {
				// Scrolls one row when the selection leaves the page. Example: top 3 with 5 per
				// page and selection moving to 8 makes top 4.
				if(selectedButtonIndex >= topButtonIndex + buttonsPerPage) {
					SetTopButtonIndex(topButtonIndex + 1);
				}
			}
			
			// A ruler is skipped by recursing; the numberOfRealButtons check above guarantees a
			// real entry is reached.
			if(buttons.elementAt(selectedButtonIndex) instanceof UVHorizRuler) {
				itemDown(topButtonIndexWhenOperationStarted, selectedButtonIndexWhenOperationStarted);
			} else invalidate();
		}
	}
	
	protected void itemUp()
	{
		itemUp(topButtonIndex, selectedButtonIndex);
	}
	
	protected void itemUp(int topButtonIndexWhenOperationStarted, int selectedButtonIndexWhenOperationStarted)
	{
		if(buttons.size() != 0) if(numberOfRealButtons != 0) {			
			selectedButtonIndex--;
			if(selectedButtonIndex < 0) {
				selectedButtonIndex = buttons.size() - 1;
				// Wrapping to the last entry sets the top to that entry itself when the list is
				// longer than a page, for example 20 entries at 5 per page give top 19.
				SetTopButtonIndex((selectedButtonIndex < buttonsPerPage) ? 0 : selectedButtonIndex);
			} else {
				if(selectedButtonIndex < topButtonIndex) {
					SetTopButtonIndex(topButtonIndex - 1);
				}
			}
			
			if(buttons.elementAt(selectedButtonIndex) instanceof UVHorizRuler) {
				itemUp(topButtonIndexWhenOperationStarted, selectedButtonIndexWhenOperationStarted);
			} else invalidate();			
		}
	}
	
	protected void pageDown()
	{
		if(numberOfPages > 1) {
			// Moves half a page, for example 6 per page scrolls 3 rows, and the selection jumps to
			// the new top row.
			int inc = buttonsPerPage / 2;
			if(topButtonIndex + inc < buttons.size()) {
				SetTopButtonIndex(topButtonIndex + inc);
				selectedButtonIndex = topButtonIndex;
				if(buttons.elementAt(selectedButtonIndex) instanceof UVHorizRuler) itemDown();
			}
		}
	}
	
	protected void pageUp()
	{
		if(numberOfPages > 1) {
			int dec = buttonsPerPage / 2;
			SetTopButtonIndex(topButtonIndex - dec);
			// SetTopButtonIndex may store a negative index first; this clamps it back to 0.
			if(topButtonIndex < 0) SetTopButtonIndex(0);
			selectedButtonIndex = topButtonIndex;
			if((UVButton)buttons.elementAt(selectedButtonIndex) instanceof UVHorizRuler) itemDown();
		}
	}
	
	// ------------------------------------------------------------
	// Mouse Input Processing
	// ----------------------
	int mouseDownX, mouseDownY, mouseY;
	/**
	 * Drag state: the press position, the last y seen and whether the drag actually moved.
	 */
	boolean moveMode = false;
	boolean moveModeMouseWasMovedWhileMouseDown = false;
	@Override
	public boolean OnMouseMove(int myX, int myY)
	{			
		int xDiff = Math.abs(mouseDownX - myX);
		int yDiff = Math.abs(mouseDownY - myY);
		if(moveMode) {
			// Distances are measured from the press point, so a drag starts only after more than 4
			// scaled pixels of mostly vertical travel.
			if((yDiff > UVGui.Scale(4)) && (yDiff > xDiff)) {
				moveModeMouseWasMovedWhileMouseDown = true;
				int yd = myY - mouseY;
				// Content scrolls opposite to the finger at twice its speed: moving down 10 pixels
				// lowers offsetY by 20.
				SetOffsetY(offsetY - 2 * yd);
				mouseY = myY;
				return true;
			}
		}
		
		UVButton buttonsArray[] = new UVButton[buttons.size()];

		synchronized(buttons)
		{
			buttonsArray = buttons.toArray(buttonsArray);
		}
		
		boolean ret = false;
		
		// pass mouse move to childs
		for(int i=0; i<buttonsArray.length; i++)
		{	
			ret |= buttonsArray[i].OnMouseMove(myX, myY);
		}
		
		if(ret) invalidate();
		
		return ret;
	}
	
	void SetOffsetY(int newY)
	{
		// Clamps the offset to 0 up to (n - 1) * buttonHeight - 1; with 10 entries of height 28
		// the maximum is 251, giving topButtonIndex 8.
		if(newY < 0) newY = 0;
		else if(newY >= (buttons.size() - 1) * buttonHeight) newY = (buttons.size() - 1) * buttonHeight - 1;		
		
		topButtonIndex = newY / buttonHeight;
		offsetY = newY;
	}

	@Override
	public boolean OnMouseDown(int myX, int myY)
	{
		button1.OnMouseDown(myX, myY);
		if(button2 != null) button2.OnMouseDown(myX, myY);
		upButton.OnMouseDown(myX, myY);
		downButton.OnMouseDown(myX, myY);
		
		UVButton buttonsArray[] = new UVButton[buttons.size()];
		
		synchronized(buttons)
		{
			buttonsArray = buttons.toArray(buttonsArray);
		}
		
		// pass mouse events to childs
		for(int i=0; i<buttonsArray.length; i++) 
		{
			// Pressing a real entry selects it; rulers are never selected by touch.
			if(buttonsArray[i].IsWithin(myX, myY)) {
				if(!(buttonsArray[i] instanceof UVHorizRuler))
					SelectButton(i);
			}
			buttonsArray[i].OnMouseDown(myX, myY);
		}		
		
		// Dragging is armed only for a multi-page list and a press inside the list area, left of
		// the slider.
		if(numberOfPages > 1) {
			if(myX < width - upButton.getWidth()) {
				if(myY > topGradient.getHeight()) { 
					if(myY < height - bottomGradient.getHeight() - footerHeight) {
						mouseDownX = myX;
						mouseDownY = myY;
						mouseY = myY;
						moveMode = true;
						moveModeMouseWasMovedWhileMouseDown = false;
					}
				}
			}
		}
		
		invalidate();
		return true;
	}
	
	@Override
	public boolean OnMouseUp(int myX, int myY)
	{
		// A release that ends a real drag is consumed, so no button reacts to it.
		if(moveMode) {
			moveMode = false;
			if(moveModeMouseWasMovedWhileMouseDown) {
				invalidate();
				return true;
			}
		}
			
		// The OK, cancel and arrow buttons get the release before the list entries.
		if(button1.OnMouseUp(myX, myY)) return true;
		if(button2 != null) if(button2.OnMouseUp(myX, myY)) return true;
		if(upButton.OnMouseUp(myX, myY)) return true;
		if(downButton.OnMouseUp(myX, myY)) return true;
		
		UVButton buttonsArray[] = new UVButton[buttons.size()];
		
		synchronized(buttons)
		{
			buttonsArray = buttons.toArray(buttonsArray);
		}
		
		// pass mouse events to childs
		for(int i=0; i<buttonsArray.length; i++)
		{
			if(buttonsArray[i].IsWithin(myX, myY)) {
				if(!(buttonsArray[i] instanceof UVHorizRuler))
					SelectButton(i);
			}
			buttonsArray[i].OnMouseUp(myX, myY);
		}
		
		invalidate();
		
		return true;
	}

	// -------------------------------------------------------------
	// User Action Processing
	// ----------------------
	@Override
	public void UVAction(UVGuiObject item)
	{
		// The arrow buttons only scroll and never close the dialog.
		if(item == upButton) {
			pageUp();
			invalidate();
			return;
		}
		if(item == downButton) {
			pageDown();
			invalidate();
			return;
		}
		
		if(item == button1) {
			if(listener != null) listener.DialogExited(id, true);
			return;
		}
		if(item == button2) {
			if(listener != null) listener.DialogExited(id, false);
			return;
		}
		
		// dialog exit by selecting a list button:
		if(item instanceof UVButton) {
			if(listener != null) listener.DialogExited(id + ":" + ((UVButton)item).getID(), true);
			return;
		}
	}
}
