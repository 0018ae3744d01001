/*
 * Int skin ids for info buttons plus their names. getText indexes names by id, so each constant
 * must match its array position (map 9, diagram 10), and ids outside 0 to 10 throw
 * ArrayIndexOutOfBoundsException.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons;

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

	public static int diagram = 10;
	public static int map = 9;

	static String[] names = new String[]
			{ "undefined",
					"gray",
					"red",
					"blue",
					"yellow",
					"green",
					"redSpeed",
					"greenDistance",
					"blueTime",
					"map",
					"diagram" };

	public static String getText(int skin) { return names[skin]; }

}
