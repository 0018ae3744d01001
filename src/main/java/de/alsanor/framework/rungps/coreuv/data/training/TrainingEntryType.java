package de.alsanor.framework.rungps.coreuv.data.training;

/** the order of the types is not to be changed because otherwise old trainings
 * would not be readable anymore, see TrainingEntry.TrainingEntryType2Int */
public enum TrainingEntryType
{
	/**
	 * Values are stored by position. Add new types only at the end; UNUSED keeps later positions
	 * in place.
	 */
	Undefined, Position, Stop, Lap, UNUSED, Active, Info, PauseStart, PauseStop, TrainingStart, TrainingStop, NoPosition
}
