/*
 * Orders training profiles by ascending startDateTicks, comparing directly so no subtraction can
 * overflow; Trainings.Find sorts with it.
 */
package de.alsanor.framework.rungps.coreuv.data.training;

import java.util.Comparator;

class TrainingProfileStartDateComparator implements Comparator<TrainingProfile>
{
	@Override
	public int compare(TrainingProfile p1, TrainingProfile p2)
	{
		return p1.startDateTicks < p2.startDateTicks ? -1
				: p1.startDateTicks == p2.startDateTicks ? 0 : 1;
	}
}
