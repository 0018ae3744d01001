/*
 * Places a panel's children on a grid whose column count, row count and per-child cells depend on
 * whether the screen is square, landscape or portrait. UVLayoutablePanel passes its bounds and
 * child list to SetDimension. That method gives each child, in order, the next four-entry cell
 * from the active positions array and collapses any children beyond the array to zero size.
 */
package de.alsanor.framework.rungps.guiuv.panels;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;

import java.util.Vector;

public class UVPanelLayout {

	String panelName;
	int portraitCols, portraitRows, squareCols,
		squareRows, landscapeCols, landscapeRows;

	short[] portraitPositions;
	short[] squarePositions;
	short[] landscapePositions;

	public UVPanelLayout(String panelName,
			int portraitCols, int portraitRows, short[] portraitPositions,
			int squareCols, int squareRows, short[] squarePositions,
			int landscapeCols, int landscapeRows, short[] landscapePositions) {
		this.panelName = panelName;
		
		this.portraitCols = portraitCols;
		this.portraitRows = portraitRows;
		this.portraitPositions = portraitPositions;
		
		this.squareCols = squareCols;
		this.squareRows = squareRows;
		this.squarePositions = squarePositions;
		
		this.landscapeCols = landscapeCols;
		this.landscapeRows = landscapeRows;
		this.landscapePositions = landscapePositions;
	}

	public int SetDimension(int panelX, int panelY, int panelWidth,
			int panelHeight, Vector<UVGuiObject> children) {

		boolean isH = UVGui.isHorizontal;
		boolean isS = UVGui.isSquare;
		
		// Square takes precedence over orientation; otherwise isHorizontal picks landscape or
		// portrait.
		int numCols = squareCols;
		int numRows = squareRows;
		short[] positions = squarePositions;
		if(!isS) {
			if(isH) {
				numCols = landscapeCols;
				numRows = landscapeRows;
				positions = landscapePositions;
			} else {
				numCols = portraitCols;
				numRows = portraitRows;
				positions = portraitPositions;
			}
		}

		int border = UVGui.Scale(2);
		// Cell width after the borders are removed; for example, width 300 with 3 columns and
		// border 2 gives (300-4)/3 = 98.
		int objWidth = (panelWidth - (numCols - 1) * border) / numCols;
		int objHeight = (panelHeight - (numRows - 1) * border) / numRows;
		int numObjsOnScreen = 0;

		// positions holds four entries per object: column, row, column span, row span
		for(int i = 0; i < children.size(); i++) {
			UVGuiObject obj = children.elementAt(i);
			int objIndex = numObjsOnScreen * 4;
			if(objIndex >= positions.length)
				break;
			int column = positions[objIndex];
			int row = positions[objIndex + 1];
			int numCols2 = positions[objIndex + 2];
			int numRows2 = positions[objIndex + 3];
			boolean is1 = (column + numCols2) == numCols;
			boolean is2 = (row + numRows2) == numRows;

			// A cell at column 1 spanning 2 then gets x 100 and width 2*100-2 = 198, widened below
			// to 300-100 = 200 because it ends at the last column, which absorbs the division
			// remainder. The stretch applies only when the panel is over 100 wide or high.
			int objX = column * (objWidth + border);
			int objY = row * (objHeight + border);
			int w = numCols2 * (objWidth + border) - border;
			// objects in the last column / row stretch to the panel edge
			if(is1 && panelWidth > 100)
				w = panelWidth - objX;
			int h = numRows2 * (objHeight + border) - border;
			if(is2 && panelHeight > 100)
				h = panelHeight - objY;

			obj.SetDimension(panelX + objX, panelY + objY, w, h);

			numObjsOnScreen++;
		}

		// Zero size marks the extra children as hidden, and UVPanel skips zero-height children
		// when moving between buttons.
		for(int i = numObjsOnScreen; i < children.size(); i++) {
			UVGuiObject obj = children.elementAt(i);
			obj.SetDimension(0, 0, 0, 0);
		}

		return numObjsOnScreen;
	}

	public String GetName() {
		return panelName;
	}

}
