/*
 * Reads one framed heart-rate block from a serial connector and decodes it into public fields. It
 * scans up to 256 bytes for the 0xFE start byte, then reads a length byte and then that many
 * payload bytes. From the payload it takes the battery level, skin-contact state, heart rate and
 * the beat intervals. Each interval is added onto a running tick timestamp, so heartBeatTimeStamps
 * holds absolute beat times for the current block only.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate;

import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.serial_comm.SerialConnector;

import java.util.Vector;

public class PolarHandler 
{
	static final int MAX_BYTES = 256;
	
	static final byte STX = (byte) 0xFE;
	static final byte GOOD_CONTACT = (byte) 0xF1;
	
	public int heartRate;  // bpm
	public byte batteryPercentage = 0; // %
	public Vector<Long> heartBeatTimeStamps = new Vector<Long>();
	
	long heartBeatTimestamp = 0;
	
	int skinContactLostCount = 0;
	
	public static final long MS2TICKS = 1; 
	
	public static final long REQU_TIME_STRIDE_CALC = (long)(8*1000) * MS2TICKS; 
	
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
			int length = toUnsigned(buffer[0]);
			
			if(length < 8 || length > 24) return false;
			if(!con.ReadBlock(buffer, length)) return false;
			
			int contact = toUnsigned(buffer[2]);
			// Bits 5–6 of the status byte give a value from 0 to 3, scaled by 33. The top value 3
			// yields 99, which the next line rounds to 100.
			batteryPercentage = (byte)(33*((contact & 0x60) >> 5));
			if (batteryPercentage >= 99) batteryPercentage = 100;

			if ((contact & 0x10) != 0) 
				skinContactLostCount = 0; 
			else skinContactLostCount++;
			
			heartRate = toUnsigned(buffer[3]);
	
			heartBeatTimeStamps.clear();
			
			// After the four header bytes, the payload holds two-byte intervals. For example,
			// length 10 leaves 6 bytes, so c = 3.
			length -= 4;
			int c = length / 2;
			// With no previous timestamp, or a gap of more than 10 s, the running time restarts
			// 1000 ticks per interval in the past. The added intervals then end roughly at the
			// current time.
			if(heartBeatTimestamp == 0 || Ticker.getTicks() - heartBeatTimestamp > 10000*MS2TICKS) 
				heartBeatTimestamp = Ticker.getTicks() - 1000*c;
			
			for (int j=0; j<c; j++) 
	    	{
	        	// Each interval is big-endian milliseconds. Only values from 251 to 1999 ms are
	        	// kept, which is about 30 to 240 bpm.
	        	int hbdms =  toUnsigned(buffer[4+2*j    ]) * 256 +
	        				 toUnsigned(buffer[4+2*j + 1]);
	        				 
	        	if(hbdms < 2000 && hbdms > 250) 
	        	{
	        		heartBeatTimestamp += (long)hbdms * MS2TICKS;
	        		heartBeatTimeStamps.add(heartBeatTimestamp);
	        	}
	        }
			
			return true;
		}
		return false;
	}
}
