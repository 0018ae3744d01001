/*
 * Empty class in the licence package, with no fields or methods.
 */
package de.alsanor.framework.rungps.coreuv.components.licence;

public class DesEncrypter 
{
}
