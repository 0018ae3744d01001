package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import android.graphics.Color;
import android.graphics.Typeface;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapImage;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSource;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.OSMDownloadDialog;

import java.io.File;

public class OnlineMapManagerDialog extends UVScrollablePaneDialog {

    MapSource mapSource;

    /**
     * Text is replaced from background threads once a folder size is known.
     */
    UVHorizRuler cacheSizeHorizRuler;
    UVHorizImageTextButton computeCacheSizeButton;
    UVHorizImageTextButton emptyCacheButton;
    UVHorizImageTextButton downloadNowButton;

    public OnlineMapManagerDialog(MapSource _mapSource) {
        super("updateMapItems", Trans.t(53), "-", Trans.t(148), null);
        mapSource = _mapSource;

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

        // The file name shown is built from the source name plus ".ratlas", not read from disk.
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

        ruler = new UVHorizRuler("", null, Trans.t(815) + ":");
        ruler.SetFontStyle(Typeface.BOLD);
        AddButton(ruler);

        cacheSizeHorizRuler = new UVHorizRuler("", null, "???");
        cacheSizeHorizRuler.SetIndentPixels(UVGui.Scale(15));
        cacheSizeHorizRuler.SetForeColor(Color.BLACK);
        AddButton(cacheSizeHorizRuler);

        computeCacheSizeButton = new UVHorizImageTextButton("", null,
                "<" + Trans.t(814) + ">");
        AddButton(computeCacheSizeButton);

        emptyCacheButton = new UVHorizImageTextButton("", null,
                "<" + Trans.t(816) + ">");
        AddButton(emptyCacheButton);

        ruler = new UVHorizRuler("", null, "");
        AddButton(ruler);

        downloadNowButton = new UVHorizImageTextButton("", null,
                "<" + Trans.t(489) + ">");
        AddButton(downloadNowButton);
    }

    /**
     * Uses integer division, so results are truncated. For example, 500000 bytes gives 488 KB.
     * 5000000 bytes gives 4882 KB and then 4 MB. Anything under 1024 bytes gives 0 KB.
     */
    public String getFileSizeString(long size) {
        int i = (int) (size / 1024);
        if (i < 1024)
            return String.valueOf(i) + " KB";
        return String.valueOf((int) (i / 1024)) + " MB";
    }

    /**
     * Deletes and recreates the cache folder off the UI thread, then shows the new size and
     * redisplays this dialog to show it.
     */
    public void emptyMapCache() {
        HourGlass.show();
        new Thread() {
            public void run() {
                // Must name the same folder as the size computation in UVAction, here by string
                // concatenation with a dot prefix.
                String dir = MapImage.GetDir() + File.separatorChar + '.' +
                        mapSource.dirNameIsTileType;
                FileUtils.DeleteRecursively(dir);
                File folder = new File(dir);
                // Recreating the folder means the size below measures an existing empty folder.
                folder.mkdir();
                FileUtils.FolderSize f = FileUtils.getFolderSize(folder);
                cacheSizeHorizRuler.SetText(getFileSizeString(f.totalSizeBytes) + " (" +
                        f.numberOfFiles + " files)");
                UVGui.GetInstance().DisplayDialog(OnlineMapManagerDialog.this);
                HourGlass.hide();
            }
        }.start();
    }

    public void UVAction(UVGuiObject o) {
        // Only opens a confirmation box with id "emptyOnlineMapCache" and this dialog as parent.
        // Nothing is deleted here.
        if (o == emptyCacheButton) {
            UVMessageBox m = new UVMessageBox(2,
                    "emptyOnlineMapCache", Trans.t(816),
                    Trans.t(817));
            m.SetParent(this);
            UVGui.GetInstance().DisplayDialog(m);
            return;
        }

        if (o == computeCacheSizeButton) {
            HourGlass.show();
            new Thread() {
                public void run() {
                    // Builds the same folder path as emptyMapCache, using the two-argument File
                    // constructor.
                    FileUtils.FolderSize f = FileUtils.getFolderSize(new File(MapImage
                            .GetDir(), "."+mapSource.dirNameIsTileType));
                    cacheSizeHorizRuler.SetText(getFileSizeString(f.totalSizeBytes)
                            + " (" + f.numberOfFiles + " files)");
                    UVGui.GetInstance().DisplayDialog(OnlineMapManagerDialog.this);
                    HourGlass.hide();
                }
            }.start();
            return;
        }

        if (o instanceof UVHorizCheckbox)
            return;

        // The scroll buttons scroll the list and do not close the dialog.
        if ((o == upButton) || (o == downButton)) {
            super.UVAction(o);
            return;
        }

        // Every remaining object, including downloadNowButton, first leaves the dialog through the
        // parent or the listener.
        if (parent != null)
            UVGui.GetInstance().DisplayDialog(parent);
        else if (listener != null)
            listener.DialogExited(id, true);

        // After leaving, the download dialog is built on a new thread and displayed. Its parent is
        // this dialog, so leaving it returns here.
        if (o == downloadNowButton) {
            HourGlass.show();
            new Thread() {
                public void run() {
                    OSMDownloadDialog dialog = new OSMDownloadDialog();
                    dialog.SetParent(OnlineMapManagerDialog.this);
                    UVGui.GetInstance().DisplayDialog(dialog);
                    HourGlass.hide();
                }
            }.start();
            return;
        }

    }

    // back key confirms the dialog
    public boolean OnKeyUp(char keyChar, int keyCode, boolean fromMainScreen) {
        // keyCode 4 is Android's back key. The event is consumed after button1 is clicked.
        if (keyCode == 4 && button1 != null) {
            button1.Click();
            return true;
        }

        return super.OnKeyUp(keyChar, keyCode, fromMainScreen);
    }
}
