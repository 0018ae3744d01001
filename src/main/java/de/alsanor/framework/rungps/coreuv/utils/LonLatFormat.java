/*
 * Lists the three coordinate formats code can choose between: DECIMAL, DEGMINSEC and DEGMIN.
 */
package de.alsanor.framework.rungps.coreuv.utils;

public enum LonLatFormat 
{
	DECIMAL,
	DEGMINSEC,
	DEGMIN
}
