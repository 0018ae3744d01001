/*
 * Edits one user screen: its title, its panel layout with a live preview, and, depending on how
 * the dialog was opened, the info shown by one button, a reset of the whole screen, or deletion.
 * The screen record is looked up through UserScreens from an ID that may instead be a button ID.
 * Refresh copies the record's name, layout and button title into the rows. Most actions first
 * store a changed layout selection and save UserScreens, then open a text input, a category
 * selection or a message box. On button1 the dialog refreshes the live screen and can reopen the
 * screens list.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect;
import de.alsanor.framework.rungps.guiuv.panels.UVPanelLayoutRegistry;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.dialogs.InfoButtonCategorySelectDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.ScreensDialogV2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.UserScreenPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreenInfo;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreens;

public class ScreenInfoDialog extends UVScrollablePaneDialog {
    UVHorizRuler nameRuler = new UVHorizRuler("", null, Trans.t(582) + ":");
    /**
     * Filled by Refresh from the record and shown on setTitleButton; it is also the starting text
     * of the title input dialog.
     */
    String screenTitle = null;
    UVHorizImageTextButton setTitleButton
            = new UVHorizImageTextButton("", null, "<X>");
    UVHorizImageTextButton resetAllButton
            = new UVHorizImageTextButton("", null, "<"
            + Trans.t(570) + ">");
    UVHorizRuler layoutRuler = new UVHorizRuler("", null, Trans.t(580) + ":");
    /**
     * The stored layout as of the last Refresh. The layout-storing checks compare layoutSelect
     * against it to detect a change the user has not yet saved.
     */
    String layoutName = null;
    UVHorizSelect layoutSelect = new UVHorizSelect("", "",
            UVPanelLayoutRegistry.GetLayoutsAsArray(), 0);

    UVHorizRuler infoDisplayRuler = new UVHorizRuler("", null, Trans.t(581) + ":");
    UVHorizImageTextButton infoDisplayButton
            = new UVHorizImageTextButton("", null, "<X>");
    /**
     * Not added as a row: it is positioned by SetPreviewPanelDimension and drawn directly in
     * Paint.
     */
    UserScreenPanel previewPanel = new UserScreenPanel("$layoutPreview");
    UVHorizImageTextButton deleteButton = new UVHorizImageTextButton(
            "deleteScreen", "del", Trans.t(133));

    boolean returnToScreensDialog;
    /**
     * Stays null unless the constructor receives an ID with three or more parts.
     */
    String buttonID;
    UserScreenInfo usi;

    public ScreenInfoDialog(String screenID, boolean creation,
                            boolean returnToScreensDialogOnReturn) {
        super("", creation ?
                Trans.t(576) + " - " + Trans.t(89)
                : Trans.t(579), "-", Trans.t(148), null);

        returnToScreensDialog = returnToScreensDialogOnReturn;
        // an ID with at least three parts is a button ID; its second part is the screen ID
        String split[] = screenID.split("_");
        // For example, "x_7_y" gives button ID "x_7_y" and screen ID "7". An ID with fewer than
        // three parts is used unchanged as the screen ID.
        if (split.length >= 3) {
            buttonID = screenID;
            screenID = split[1];
        }
        usi = UserScreens.getInstance().getByID(screenID);
        // With no matching screen, the constructor stops before Refresh and before adding any
        // rows, and usi stays null.
        if (usi == null) return;

        // Runs before the rows are added, so the title button and layout selector already carry
        // the record's values.
        Refresh();

        AddButton(nameRuler);
        AddButton(setTitleButton);

        AddButton(layoutRuler);
        AddButton(layoutSelect);
        AddButton(new UVHorizRuler("", null, ""));

        // Exactly one of these variants is added: button info editing when opened via a button ID,
        // a reset for a default screen, or otherwise deletion, and deletion only when editing an
        // existing screen rather than creating one.
        if (buttonID != null) {
            AddButton(infoDisplayRuler);
            AddButton(infoDisplayButton);
        } else if (usi.isDefaultScreen()) {
            AddButton(resetAllButton);
        } else {
            if (!creation) AddButton(deleteButton);
        }
    }

    @Override
    public void SetDimension(int x, int y, int w, int h) {
        super.SetDimension(x, y, w, h);
        // The preview depends on the new width and height, so it must be recomputed after super
        // stores them.
        SetPreviewPanelDimension();
    }

    void SetPreviewPanelDimension() {
        // The preview is a sixth of the dialog's width and height, placed left of a strip 17% wide
        // with a scaled 2-unit gap. For example, at 600x1200 it is 100x200, starting at x = 600 -
        // 102 - 100 - Scale(2).
        int buttonWidth = (int) (width * 0.17);
        previewPanel.SetDimension(
                width - buttonWidth - width / 6 - UVGui.Scale(2),
                buttonHeight * 4, width / 6, height / 6);
    }

    @Override
    public void Paint(Canvas c) {
        // Skips painting until the dialog has a non-zero size.
        if (width == 0 || height == 0) return;
        super.Paint(c);
        // The layout is taken from the selector on every paint, so the preview shows the current
        // choice even before it is stored.
        previewPanel.SetLayout(layoutSelect.GetText());
        previewPanel.Paint(c);
    }

    public void Refresh() {
        screenTitle = usi.getName();
        setTitleButton.SetText("<" + screenTitle + ">");

        layoutName = usi.getLayout();
        layoutSelect.Select(layoutName);
        previewPanel.SetLayout(layoutName);

        if (buttonID != null) {
            InfoButtonData bid = InfoButtonRegistry.GetInstance()
                    .GetButtonInfoData(buttonID);
            // The button's original title is shown, looked up in InfoButtonRegistry by the full
            // button ID.
            infoDisplayButton.SetText("<" + bid.GetOrigTitle() + ">");
        }

        ResetFirstPaint();
    }

    @Override
    public void UVAction(UVGuiObject sender) {
        if (sender == setTitleButton) {
            // Stores a pending layout choice before the input dialog opens. This matters because
            // SetScreenName later calls Refresh, which reselects the stored layout and would
            // otherwise drop the choice.
            if (!layoutSelect.GetText().equals(layoutName)) {
                usi.setLayout(layoutSelect.GetText());
                UserScreens.getInstance().save();
            }

            AndroidInputDialog ad = new AndroidInputDialog(
                    "setScreenTitle", Trans.t(582),
                    screenTitle, Trans.t(148));
            ad.SetParent(this);
            UVGui.GetInstance().DisplayDialog(ad);
            return;
        }

        if (sender == infoDisplayButton) {
            if (!layoutSelect.GetText().equals(layoutName)) {
                usi.setLayout(layoutSelect.GetText());
                UserScreens.getInstance().save();
            }
            InfoButtonCategorySelectDialog bid = new InfoButtonCategorySelectDialog(
                    buttonID, false);
            bid.SetParent(this);
            UVGui.GetInstance().DisplayDialog(bid);
            return;
        }

        if (sender == resetAllButton) {
            if (!layoutSelect.GetText().equals(layoutName)) {
                usi.setLayout(layoutSelect.GetText());
                UserScreens.getInstance().save();
            }
            UVMessageBox mb = new UVMessageBox(2,
                    "resetScreen:" + usi.getID(), Trans.t(570),
                    Trans.t(586));
            mb.SetParent(this);
            UVGui.GetInstance().DisplayDialog(mb);
            return;
        }

        // Only the preview follows the new selection; nothing is saved until another action stores
        // it.
        if (sender == layoutSelect) {
            previewPanel.SetLayout(layoutSelect.GetText());
            SetPreviewPanelDimension();
            return;
        }

        // button1 may write the selected layout into the record and save it, then tells the live
        // user screen to reload its name and layout.
        if (sender == button1) {
            if (layoutSelect.GetText() != layoutName) {
                usi.setLayout(layoutSelect.GetText());
                UserScreens.getInstance().save();
            }
            RunGPSController.getInstance()
                    .GetUserScreen(usi.getID()).RefreshNameAndLayout();

            // When the dialog was opened from the screens list, it renews this screen's preview
            // picture and shows a new ScreensDialogV2. The entry for this screen is selected after
            // that dialog is displayed.
            if (returnToScreensDialog) {
                RunGPSController.getInstance()
                        .GetUserScreen(usi.getID()).makePreviewPicture(true);
                ScreensDialogV2 sd = new ScreensDialogV2(true);
                UVGui.GetInstance().DisplayDialog(sd);
                sd.SelectByID("userScreen_" + usi.getID());
                return;
            }
            super.UVAction(sender);
            return;
        }

        if (sender == deleteButton) {
            // The message box identifier embeds this screen's ID after "deleteScreen:". Unlike the
            // other dialogs opened here, no parent is set on it.
            UVMessageBox mb = new UVMessageBox(2,
                    "deleteScreen:" + usi.getID(), Trans.t(576),
                    Trans.t(82));
            UVGui.GetInstance().DisplayDialog(mb);
            return;
        }

        super.UVAction(sender);
    }

    /**
     * Saves the new name immediately and then refreshes the rows, so the title button shows the
     * name and the selector is reset to the stored layout.
     */
    public void SetScreenName(String name) {
        usi.setName(name);
        UserScreens.getInstance().save();
        Refresh();
    }

    @Override
    public boolean OnKeyUp(char keyChar, int keyCode,
                           boolean isCtrlOrAltPressed) {
        // 4 = Android back key
        if (keyCode == 4 && button1 != null) {
            // The back key goes through the button1 path, so leaving with back applies the layout
            // and returns the same way as confirming.
            button1.Click();
            return true;
        }
        return super.OnKeyUp(keyChar, keyCode, isCtrlOrAltPressed);
    }
}
