/*
 * Orders geo item infos by ascending distanceFromPos, nearest first; equal distances compare as 0.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import java.util.Comparator;

public class DistanceFromPosComparator implements Comparator<DownloadableGeoItemInfo>
{
	public int compare(DownloadableGeoItemInfo info, DownloadableGeoItemInfo other)
	{
		if (info.distanceFromPos > other.distanceFromPos) return 1;
		if (info.distanceFromPos == other.distanceFromPos) return 0;
		return -1;
	}
}
