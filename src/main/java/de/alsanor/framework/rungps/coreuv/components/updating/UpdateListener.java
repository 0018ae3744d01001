/*
 * Callback with one Update method that listeners implement to be told of updates.
 */
package de.alsanor.framework.rungps.coreuv.components.updating;

public interface UpdateListener
{
	void Update();
}
