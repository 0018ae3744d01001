package de.alsanor.framework.rungps.frameworks.stop_watch;

/**
 * Keeps a total time and a lap time that share start, stop and pause calls. Only the lap part is
 * restarted by NewLap.
 */
public class LapStopWatch
{
	PausableStopWatch stopWatch = new PausableStopWatch();
	PausableStopWatch lapWatch = new PausableStopWatch();
	
	public long getStartTime() { return stopWatch.getStartTime(); }
	
	public void Start()
	{
		stopWatch.Start();
		lapWatch.Start();   		
	}
	
	public void Start(long currentTicks)
	{
		stopWatch.Start(currentTicks);
		lapWatch.Start(currentTicks);   		
	}
	
	public void Stop() 
    {
		stopWatch.Stop();
		lapWatch.Stop();   		    
    }

	public void Stop(long currentTicks)
    {
		stopWatch.Stop(currentTicks);
		lapWatch.Stop(currentTicks);   		    
    }
	
	/**
	 * Clears the lap time; a lap begun during a pause starts paused. The lap runs on only if the total watch is
	 * running, so a lap begun while stopped waits for the next Start.
	 */
	public void NewLap()
	{
		lapWatch.Reset();

		if (stopWatch.IsRunning()) lapWatch.Start();   		
		if (stopWatch.IsRunning() && stopWatch.IsPaused()) lapWatch.StartPause();
	}

	/**
	 * Same as NewLap, but the lap restarts at the given tick rather than the current tick.
	 */
	public void NewLap(long currentTicks)
	{
		lapWatch.Reset();

		if (stopWatch.IsRunning()) lapWatch.Start(currentTicks);   		
		if (stopWatch.IsRunning() && stopWatch.IsPaused()) lapWatch.StartPause(currentTicks);
	}

	public void StartPause()
	{
		stopWatch.StartPause();
		lapWatch.StartPause();   		
	}

	public void StartPause(long currentTicks)
	{
		stopWatch.StartPause(currentTicks);
		lapWatch.StartPause(currentTicks);   		
	}
    
	public void StopPause()
    {
		stopWatch.StopPause();
		lapWatch.StopPause();
    }

	public void StopPause(long currentTicks)
    {
		stopWatch.StopPause(currentTicks);
		lapWatch.StopPause(currentTicks);
    }
 
    /**
     * Die bisher vergangene Gesamtzeit ohne Pausen
     */
	public long Ticks()
    {
		return stopWatch.Ticks();
    }
    

	public long Ticks(long currentTicks)
    {
		return stopWatch.Ticks(currentTicks);
    }
    
    /**
     * Die bisher vergangene Zeit der aktuellen Runde ohne Pausen,
     * die seit dem letzten NewLap-Aufruf läuft
     */
	public long LapTicks()
    {
		return lapWatch.Ticks();
    }
	
	public long LapTicks(long currentTicks)
    {
		return lapWatch.Ticks(currentTicks);
    }
	
	public void Reset()
	{
		stopWatch.Reset();
		lapWatch.Reset();
	}

	/**
	 * Running and paused state come from the total watch only.
	 */
	public boolean IsRunning() { return stopWatch.IsRunning(); }
	public boolean IsPaused() { return stopWatch.IsPaused(); }	
}
