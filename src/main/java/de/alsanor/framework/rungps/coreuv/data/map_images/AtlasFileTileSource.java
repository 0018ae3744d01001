package de.alsanor.framework.rungps.coreuv.data.map_images;

import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.io.IOException;

public class AtlasFileTileSource {

    RunGPSAtlasFile atlasFile = null;
    String filePath = null;

    public RunGPSAtlasFile getAtlasFile(String filePath2, MapSource mapSource) {
        // The path must not be null. The same path returns the cached file without re-reading, and
        // returns null again after a failed open because filePath is kept even then.
        if (filePath2.equals(filePath)) return atlasFile;
        close();

        try {
            atlasFile = new RunGPSAtlasFile(filePath2, false);
        } catch (IOException e) {
            Log.e(ThisApplication.appName, "Error reading atlas file", e);
        }
        filePath = filePath2;
        if (atlasFile == null || !atlasFile.readSuccess()) {
            close();
            // close clears filePath, so it is set again here to remember the failed path.
            filePath = filePath2;
            return null;
        }
        try {
            mapSource.minZoom = (int) atlasFile.getValue("/0/1/1");
            mapSource.maxZoom = (int) atlasFile.getValue("/0/1/2");
            mapSource.copyright = atlasFile.getString("/0/0/3");
            if (mapSource.copyright == null) mapSource.copyright = "";
        } catch (IOException e) {
            Log.e(ThisApplication.appName, "Error reading atlas file", e);
        }

        return atlasFile;
    }

    public void close() {
        if (atlasFile != null)
            try {
                atlasFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        atlasFile = null;
        filePath = null;
    }
}
