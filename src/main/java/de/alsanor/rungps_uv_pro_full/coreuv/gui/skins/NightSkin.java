/*
 * Defines the "night" skin's name, graphics prefix and colours, and offers a static colour
 * transform.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.skins;

import android.graphics.Color;
import android.util.Log;

import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.R;

public class NightSkin extends UVSkin {

    @Override
    public void set() {
        this.name = "night";
        this.graphicsPrefix = "night_";
        this.isFileSystemSkin = false;

        loadColorsFromResource(R.string.skincolors_night);

        super.set();
    }

    public  static int OpposeColor(int ColorToInvert)
    {
        final int RGBMAX = 255;

        float[] hsv = new float[3];
        Log.i("HSV_H", "Start Color="+ColorToInvert);
        // Converts the colour to HSV with green replaced by 255 minus green (green 55 becomes
        // 200), then returns the colour rebuilt from those HSV values.
        Color.RGBToHSV(Color.red(ColorToInvert), RGBMAX - Color.green(ColorToInvert),
                Color.blue(ColorToInvert), hsv);

        Log.i("HSV_H", "Hue="+hsv[0]);
        Log.i("HSV_H", "Saturation="+hsv[1]);
        Log.i("HSV_H", "Value="+hsv[2]);
        float hue = (float) (hsv[0] + 0.5);
        Log.i("HSV_H", "Hue2="+ (hue>1.0F? hue-1.0F:hue));
        Log.i("HSV_H", "Color="+Color.HSVToColor(hsv));
        return Color.HSVToColor(hsv);
    }
}
