/*
 * Holds one screen definition: an id, a name, a layout string, a description, a favourite flag and
 * a fixed array of 18 display ids. It converts the definition to and from a single '|'-separated
 * record whose fourth field joins the displays with '$'. An id starting with "#" marks a screen
 * with a random id; any other id counts as a default that resetButtonsAndLayoutToDefault can
 * restore.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.screens;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

import java.util.Random;

public class UserScreenInfo {
	String name;
	String description;
	String layout;
	String id;
	String[] displays = new String[MAX_NUMBER_DISPLAYS];
	boolean isFavourite;

	public static final int MAX_NUMBER_DISPLAYS = 18;
	static final int NUMBER_OF_FIELDS = 6;

	private UserScreenInfo() {
	}

	public UserScreenInfo(String id, String name, String layout,
			String description, String displaysCSV, boolean isFavourite) {
		String[] displays = FormatUtils.split(displaysCSV, '$');
		init(id, name, layout, description, displays, isFavourite);
	}

	public UserScreenInfo(String id, String name, String layout,
			String description, String[] displays, boolean isFavourite) {
		init(id, name, layout, description, displays, isFavourite);
	}

	private void init(String id, String name, String layout,
			String description, String[] displays, boolean isFavourite) {
		// A null id produces a random "#" id, so the screen counts as non-default.
		if (id == null)
			makeID();
		else
			this.id = id;
		// '|' is the field separator of toCSV, so names lose it here, in setName and in toCSV.
		this.name = name.replace('|', ' ');
		this.layout = layout;
		this.description = description;
		this.isFavourite = isFavourite;
		// At most 18 ids are copied, the remaining slots become "empty", and any extra ids are
		// dropped.
		for (int i = 0; i < MAX_NUMBER_DISPLAYS; ++i)
			if (i < displays.length)
				this.displays[i] = displays[i];
			else
				this.displays[i] = "empty";
	}

	/** @return null if string is corrupt! no UserScreen! */
	public static UserScreenInfo fromCSV(String s) {
		UserScreenInfo usc = new UserScreenInfo();
		if (usc.loadFromCSV(s))
			return usc;
		else
			return null;
	}

	/** @return true on success (false means corruption, no data was read) */
	private boolean loadFromCSV(String s) {
		String[] fields = FormatUtils.split(s, '|');
		if (fields.length < NUMBER_OF_FIELDS)
			return false;
		this.name = fields[0];
		this.layout = fields[1];
		this.description = fields[2];
		String[] displays = FormatUtils.split(fields[3], '$');
		this.id = fields[4];
		// Only the exact text "true" sets the favourite flag.
		this.isFavourite = "true".equals(fields[5]);
		for (int i = 0; i < MAX_NUMBER_DISPLAYS; ++i)
			if (i < displays.length)
				this.displays[i] = displays[i];
			else
				this.displays[i] = "empty";
		return true;
	}

	public String toCSV() {
		return name.replace('|', ' ') + "|" + layout + "|"
				+ description.replace('|', ' ') + "|"
				+ FormatUtils.toCSV(displays, '$') + "|" + id + "|"
				+ isFavourite + "|";
	}

	private void makeID() {
		id = "#" + getRandomHexString(12);
	}

	public boolean isDefaultScreen() {
		return !id.startsWith("#");
	}

	private String getRandomHexString(int numchars) {
		Random r = new Random();
		StringBuffer sb = new StringBuffer();
		// Each nextInt gives up to 8 hex digits, and chunks are appended until at least 12 exist;
		// the result is then cut to exactly 12.
		while (sb.length() < numchars) {
			sb.append(Integer.toHexString(r.nextInt()));
		}
		return sb.toString().substring(0, numchars);
	}

	/**
	 * The result is always MAX_NUMBER_DISPLAYS, because every displays array comes from the field
	 * initialiser.
	 */
	public int numberOfDisplays() {
		return displays.length;
	}

	public String getDisplay(int i) {
		if (i < 0 || i >= displays.length)
			return null;
		return displays[i];
	}

	public String getID() {
		return id;
	}

	public boolean isSpecialScreen() {
		if ((id == null) || (id.length() == 0) || (!id.startsWith("$")))
			return false;
		return true;
	}

	public String getName() {
		return name;
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public void setName(String name) {
		this.name = name.replace('|', ' ');
	}

	public void setDisplay(int i, String display) {
		if (i < 0 || i >= displays.length)
			return;
		displays[i] = display;
	}

	public String getButtonID(int row) {
		return "infoButtonUsc_" + id + "_" + row;
	}

	/** resets it to default (if possible) */
	public void resetButtonsAndLayoutToDefault() {
		// Screens with a "#" id, or with an id not found among the defaults, stay unchanged, and
		// the description is never reset.
		if (isDefaultScreen() == false)
			return;
		UserScreenInfo dfltUserScreenInfo = DefaultUserScreens
				.getScreen(id);
		if (dfltUserScreenInfo == null)
			return;
		// getScreen returned a newly built instance, so this array is not shared with any other
		// UserScreenInfo.
		displays = dfltUserScreenInfo.displays;
		layout = dfltUserScreenInfo.layout;
		name = dfltUserScreenInfo.name;
	}
}
