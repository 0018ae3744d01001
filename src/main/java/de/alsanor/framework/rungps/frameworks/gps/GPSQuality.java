package de.alsanor.framework.rungps.frameworks.gps;

/*
 * undefined: no GPS info
 * none: GPS info is too old
 * weak: GPS info is good, but maxHDOP is low or no satellites
 * good: dilution < maxHDOP/2, many satellites
 */
public enum GPSQuality {
	/**
	 * Declaration order sets ordinal(), so reordering changes ordinal-based comparisons.
	 */
	undefined, none, weak, good
}
