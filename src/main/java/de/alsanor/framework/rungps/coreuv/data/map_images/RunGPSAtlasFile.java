package de.alsanor.framework.rungps.coreuv.data.map_images;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An offline map atlas (".ratlas"), read-only. The file is a zip archive holding
 * <ul>
 * <li>the tiles, one entry per tile named "z/x/y.png" (zoom, tile column, tile row), and</li>
 * <li>the entry "nodes.properties": a UTF-8 properties table that maps node paths to values,
 * e.g.
 * <pre>
 * /0/0/3=Map data: example contributors
 * /0/1/1=10
 * /0/1/2=16
 * </pre>
 * where /0/0/3 is the copyright text, /0/1/1 the minimum and /0/1/2 the maximum zoom level.</li>
 * </ul>
 */
public class RunGPSAtlasFile {

    public static final String NODES_ENTRY = "nodes.properties";

    private final ZipFile zipFile;
    private final Properties nodes = new Properties();
    private boolean readSuccess = false;

    /**
     * Opens the atlas at path. Atlases are only read here, so writable must be false. Throws
     * IOException when the file cannot be opened as a zip archive; a zip without the node table
     * opens, but readSuccess() is false.
     */
    public RunGPSAtlasFile(String path, boolean writable) throws IOException {
        if (writable) throw new IOException("Atlas files cannot be opened for writing: " + path);
        zipFile = new ZipFile(path);
        ZipEntry e = zipFile.getEntry(NODES_ENTRY);
        if (e == null) return;
        try (InputStream in = zipFile.getInputStream(e)) {
            nodes.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            readSuccess = true;
        } catch (IOException | RuntimeException ex) {
            zipFile.close();
            throw ex;
        }
    }

    public boolean readSuccess() {
        return readSuccess;
    }

    /**
     * The number stored at the node path, e.g. getValue("/0/1/1") is the minimum zoom.
     */
    public long getValue(String nodePath) throws IOException {
        String s = nodes.getProperty(nodePath);
        if (s == null) throw new IOException("No node " + nodePath);
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException ex) {
            throw new IOException("Node " + nodePath + " is not a number: " + s);
        }
    }

    /**
     * The text stored at the node path, or null if there is no such node.
     */
    public String getString(String nodePath) throws IOException {
        return nodes.getProperty(nodePath);
    }

    /**
     * The bytes of the entry, e.g. getData("14/8529/5683.png"), or null if the atlas has no such
     * tile.
     */
    public byte[] getData(String entry) throws IOException {
        ZipEntry e = zipFile.getEntry(entry);
        if (e == null || e.isDirectory()) return null;
        try (InputStream in = zipFile.getInputStream(e)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    public void close() throws IOException {
        zipFile.close();
    }
}
