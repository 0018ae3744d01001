/*
 * Pairs a name with a LookAt, created eagerly so it starts non-null.
 */
package de.alsanor.framework.rungps.frameworks.geo_data;

public class Placemark {
	public String name;
	public LookAt lookAt = new LookAt();
}
