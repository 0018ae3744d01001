package de.alsanor.framework.rungps.guiuv.graphics;

/**
 * Contract implemented by UVStdProgressBar. Callers only need SetProgress.
 */
public interface UVProgressBar {

	/** sets the progress in percent (0..100) **/
	void SetProgress(int percent);

}
