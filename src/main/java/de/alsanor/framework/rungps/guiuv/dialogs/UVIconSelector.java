/*
 * Presents icon buttons in a paged grid laid out by SetDimension and reports the chosen icon's id
 * to the listener. When the icons do not fit on one page, each page holds one icon fewer and uses
 * its bottom-right cell for a next-page button that cycles through the pages. The d-pad moves a
 * focus position (col, row, currentPage) that marks one button as pressed. A row equal to rows
 * stands for the finish button below the grid.
 */
package de.alsanor.framework.rungps.guiuv.dialogs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageTextButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

import java.util.Vector;

public class UVIconSelector extends UVDialog implements UVActionListener {

    /**
     * These texts are shared by all selectors. SetTransTexts must run before construction because
     * the constructor reads them.
     */
    static String nextPageText1="", nextPageText2="", finishedButtonText="";
    
	public static void SetTransTexts(String nextPageText11, String nextPageText21, String finisheButtonText1) {
		nextPageText1 = nextPageText11;
		nextPageText2 = nextPageText21;
		finishedButtonText = finisheButtonText1;
	}
    
	String title;
	int cols;
	int rows;
    boolean isVertical = true;
    int col = 0, row = 0; 
    /**
     * buttonsPerPageMinus1 is the number of icons each page holds when there is more than one
     * page.
     */
    int buttonsPerPage = 6, buttonsPerPageMinus1 = 5;
    int currentPage = 0;
    int lastRenderedPage = -1;

	Paint textPaint = new Paint();
	
	Vector<UVImageTextButton> iconButtons = new Vector<UVImageTextButton>();
	protected UVImageTextButton nextPageButton;
	protected UVTextButton button1;
	UVPictureBox topGradient, bottomGradient;

	public UVIconSelector(String title) {
		this.title = title;
		SetBackgroundColor(UVSkin.color("dialogBG"));

		topGradient = new UVPictureBox("gr1", false);
		bottomGradient = new UVPictureBox("gr1", false);

		button1 = new UVTextButton(finishedButtonText);
		button1.SetActionListener(this);
		nextPageButton = new UVImageTextButton("nextPage", "nextPage", nextPageText1, nextPageText2);
		nextPageButton.SetBackgroundColor(backgroundColor);
		nextPageButton.SetActionListener(this);

		textPaint.setTextSize(UVGui.ScaleFont(UVGui.stdTextSize));
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Walks the cells in page order, skipping the next-page cell when there are several pages, and
	 * counts icons until the id matches. Until SetDimension has set rows and cols, the loops run
	 * zero times.
	 */
	public void SelectID(String id) {
		int iconIndex = 0;
		outerloop:
		for (int iPage = 0; iPage < NumberOfPages(); iPage++)
			for (int iRow = 0; iRow < rows; iRow++)
				for (int iCol = 0; iCol < cols; iCol++) {
					if ((NumberOfPages() <= 1) || (iCol < cols - 1) || (iRow < rows - 1)) {
						if (iconButtons.elementAt(iconIndex).getID().equals(
								id)) {
							SetPressed(false);
							col = iCol;
							row = iRow;
							currentPage = iPage;
							SetPressed(true);
							break outerloop;
						}
						iconIndex++;
						if (iconIndex >= iconButtons.size())
							break outerloop;
					}
				}
	}

	/**
	 * Applies p to whichever button the focus position names. Callers clear the mark before moving
	 * the focus and set it again afterwards.
	 */
	void SetPressed(boolean p) {
		UVButton b = GetActiveButton();
		if (b != null)
			b.SetPressed(p);
	}

	UVButton GetActiveButton() {
		if (iconButtons.size() == 0)
			return null;
		if (row == rows)
			return button1;
		if (NumberOfPages() > 1)
			if ((col == cols - 1) && (row == rows - 1))
				return nextPageButton;
		// For example, with cols 2 and rows 3, focus on page 1 at row 1, col 1 maps to icon 1 * 5
		// + 1 * 2 + 1 = 8.
		if (ButtonExists())
			return iconButtons.elementAt(currentPage * buttonsPerPageMinus1 + row
					* cols + col);
		return null;
	}

	/**
	 * Wraps the focus: stepping below the finish row returns to row 0, stepping above row 0 goes
	 * to the finish row, and columns wrap around.
	 */
	void ClipColRow() {
		if (row > rows) {
			row = 0;
		}
		if (col >= cols) {
			col = 0;
		}
		if (row < 0)
			row = rows;
		if (col < 0)
			col = cols - 1;
	}

	public boolean OnKeyDown(char c, int keyCode, boolean longPress) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			SetPressed(false);
			// Steps down until it reaches an existing cell. On a short row it tries column 0 and
			// then the last column before stepping further. The loop ends at the latest on the
			// finish row, which ButtonExists always accepts.
			do {
				row++;
				ClipColRow();
				if (!ButtonExists()) {
					int save = col;
					col = 0;
					if (!ButtonExists()) {
						col = cols - 1;
						if (!ButtonExists())
							col = save;
					}
				}
			} while (!ButtonExists());
			SetPressed(true);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			SetPressed(false);
			do {
				row--;
				ClipColRow();
				if (!ButtonExists()) {
					int save = col;
					col = 0;
					if (!ButtonExists()) {
						col = cols - 1;
						if (!ButtonExists())
							col = save;
					}
				}
			} while (!ButtonExists());
			SetPressed(true);
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			SetPressed(false);
			do {
				col++;
				ClipColRow();
			} while (!ButtonExists() && iconButtons.size() > 0);
			SetPressed(true);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			SetPressed(false);
			do {
				col--;
				ClipColRow();
			} while (!ButtonExists() && iconButtons.size() > 0);
			SetPressed(true);
			return true;
		}
		return false;
	}

	public boolean OnKeyUp(char c, int keyCode, boolean longPress) {

		// Back and menu both act as the finish button, which exits with a null id.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (button1 != null) {
				button1.Click();
				return true;
			}
		}

		// Center clicks the focused button, but the event is still reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			UVButton b = GetActiveButton();
			if (b != null)
				b.Click();
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			button1.Click();
			return true;
		}

		return false;
	}

	/**
	 * Splits the caption at the first '|' into two lines, so "Long|Run" gives "Long" and "Run". A
	 * bar at position 0, or no bar, leaves the caption whole with an empty second line.
	 */
	public void AddIcon(String id, String iconFileName, String caption1) {
		int barPos = caption1.indexOf('|');
		String caption2;
		if (barPos > 0) {
			caption2 = caption1.substring(barPos + 1);
			caption1 = caption1.substring(0, barPos);
		} else caption2 = "";
		AddIcon(id, iconFileName, caption1, caption2);
	}
	
	public void AddIcon(String id, String iconFileName, String caption1, String caption2) {
		UVImageTextButton iconTextButton = new UVImageTextButton(id, iconFileName, caption1, caption2);
		iconTextButton.SetBackgroundColor(backgroundColor);
		iconTextButton.SetActionListener(this);
		iconTextButton.SetPaintFromDoubleBufferMode(true);
		iconButtons.add(iconTextButton);
	}

	public void Paint(Canvas c) {
		if (width == 0 || height == 0)
			return;
		bottomGradient.Paint(c);
		button1.Paint(c);
		PaintIconButtons(c);
	}

	void PaintIconButtons(Canvas c) {
		topGradient.Paint(c);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int textHeight = (int) (fm.bottom - fm.top);
		textPaint.setColor(Color.WHITE);
		c.drawText(title + " " + (currentPage + 1) + " / "
				+ NumberOfPages(), UVGui.Scale(3), y + textHeight, textPaint);
		// With textPaint switched to the background color, this fills the area between the strips
		// before the page's icons are drawn over it.
		textPaint.setColor(backgroundColor);
		c.drawRect(0, y + topGradient.getHeight(), width, y + height - bottomGradient.getHeight(), textPaint);
		// Only the current page's icons are drawn, from currentPage * buttonsPerPageMinus1 up to
		// the start of the next page.
		if (NumberOfPages() > 1) {
			for (int i = currentPage * buttonsPerPageMinus1; i < iconButtons.size()
					&& i < (currentPage + 1) * buttonsPerPageMinus1; i++)
				iconButtons.elementAt(i).Paint(c);
	        nextPageButton.Paint(c);
		} else
			for (int i = 0; i < iconButtons.size(); i++)
				iconButtons.elementAt(i).Paint(c);
	}

	public void SetDimension(int x, int y, int width, int height) {
		super.SetDimension(x, y, width, height);
		lastRenderedPage = -1;
		// The pressed mark is cleared before the grid shape changes, because GetActiveButton
		// depends on rows and cols. It is set again for the reset focus.
		SetPressed(false);
        // Portrait gives 2 columns by 3 rows, a square gives 2 by 2, and landscape gives 3 by 2.
        isVertical = (width < height);
        if (isVertical) {
        	cols = 2;
        	rows = 3;
        } else {
        	cols = (width == height) ? 2 : 3;
        	rows = 2;
        }
        buttonsPerPage = cols * rows;
        buttonsPerPageMinus1 = buttonsPerPage - 1;
        col = 0;
        row = 0;
        // A new shape can lower the page count, so the current page is pulled back to the last
        // page.
        if (currentPage >= NumberOfPages())
        	currentPage = NumberOfPages() - 1;
        SetPressed(true);
        
		int xButtonWidth = (int) (150.0f * UVGui.scale);
		int xButtonHeight = (int) (31.0f * UVGui.scale);
		button1.SetDimension((width - xButtonWidth) / 2, y + height - xButtonHeight - 2, xButtonWidth, xButtonHeight);

		topGradient.SetDimension(0, y, width, (int) (24.0f * UVGui.scale));

		bottomGradient.SetDimension(0, y + height - (int) (36.0f * UVGui.scale), width, (int) (36.0f * UVGui.scale));

		int pad = UVGui.Scale(2);
		int h = height - topGradient.getHeight() - bottomGradient.getHeight();
		int iconStandardWidth = width / cols;
		int iconStandardWidthMinusPad = iconStandardWidth - pad * 2;
		int iconStandardHeight = h / rows;
		int iconStandardHeightMinusPad = iconStandardHeight - pad * 2;
		int numberOfPages = NumberOfPages();

		int pageIndex = 0;
		int iconCol = 0, iconRow = 0;
		// Icons are placed left to right, row by row. With several pages the position restarts
		// after each page's buttonsPerPageMinus1 icons, so every page reuses the same cells.
		for (int i = 0; i < iconButtons.size(); i++) {
			UVImageTextButton button = iconButtons.elementAt(i);
			button.SetDimension(iconCol * (iconStandardWidthMinusPad + pad * 2)
					+ pad, y + topGradient.getHeight() + pad
					+ iconRow * (iconStandardHeightMinusPad + pad * 2),
					iconStandardWidthMinusPad, iconStandardHeightMinusPad);
			if (iconCol == cols - 1) {
				iconRow++;
				iconCol = 0;
			} else
				iconCol++;
			pageIndex++;
			if (numberOfPages > 1) {
				if (pageIndex == buttonsPerPageMinus1) {
					iconCol = 0;
					iconRow = 0;
					pageIndex = 0;
				}
			}
		}
		if (numberOfPages > 1)
			nextPageButton.SetDimension((cols - 1) * (iconStandardWidthMinusPad + pad * 2) + pad,
					y + topGradient.getHeight() + pad
							+ (rows - 1)
							* (iconStandardHeightMinusPad + pad * 2),
					iconStandardWidthMinusPad, iconStandardHeightMinusPad);
	}

	/**
	 * For example, 13 icons with 6 cells per page give (13 + 5 - 1) / 5 = 3 pages.
	 */
	int NumberOfPages() {
		if (iconButtons.size() <= buttonsPerPage)
			return 1;
		// with several pages one slot per page holds the next-page button
		return (iconButtons.size() + buttonsPerPageMinus1 - 1)
				/ buttonsPerPageMinus1;
	}

	/**
	 * With 13 icons and 5 per page, the last page holds ((13 - 1) % 5) + 1 = 3.
	 */
	int ItemsOnPage() {
        if (NumberOfPages() == 1)
        	return iconButtons.size();
        else if (currentPage == NumberOfPages()-1)
        	return ((iconButtons.size()-1) % buttonsPerPageMinus1) + 1;
        else
        	return buttonsPerPageMinus1;
	}

	/**
	 * The finish row and, with several pages, the next-page cell always count as existing. Any
	 * other cell exists when its index on the page is below ItemsOnPage.
	 */
	boolean ButtonExists() {
		if (row == rows)
			return true;
        if (NumberOfPages() > 1)
            if (col == cols - 1)
                if (row == rows - 1)
                	return true;
        if ((col < 0) || (row < 0))
        	return false;
        return ((row*cols)+col) < ItemsOnPage();
	}

	/**
	 * Only the current page's icons get the event, because all pages share the same cells.
	 */
	public boolean OnMouseDown(int x, int y) {
		button1.OnMouseDown(x, y);
		if (NumberOfPages() > 1) {
			for (int i = currentPage * buttonsPerPageMinus1; i < iconButtons.size()
					&& i < (currentPage + 1) * buttonsPerPageMinus1; i++)
				iconButtons.elementAt(i).OnMouseDown(x, y);
			nextPageButton.OnMouseDown(x, y);
		} else {
			for (int i = 0; i < iconButtons.size(); i++)
				iconButtons.elementAt(i).OnMouseDown(x, y);
		}
		return true;
	}

	public boolean OnMouseUp(int x, int y) {
		button1.OnMouseUp(x, y);

		if (NumberOfPages() > 1) {
			for (int i = currentPage * buttonsPerPageMinus1; i < iconButtons.size()
					&& i < (currentPage + 1) * buttonsPerPageMinus1; i++)
				iconButtons.elementAt(i).OnMouseUp(x, y);
			nextPageButton.OnMouseUp(x, y);
		} else {
			for (int i = 0; i < iconButtons.size(); i++)
				iconButtons.elementAt(i).OnMouseUp(x, y);
		}
		return true;
	}

	public void UVAction(UVGuiObject button) {
		// nextPageButton is itself a UVImageTextButton, so this test must come before the
		// instanceof check, or paging would exit with its id. Advancing past the last page wraps
		// to page 0.
		if (button == nextPageButton) {
			SetPressed(false);
			currentPage++;
			if (currentPage >= NumberOfPages())
				currentPage = 0;
			SetPressed(true);
			invalidate();
			return;
		}
		if (button instanceof UVImageTextButton) {
			if (listener != null)
				listener.DialogExited(((UVImageTextButton) button).getID(), true);
			return;
		} else {
			if (listener != null)
				listener.DialogExited(null, true);
			return;
		}
	}

}
