/*
 * Stand-in for CloudRail's unified cloud storage library (com.cloudrail.si), a client of
 * Dropbox's servers. Only the members the project calls. The stand-in Dropbox keeps what is
 * uploaded in a local folder, <context files dir>/dropbox, where a run can read it.
 */
package com.cloudrail.si.interfaces;

import java.io.InputStream;

public interface CloudStorage
{
    /**
     * Stores size bytes read from stream under filePath ("/" + name); an existing file is
     * replaced only with overwrite.
     */
    void upload(String filePath, InputStream stream, long size, boolean overwrite);
}
