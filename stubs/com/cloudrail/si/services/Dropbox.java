/*
 * Stand-in for CloudRail's unified cloud storage library (com.cloudrail.si), a client of
 * Dropbox's servers. Only the members the project calls. The stand-in Dropbox keeps what is
 * uploaded in a local folder, <context files dir>/dropbox, where a run can read it.
 */
package com.cloudrail.si.services;

import android.content.Context;

import com.cloudrail.si.interfaces.CloudStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Dropbox implements CloudStorage
{
    private final File root;

    public Dropbox(Context context, String clientIdentifier, String clientSecret)
    {
        root = new File(context.getFilesDir(), "dropbox");
    }

    @Override
    public void upload(String filePath, InputStream stream, long size, boolean overwrite)
    {
        if (filePath == null || !filePath.startsWith("/") || filePath.endsWith("/"))
            throw new IllegalArgumentException("Path must start with / and name a file: "
                    + filePath);
        File f = new File(root, filePath.substring(1));
        if (f.exists() && !overwrite)
            throw new IllegalArgumentException("File already exists: " + filePath);
        f.getParentFile().mkdirs();
        long written = 0;
        try (OutputStream out = new FileOutputStream(f))
        {
            byte[] buf = new byte[8192];
            int n;
            while ((n = stream.read(buf)) > 0)
            {
                out.write(buf, 0, n);
                written += n;
            }
        }
        catch (IOException e)
        {
            f.delete();
            throw new RuntimeException(e);
        }
        if (written != size)
        {
            f.delete();
            throw new IllegalArgumentException("Stream held " + written + " bytes, size says "
                    + size);
        }
    }
}
