/*
 * Maps TrackColorsEnum values to Android colour ints and converts between colour names, the enum
 * and numeric indexes. Indexes 0 to 6 follow the enum's declaration order, so
 * GetTrackColorEnum(int) and GetTrackColorIndex undo each other. brightness shifts all three
 * channels of a colour by the same amount.
 */
package de.alsanor.framework.rungps.coreuv.components.map;

import android.graphics.Color;

public class TrackColors 
{
	public static int GetColor(TrackColorsEnum c)
	{
		switch(c)
		{
		case white: return Color.WHITE;
		case gray: return Color.LTGRAY;
		case black: return Color.BLACK;
		case red: return Color.RED;
		case blue: return Color.rgb(111, 113, 193);
		case pink: return Color.rgb(255, 192, 203);
		default:
		// Green is also listed under default, so the switch returns a colour for every input.
		case green: return Color.rgb(152, 251, 152); // pale green;			
		}		
	}
	
	public static int GetColor(TrackColorsEnum c, int bright)
	{
		int color = GetColor(c);
		return brightness(color, bright);
	}
	
	public static TrackColorsEnum GetTrackColorEnum(String name)
	{
		try
		{
			return TrackColorsEnum.valueOf(name);
		}
		catch(IllegalArgumentException e)
		{
			// Any name that is not an exact, case-sensitive enum constant falls back to red.
			return TrackColorsEnum.red;
		}
	}
	
	public static TrackColorsEnum GetTrackColorEnum(int id)
	{
		switch(id)
		{
		case 0: return TrackColorsEnum.white;
		case 1: return TrackColorsEnum.gray;
		case 2: return TrackColorsEnum.black;
		case 3: return TrackColorsEnum.red;
		case 4: return TrackColorsEnum.blue;
		case 6: return TrackColorsEnum.pink;
		default:
		// Ids outside 0 to 6 come back as green.
		case 5: return TrackColorsEnum.green;
		}
	}
	
	/**
	 * An unknown name resolves to red first, so it yields index 3.
	 */
	public static int GetTrackColorIndex(String name)
	{
		TrackColorsEnum e = GetTrackColorEnum(name);
		switch(e)
		{
		case white: return 0;
		case gray: return 1;
		case black: return 2;
		case red: return 3;
		case blue: return 4;
		case pink: return 6;
		default:
		case green: return 5;
		}
	}
	
    /**
     * Adds the same offset to red, green and blue, clamps each channel to 0..255 and returns an
     * opaque colour. Example: pink (255,192,203) with 40 gives (255,232,243), and with -200 gives
     * (55,0,3).
     */
    public static int brightness(int color, int brightness){
        int r = Color.red(color) + brightness;
        if(r > 255) r = 255;
        if(r < 0) r = 0;

        int g = Color.green(color) + brightness;
        if(g > 255) g = 255;
        if(g < 0) g = 0;

        int b = Color.blue(color) + brightness;
        if(b > 255) b = 255;
        if(b < 0) b = 0;

        return Color.rgb(r, g, b);
    }
}
