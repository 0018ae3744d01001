package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import android.graphics.Color;
import android.graphics.Typeface;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.map_images.AtlasFileTileSource;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapImage;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSource;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSourceRegistry;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;

import java.io.File;

public class RatlasMapManagerDialog extends UVScrollablePaneDialog {

    MapSource mapSource;

    UVHorizImageTextButton deleteFileButton;

    /**
     * mapSource must be assigned before loadMapSource, because getFile builds the path from
     * mapSource.name. Loading happens before any field of the source is displayed.
     */
    public RatlasMapManagerDialog(MapSource _mapSource) {
        super("updateMapItems", Trans.t(53), "-", Trans.t(148), null);
        mapSource = _mapSource;
        loadMapSource();

        UVHorizRuler ruler = new UVHorizRuler("", null, Trans.t(106) + ":");
        ruler.SetFontStyle(Typeface.BOLD);
        AddButton(ruler);

        ruler = new UVHorizRuler("", null, _mapSource.name);
        ruler.SetIndentPixels(UVGui.Scale(15));
        ruler.SetForeColor(Color.BLACK);
        AddButton(ruler);

        ruler = new UVHorizRuler("", null, Trans.t(809) + ":");
        ruler.SetFontStyle(Typeface.BOLD);
        AddButton(ruler);

        ruler = new UVHorizRuler("", null, _mapSource.copyright);
        ruler.SetIndentPixels(UVGui.Scale(15));
        ruler.SetForeColor(Color.BLACK);
        AddButton(ruler);

        ruler = new UVHorizRuler("", null, Trans.t(810) + ":");
        ruler.SetFontStyle(Typeface.BOLD);
        AddButton(ruler);

        ruler = new UVHorizRuler("", null, _mapSource.name + ".ratlas");
        ruler.SetIndentPixels(UVGui.Scale(15));
        ruler.SetForeColor(Color.BLACK);
        AddButton(ruler);

        ruler = new UVHorizRuler("", null, Trans.t(811) + ":");
        ruler.SetFontStyle(Typeface.BOLD);
        AddButton(ruler);

        ruler = new UVHorizRuler("", null,
                _mapSource.minZoom + " - " + _mapSource.maxZoom);
        ruler.SetIndentPixels(UVGui.Scale(15));
        ruler.SetForeColor(Color.BLACK);
        AddButton(ruler);

        // File.length returns 0 for a missing file, so the size then reads "0 KB".
        File file = getFile();
        long len = file.length();
        ruler = new UVHorizRuler("", null, Trans.t(812) + ":");
        ruler.SetFontStyle(Typeface.BOLD);
        AddButton(ruler);

        ruler = new UVHorizRuler("", null, getFileSizeString(len));
        ruler.SetIndentPixels(UVGui.Scale(15));
        ruler.SetForeColor(Color.BLACK);
        AddButton(ruler);

        deleteFileButton = new UVHorizImageTextButton("", null,
                "<" + Trans.t(133) + ">");
        AddButton(deleteFileButton);
    }

    /**
     * Same truncating conversion as the online manager. For example, 3145728 bytes gives 3072 KB
     * and then 3 MB.
     */
    public String getFileSizeString(long size) {
        int i = (int) (size / 1024);
        if (i < 1024)
            return String.valueOf(i) + " KB";
        return String.valueOf((int) (i / 1024)) + " MB";
    }

    /**
     * Opens the atlas file, hands it the MapSource, and closes it again straight away.
     */
    void loadMapSource() {
        AtlasFileTileSource atlasFileTileSource = new AtlasFileTileSource();
        atlasFileTileSource.getAtlasFile(getFile().getPath(), mapSource);
        atlasFileTileSource.close();
    }

    /**
     * The path is the map image directory plus the source name and ".ratlas". The delete action
     * and the size display use this same path.
     */
    File getFile() {
        return new File(
                MapImage.GetDir() + File.separatorChar + mapSource.name +
                        ".ratlas");
    }

    /**
     * The registry reload comes after the delete, so it sees the directory without this file.
     */
    public void deleteRatlasFile() {
        File file = getFile();
        file.delete();
        MapSourceRegistry.reload();
    }

    public void UVAction(UVGuiObject o) {
        if (o == deleteFileButton) {
            UVMessageBox m = new UVMessageBox(2,
                    "deleteRatlasFile", Trans.t(133),
                    Trans.t(813).replace("$f", mapSource.name + ".ratlas"));
            m.SetParent(this);
            UVGui.GetInstance().DisplayDialog(m);
            return;
        }

        if (o instanceof UVHorizCheckbox)
            return;

        // The scroll buttons scroll the list and do not close the dialog.
        if ((o == upButton) || (o == downButton)) {
            super.UVAction(o);
            return;
        }

        // Every other object leaves the dialog: to the parent if one is set, otherwise through the
        // listener.
        if (parent != null)
            UVGui.GetInstance().DisplayDialog(parent);
        else if (listener != null)
            listener.DialogExited(id, true);

    }

    // back key confirms the dialog
    public boolean OnKeyUp(char keyChar, int keyCode, boolean fromMainScreen) {
        // keyCode 4 is Android's back key. Clicking button1 routes it through the normal UVAction
        // path.
        if (keyCode == 4 && button1 != null) {
            button1.Click();
            return true;
        }

        return super.OnKeyUp(keyChar, keyCode, fromMainScreen);
    }
}
