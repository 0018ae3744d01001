package de.alsanor.framework.rungps.coreuv.data.map_images;

public class MapSource
{
	public String name;
	public String copyright;
	public String urlPattern;
	public String hillShadeUrlPattern;
	public String dirNameIsTileType;
	public int minZoom, maxZoom;
	
	public boolean hasHillShadeLayer()
	{
		// An empty pattern counts as no hill-shade layer.
		return hillShadeUrlPattern != null &&
		  hillShadeUrlPattern.length() > 0;
	}
	
	public boolean isRatlasMap()
	{
		return (urlPattern != null) && (urlPattern.startsWith("ratlas://")); 
	}
}
