/*
 * Targets for uploads and downloads; TrainingUploader.Upload switches on these values.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

public enum UploadDownloadDestination {
    GPSSPORT,
    GPSIES,
    OSM,
    OUTDOORACTIVE,
    SMASHRUN,
    GOOGLEFIT,
    DROPBOX
}
