/*
 * Maps numeric info-button skin codes to their names; each constant equals its name's index in
 * names.
 */
package de.alsanor.rungps.wear_core.rungps.buttons;

public class InfoButtonSkin 
{
	public static int undefined = 0;
	public static int gray = 1;
	public static int red = 2;
	public static int blue = 3;
	public static int yellow = 4;
	public static int green = 5;
	public static int redSpeed = 6;
	public static int greenDistance = 7;
	public static int blueTime = 8;
	public static int map = 9;
	public static int diagram = 10;
	
	static String [] names = new String [] { "undefined", "gray", "red", "blue", "yellow",
		"green", "redSpeed", "greenDistance", "blueTime", "map", "diagram" };
	
	public static String getText(int skin)
	{
		// Throws ArrayIndexOutOfBoundsException for any skin outside 0 to 10.
		return (names[skin]);
	}
}
