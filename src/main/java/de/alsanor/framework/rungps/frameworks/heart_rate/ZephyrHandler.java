/*
 * Decodes one framed block from a serial connector. It scans for 0x02, skips one byte, then reads
 * a length byte (40 to 256), the payload, and a two-byte trailer whose second byte must be 0x03.
 * Each accepted block updates battery, heart rate, beat timestamps, cumulative distance, speed and
 * cadence. Beat count, beat time, distance and strides are computed as differences against raw
 * counters kept from the previous block, so blocks must come in order from one device. Cadence
 * uses a sliding 25-second window of cumulative stride counts.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate;

import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.serial_comm.SerialConnector;

import java.util.Vector;

public class ZephyrHandler 
{
	static final int MAX_BYTES = 256;
	
	static final byte STX = (byte) 0x02;
	static final byte ETX = (byte) 0x03;
	
	public byte batteryCharge;
	public int heartRate;  // bpm
	public double distance; // m
	public double speed;
	public double cadence;
	
	int lastHeartBeatNumberRaw = 0;
	int heartBeatNumber = 0;
	int lastHeartBeatTimeStampRaw = 0;
	public Vector<Long> heartBeatTimeStamps = new Vector<Long>();
	
	long heartBeatTimestamp = 0;
	
	public static final long MS2TICKS = 1;
	public static final long MIN2TICKS = MS2TICKS*60000; // 60 * 1000
	public static final int MIN2MS = 60000; // 60 * 1000
	
	public static final long REQU_TIME_STRIDE_CALC = (long)(25*1000) * MS2TICKS; 
	
	double lastCadence = 0;
	
	int strideCount = 0;
	
	int lastStrides = 0;
	
	Vector<StrideCount> strideVector = new Vector<StrideCount>();

	int lastDistanceRaw = 0;
	
	byte[] buffer = new byte[MAX_BYTES];
	
	int toUnsigned (byte b)
	{
		if(b < 0) return b+256;
		return b;
	}
	
	// returns true, if a valid HTRM datagram was found and read
	public boolean ReadBlock(SerialConnector con) 
	{
		for(int i=0; i<MAX_BYTES; i++)
		{
			if (!con.ReadBlock(buffer, 1)) return false;
			if (buffer[0]!=STX) continue;
			
			if (!con.ReadBlock(buffer, 1)) return false;
			if (!con.ReadBlock(buffer, 1)) return false;
			int length = toUnsigned(buffer[0]);
			
			if(length < 40 || length > 256) return false;
			if(!con.ReadBlock(buffer, length)) return false;
			
			// The second trailing byte must be ETX; the block is rejected before any field is updated.
			byte[] trailer = new byte[2];
			if(!con.ReadBlock(trailer, 2)) return false;
			if(trailer[1]!=ETX) return false;
			
			batteryCharge = buffer[8];
			
			heartRate = toUnsigned(buffer[9]);
			
			int hbnr = toUnsigned(buffer[10]);
			int w = hbnr - lastHeartBeatNumberRaw;
			lastHeartBeatNumberRaw = hbnr;
			// The beat counter wraps at 256. For example, previous 250 and now 3 gives -247,
			// corrected to 9. At most 15 slots are used.
			if (w > 255) w -= 256;
			if (w < 0) w += 256;
			if (w > 15) w = 15; // at most 15 heart beat time stamps per block
			heartBeatNumber += w;
			
			// Resets the running time as in the heart-beat case. Without a prior value, or after a
			// 10-second gap, it starts 1000 ticks per new beat before now.
			if(heartBeatTimestamp == 0 || Ticker.getTicks() - heartBeatTimestamp > 10000*MS2TICKS) 
				heartBeatTimestamp = Ticker.getTicks() - 1000*w;
			
			heartBeatTimeStamps.clear();
			
			// Slot w-1 is processed first and slot 0 last. Each slot is a little-endian 16-bit
			// time at offset 11.
			for (int j=w-1; j>=0; j--) 
	    	{
	        	int hbts =  toUnsigned(buffer[11+2*j + 1]) * 256 +
	        				 toUnsigned(buffer[11+2*j    ]);
		        
	        	// The 16-bit time wraps. For example, previous 65500 and now 100 gives -65400 +
	        	// 65536 = 136 ticks added.
	        	int v = hbts - lastHeartBeatTimeStampRaw;
	        	if(v > 65536*MS2TICKS) v -= 65536*MS2TICKS;
	        	if(v < 0) v += 65536*MS2TICKS;
	        	
	        	heartBeatTimestamp += v;
	        	heartBeatTimeStamps.add(heartBeatTimestamp);	            
	        	
	        	lastHeartBeatTimeStampRaw = hbts;
	        }
			
			// The distance counter is little-endian, in sixteenths, and wraps at 4096. For
			// example, 4090 followed by 6 gives 12, which adds 0.75.
			int distanceRaw = toUnsigned(buffer[48]) * 256 + toUnsigned(buffer[47]);
			int d = distanceRaw - lastDistanceRaw;
			if(d<0) d+=4096;
			lastDistanceRaw = distanceRaw;
			distance += (double)d / 16;
			
			// The raw little-endian value is scaled by 0.0140625. For example, a raw value of 256
			// gives 3.6.
			speed = (toUnsigned(buffer[50]) * 256 + toUnsigned(buffer[49])) * 0.0140625;
			
			int cadenceRaw = toUnsigned(buffer[51]);
			
			// The stride counter wraps at 256 like the beat counter. The cumulative total and the
			// current tick are then recorded.
			w = cadenceRaw - lastStrides;
			lastStrides = cadenceRaw;
			if (w > 255) w -= 256;
			if (w < 0) w += 256;
			if(w<0) w = 0; 
			strideCount += w;
			StrideCount sc = new StrideCount();
			sc.strideCount = strideCount;
			sc.timestamp = Ticker.getTicks();
			strideVector.add(sc);
			
			// remove old strides
			long limit = sc.timestamp - REQU_TIME_STRIDE_CALC;
			// Drops samples older than 25 s, so the window's first entry marks the start of the
			// span used for cadence.
			while(strideVector.size()>0 && 
					strideVector.elementAt(0).timestamp < limit)
				strideVector.remove(0);
			
			if(strideVector.size()>1)
			{
				StrideCount firstSC = strideVector.elementAt(0);
				int timeStepMS = (int)(sc.timestamp-firstSC.timestamp);
				// Cadence is computed only once the window spans at least 10 s. For example, 40
				// strides over 20000 ms gives 40*2*60000/20000 = 240, which is then averaged with
				// the previous cadence to smooth it.
				if(timeStepMS>=10000) 
				{
					double cad = (sc.strideCount-firstSC.strideCount) * 2 * 60000.0 
							/ timeStepMS;
					
					cadence = (cad + lastCadence) / 2;
				}
			}
			
			lastCadence = cadence;
			
			return true;
		}
		return false;
	}
	
	/**
	 * One sample of the cumulative stride total together with the tick at which it was read.
	 */
	public class StrideCount
	{
		public int strideCount;
		public long timestamp;
	}
}
