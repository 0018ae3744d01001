/*
 * Keeps a progress bar and a stop flag; RequestStopAction sets the flag and swaps in a fresh
 * UVStdProgressBar, so later progress updates no longer reach the caller's bar.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import de.alsanor.framework.rungps.guiuv.graphics.UVProgressBar;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

public class SimpleDownloader {

    String message = null;
    boolean stopActionRequested = false;

    public SimpleDownloader(UVProgressBar progressBar) {
            this.progressBar = progressBar;
    }

    public void SetProgressBar(UVProgressBar progressBar) {
            this.progressBar = progressBar;
    }

    public void RequestStopAction() {
            stopActionRequested = true;
            this.progressBar = new UVStdProgressBar();
    }

    UVProgressBar progressBar;

}
