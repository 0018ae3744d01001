/*
 * Mutable holder of five short values describing one satellite, with no behavior of its own.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools;

public class SatDescriptor
{
	public short numero;
	public short dataSentenceNr;
	public short azimuth;
	public short elevation;
	public short signalStrength;
}
