/*
 * Measures running time without pauses using two StopWatch instances: stopWatch spans the whole
 * run including pauses, pauseWatch sums the pauses, and Ticks subtracts one from the other. For
 * example, started at 0 and paused from 100 to 150, Ticks(200) gives 200 - 50 = 150.
 */
package de.alsanor.framework.rungps.frameworks.stop_watch;

public class PausableStopWatch
{
	StopWatch stopWatch = new StopWatch();
	StopWatch pauseWatch = new StopWatch();
	
	public long getStartTime() { return stopWatch.getStartTime(); }
	
	public void Start() 
	{
		stopWatch.Start();
	}
	
	public void Start(long currentIntervalStartTime) 
	{
		stopWatch.Start(currentIntervalStartTime);
	}	

	public void Stop() 
    {
		stopWatch.Stop();
		pauseWatch.Stop();  
    }
	
	public void Stop(long currentTicks) 
    {
		stopWatch.Stop(currentTicks);
		pauseWatch.Stop(currentTicks);  
    }	
	
	/**
	 * Also starts stopWatch, which StopWatch ignores if it is already running, so a pause begun
	 * while stopped still starts the total clock.
	 */
	public void StartPause()
	{
		pauseWatch.Start();
		stopWatch.Start();
	}
	
	public void StartPause(long currentTicks)
	{
		pauseWatch.Start(currentTicks);
		stopWatch.Start(currentTicks);
	}
	
	public void StopPause()
    {
		pauseWatch.Stop();
    }
	
	public void StopPause(long currentTicks)
    {
		pauseWatch.Stop(currentTicks);
    }	
    
	public boolean IsRunning() { return stopWatch.IsRunning(); }
	public boolean IsPaused() { return pauseWatch.IsRunning(); }

	public long Ticks()
    {
      return stopWatch.Ticks() - pauseWatch.Ticks();
    }
	
	public long Ticks(long currentIntervalStartTime)
    {
      return stopWatch.Ticks(currentIntervalStartTime) - pauseWatch.Ticks(currentIntervalStartTime);
    }	  

	public void Reset()
    {
		stopWatch.Reset();
		pauseWatch.Reset();
    }
			
}
