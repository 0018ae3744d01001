/*
 * Builds a fresh list of five online tile sources, each with a display name, a directory key, an
 * attribution, a zoom range of 6 to 17 and a URL pattern whose $z, $x and $y parts are filled in
 * per tile.
 */
package de.alsanor.framework.rungps.coreuv.data.map_images;

import java.util.ArrayList;
import java.util.List;

public class DefaultMapSources {
    /**
     * Each call creates new MapSource objects, so callers can edit the list or its entries without
     * affecting later results.
     */
    static public List<MapSource> makeDefaultMapSources()
    {
        List<MapSource> result = new ArrayList<MapSource>();

        MapSource ms;

        ms = new MapSource();
        ms.name = "OpenStreetMap";
        ms.dirNameIsTileType = "osm";
        ms.copyright = "OpenStreetMap.org";
        ms.minZoom = 6;
        ms.maxZoom = 17;
        ms.urlPattern = "https://tile.openstreetmap.org/$z/$x/$y.png";
        result.add(ms);

        ms = new MapSource();
        ms.name = "OpenSeaMap";
        ms.dirNameIsTileType = "seaMap";
        ms.copyright = "OpenSeaMap.org";
        ms.minZoom = 6;
        ms.maxZoom = 17;
        ms.urlPattern = "https://tile.openstreetmap.org/$z/$x/$y.png";
        // The sea map pairs the standard base tiles with seamark tiles, which it stores in the
        // hill-shade pattern field.
        ms.hillShadeUrlPattern = "https://tiles.openseamap.org/seamark/$z/$x/$y.png";
        result.add(ms);

        ms = new MapSource();
        ms.name = "OpenTopoMap EU";
        ms.dirNameIsTileType = "openTopoMap";
        ms.copyright = "OSM/OpenTopoMap.org";
        ms.minZoom = 6;
        ms.maxZoom = 17;
        ms.urlPattern = "https://b.tile.opentopomap.org/$z/$x/$y.png";
        result.add(ms);

        ms = new MapSource();
        ms.name = "HikeBikeMap";
        ms.dirNameIsTileType = "hikeBikeMap";
        ms.copyright = "HikeBikeMap.de";
        ms.minZoom = 6;
        ms.maxZoom = 17;
        ms.urlPattern = "https://a.tiles.wmflabs.org/hikebike/$z/$x/$y.png";
        // This source likewise sets a second pattern, here for hill-shading tiles.
        ms.hillShadeUrlPattern = "https://a.tiles.wmflabs.org/hillshading/$z/$x/$y.png";
        result.add(ms);

        ms = new MapSource();
        ms.name = "Stamen B&W";
        ms.dirNameIsTileType = "stamenBW";
        ms.copyright = "Stamen Design";
        ms.minZoom = 6;
        ms.maxZoom = 17;
        ms.urlPattern = "https://b.tile.stamen.com/toner/$z/$x/$y.png";
        result.add(ms);

        return result;
    }

}
