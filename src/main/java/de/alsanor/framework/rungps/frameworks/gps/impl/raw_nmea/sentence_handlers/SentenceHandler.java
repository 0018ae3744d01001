package de.alsanor.framework.rungps.frameworks.gps.impl.raw_nmea.sentence_handlers;

/**
 * Base for handlers that each test one sentence string against their own format.
 */
abstract class SentenceHandler
{
	// returns true, if the internal string belongs to the specific handler class 
	public abstract boolean Matches();
}
