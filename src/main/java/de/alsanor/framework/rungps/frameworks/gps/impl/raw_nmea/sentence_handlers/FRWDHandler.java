/*
 * Parses a text sentence that starts with FRWD and is longer than 92 characters. The constructor
 * checks the match and then interprets the sentence. Each character after position 12 is decoded
 * by halving its code. Fixed-width numeric fields are then read from the decoded text into the
 * public heart rate, altitude, pressure and temperature fields. A parse failure is swallowed:
 * fields parsed before it keep their values, and the later ones stay unchanged.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.raw_nmea.sentence_handlers;

public class FRWDHandler extends SentenceHandler
{
	private String sentence;
	public int heartRate; // bpm
	public int altitude; // m 
	public float temperature; // °C
	public float airPressure; // hPa 
	
	public FRWDHandler(String sentence)
	{
		this.sentence = sentence;
		if(Matches()) Interpret();
	}
	
	public boolean Matches()
	{
		return(sentence.startsWith("FRWD") && sentence.length()>92);
	}

	private void Interpret()
	{
		String code = sentence.substring(12);
		String magic = "";
		
		for(int i=0; i<code.length(); i++)
		{
			magic += (char) (code.charAt(i) / 2);
		}
		
		String sHeartRate = magic.substring(0, 3);
		String sAltitude = magic.substring(39, 45);
		String sAirPressure = magic.substring(62, 68);
		String sTemperature = magic.substring(68, 72);
		
		try
		{
			heartRate = Integer.parseInt(sHeartRate);
			altitude = Integer.parseInt(sAltitude.replace("+", ""));
			airPressure = Integer.parseInt(sAirPressure);
			// The raw value is in hundredths, so 101325 becomes 1013.25.
			airPressure /= 100;
			temperature = Integer.parseInt(sTemperature.replace("+", "")); 
			temperature /= 10;
		}
		catch (Exception e) { }
	}
}
