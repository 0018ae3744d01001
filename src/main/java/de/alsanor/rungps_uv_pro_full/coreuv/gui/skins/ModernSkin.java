/*
 * Selects the "modern" skin by setting its name, graphics prefix and colour resource before the
 * base UVSkin setup runs.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.skins;

import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.R;

public class ModernSkin extends UVSkin {

    @Override
    public void set() {
        this.name = "modern";
        this.graphicsPrefix = "modern_";
        this.isFileSystemSkin = false;

        loadColorsFromResource(R.string.skincolors_modern);

        super.set();
    }

}
