/*
 * Built-in skin that keeps any preset prefix and name, else "classic", with light blue background
 * and white foreground.
 */
package de.alsanor.framework.rungps.guiuv.skins;

public class UVDefaultSkin extends UVSkin {
	@Override
	public void set() {
		if (graphicsPrefix == null)
			graphicsPrefix = "";
		if (name == null)
			name = "classic";
		isFileSystemSkin = false;

		addColor("bg", 173, 216, 230);
		addColor("fg", 255, 255, 255);

		super.set();
	}
}
