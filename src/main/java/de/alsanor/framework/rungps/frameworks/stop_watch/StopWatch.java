/*
 * Sums elapsed ticks over one or more start/stop intervals. The overloads without an argument read
 * Ticker.getTicks(), and the others take the tick value from the caller, which lets one reading be
 * passed to several watches.
 */
package de.alsanor.framework.rungps.frameworks.stop_watch;

import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;

public class StopWatch 
{
    long startTime;
    long currentIntervalStartTime;
    long elapsedTime;
    boolean running = false;

    public long getStartTime() { return startTime; }
    
    public void Start() 
    {
    	Start(Ticker.getTicks());
    }
    
    public void Start(long currentIntervalStartTime) 
    {
      if (running) return;
      this.currentIntervalStartTime = currentIntervalStartTime;
      // startTime is only set while it is 0, so getStartTime keeps the first start across later
      // restarts.
      if (startTime == 0) startTime = currentIntervalStartTime;
      running = true;
    }

    public void Stop() 
    {
    	Stop(Ticker.getTicks());
    }
    
    public void Stop(long currentTicks) 
    {	
      if (!running) return;      
      elapsedTime += (currentTicks - currentIntervalStartTime);
      currentIntervalStartTime = 0;
      running = false;
    }

    public boolean IsRunning() { return running; }

    public long Ticks()
    {
    	return Ticks(Ticker.getTicks());
    }
    
    public long Ticks(long currentTicks)
    {
      if (!running) return elapsedTime;
      
      // Example: started at 1000, stopped at 1500 (elapsed 500), restarted at 2000, Ticks(2300)
      // gives 500 + 2300 - 2000 = 800.
      return elapsedTime + currentTicks - currentIntervalStartTime;     
    }
    
    public void Reset()
    {
      running = false;
      elapsedTime = 0;
      currentIntervalStartTime = 0;
    }
}
