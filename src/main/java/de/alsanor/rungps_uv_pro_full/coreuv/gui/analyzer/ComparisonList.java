/*
 * Keeps one process-wide list of training profiles, matched by their training file path with
 * null-aware comparison.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.analyzer;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

import java.util.Vector;

public class ComparisonList extends Vector<TrainingProfile> {

	static ComparisonList instance;
	
	public static ComparisonList GetInstance()
	{
		if(instance == null) instance = new ComparisonList();
		return instance;
	}
	
	public boolean Contains(String filePath)
	{
		for(TrainingProfile p : this)
		{
			String path = p.getTrainingDirFilePath();
			// A null filePath matches only profiles whose path is also null.
			if(filePath == null ? path == null : filePath.equals(path)) return true;
		}
		return false;
	}
	
	public void Remove(String filePath)
	{
		for(TrainingProfile p : this)
		{
			String path = p.getTrainingDirFilePath();
			if(filePath == null ? path == null : filePath.equals(path))
			{
				// Only the first matching profile is removed; returning at once ends the loop, so
				// the changed list is not iterated further.
				this.remove(p);
				return;
			}
		}
	}	

}
