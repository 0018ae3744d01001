/*
 * Skin backed by the zip archive named after the prefix, whose colors file supplies the palette
 * before applying.
 */
package de.alsanor.framework.rungps.guiuv.skins;

public class UVFileSystemSkin extends UVSkin {

	public UVFileSystemSkin(String prefix) {
		graphicsPrefix = prefix;
		name = prefix;
	}

	@Override
	public void set() {
		isFileSystemSkin = true;
		loadColorsFromSkinArchive();
		super.set();
	}
}
