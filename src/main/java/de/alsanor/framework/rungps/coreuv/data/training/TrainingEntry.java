/*
 * Represents one sample of a recorded training: a GPS fix with speed, heading, altitude and
 * distance, plus heart rate, temperature and cadence read from sensor providers, tagged with a
 * TrainingEntryType. Entries are built from a GPSInfo, as bare markers stamped with the system
 * clock, or as copies of another entry under a new type. They are written as a CSV line and to a
 * versioned binary stream, which the stream constructor reads back field by field in the same
 * sequence.
 */
package de.alsanor.framework.rungps.coreuv.data.training;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.air_pressure.AirPressureProvider;
import de.alsanor.framework.rungps.frameworks.cadence.CadenceProvider;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfo;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TrainingEntry
{
	/**
	 * Plausible altitude range in metres; the GPS constructor and the stream reader replace NaN or
	 * values outside it with 0.0.
	 */
	final double MAX_ALTITUDE = 100000.0;
	final double MIN_ALTITUDE = -3000.0;
	final char CSV_SEPARATOR = ';';
	public Position position = new Position(); // GPS position data with accuracy
	public double currentSpeed; // speed according to GPS reception [km/h]
	public double speed; // speed [km/h] (smoothed with Douglas-Peucker
							// Algorithm)
	public short speedSmoothingRange; // number of seconds for the smoothed speed
	public double distance; // distance last entry [meter]
	public double heading; // Compass azimuth
	public double slope; // slope [%]
	public double ascentRate; // ascent rate [m/h]
	public long timestamp; // milliseconds since start of the epoch
	public long elapsedTime;
	public int gpsDilution; // GPS dilution [factor 10]
	public int heartRate; // heart rate [bpm]
	public int temperature; // air temperature [factor 10 °C]
	public int cadence; // cadence [factor 10]
	public TrainingEntryType type;
	public double trainingDistance; // training distance so far

	static final SimpleDateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	public TrainingEntry(de.alsanor.framework.rungps.frameworks.gps.GPSInfo gpsInfo)
	{
		this.position.latitude = gpsInfo.latitude;
		this.position.longitude = gpsInfo.longitude;

		this.position.altitude = gpsInfo.smoothAltitude;
		if (position.altitude < MIN_ALTITUDE
				|| position.altitude > MAX_ALTITUDE
				|| Double.isNaN(position.altitude))
			position.altitude = 0.0;

		this.speed = gpsInfo.douglasPeuckerSpeed; // km/h
		// Below 2.3 km/h the smoothed speed counts as standing still and is stored as 0.
		if (this.speed < 2.3) this.speed = 0.0; // no movement on foot => 0

		this.speedSmoothingRange = gpsInfo.calculatedSpeedSmoothingRange;
		this.currentSpeed = gpsInfo.speed;
		this.heading = gpsInfo.calculatedHeading;
		this.distance = gpsInfo.douglasPeuckerDistance;
		this.timestamp = gpsInfo.systemTimestamp;
		this.slope = gpsInfo.slope;
		this.ascentRate = gpsInfo.ascentRate;

		if (gpsInfo.isNewPosition)
			this.type = TrainingEntryType.Position;
		else
			this.type = TrainingEntryType.Info;

		// Stored in tenths and truncated: a dilution of 1.37 becomes 13.
		this.gpsDilution = (int) (gpsInfo.dilution * 10);

		// A fix is unusable if the dilution exceeds the weak-quality limit, satellites is -2,
		// isGood is false, or both coordinates lie within ±0.9 degrees of zero. In that case the
		// dilution is replaced, and a Position entry becomes NoPosition while an Info entry keeps
		// its type.
		if (gpsInfo.dilution > GPSInfo.maxWeakQualityDilution
				|| gpsInfo.satellites == -2 || !gpsInfo.isGood
				|| (gpsInfo.latitude < 0.9 && gpsInfo.longitude < 0.9
						&& gpsInfo.latitude > -0.9 && gpsInfo.longitude > -0.9))
		{
			this.gpsDilution = (int) GPSInfo.noFixDilution * 10;
			if (this.type == TrainingEntryType.Position)
				this.type = TrainingEntryType.NoPosition;

			// Without a usable fix, altitude may instead come from the barometer plus the
			// configured manual correction; this value is not range-checked.
			if (RunGPSBase.getInstance().getConfiguration().getUseBarometricAltitude())
			{
				AirPressureProvider pp = AirPressureProvider.GetInstance();
				if (pp.hasValue())
				{
					this.position.altitude = pp
							.GetCurrentBarometricAltitude()
							+ RunGPSBase.getInstance().getConfiguration()
									.getManualAltitudeCorrection();
				}
			}
		}

		// Heart rate, temperature and cadence are read from the current providers last, at
		// construction time.
		SetNonGPSValues();
	}

	/**
	 * Marker entry holding only its type, the system time and sensor values; position and speed
	 * fields keep their defaults.
	 */
	public TrainingEntry(TrainingEntryType t)
	{
		this.type = t;
		this.timestamp = new Date().getTime();

		SetNonGPSValues();
	}

	/**
	 * Copies another entry under a new type. Sensor values are taken from the source rather than
	 * re-read, and elapsedTime is not copied.
	 */
	public TrainingEntry(TrainingEntry e, TrainingEntryType t,
			boolean getTimestampFromSystemClock)
	{
		this.type = t;
		this.position.latitude = e.position.latitude;
		this.position.longitude = e.position.longitude;
		this.position.altitude = e.position.altitude;
		this.speed = e.speed;
		this.speedSmoothingRange = e.speedSmoothingRange;
		this.currentSpeed = e.currentSpeed;
		this.heading = e.heading;
		this.distance = e.distance;
		this.trainingDistance = e.trainingDistance;
		
		if (getTimestampFromSystemClock)
			this.timestamp = new Date().getTime();
		else
			this.timestamp = e.timestamp;

		this.heartRate = e.heartRate;
		this.gpsDilution = e.gpsDilution;
		this.temperature = e.temperature;
		this.cadence = e.cadence;
		this.slope = e.slope;
		this.ascentRate = e.ascentRate;
	}

	public void SetNonGPSValues()
	{
		RunGPSBase r = RunGPSBase.getInstance();
		heartRate = r.GetHeartRateProvider().GetCurrentHeartRate();
		// Temperature is kept in tenths and truncated, so 21.37 becomes 213.
		temperature = (int) (r.GetTemperatureProvider().GetCurrentTemperature() * 10.0F);
		cadence = (int) (CadenceProvider.getCadence() * 10.0);
	}

	/**
	 * Writes fourteen fields, each followed by the separator, so the line ends with a trailing
	 * ';'. The tenths-scaled integers are divided back by 10, and trainingDistance is written in
	 * place of distance.
	 */
	public String toCSV()
	{
		String s = type.toString() + CSV_SEPARATOR;
		s += FormatUtils.Double2StringEN(position.latitude) + CSV_SEPARATOR;
		s += FormatUtils.Double2StringEN(position.longitude) + CSV_SEPARATOR;
		s += FormatUtils.Double2StringEN(speed) + CSV_SEPARATOR;
		s += FormatUtils.Double2StringEN(heading) + CSV_SEPARATOR;
		s += FormatUtils.Double2StringEN(position.altitude) + CSV_SEPARATOR;
		s += FormatUtils.Double2StringEN(slope) + CSV_SEPARATOR;
		s += FormatUtils.Double2StringEN(ascentRate) + CSV_SEPARATOR;
		s += FormatUtils.Double2StringEN(trainingDistance) + CSV_SEPARATOR;
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(timestamp);
		s += df.format(c.getTime()) + CSV_SEPARATOR; // YYYY-MM-DD HH:MM:SS.MLS
		s += String.valueOf(heartRate) + CSV_SEPARATOR;
		s += FormatUtils.Double2StringEN(((double) gpsDilution) / 10.0)
				+ CSV_SEPARATOR;
		s += FormatUtils.Double2StringEN(((double) temperature) / 10.0)
				+ CSV_SEPARATOR;
		s += FormatUtils.Double2StringEN(((double) cadence) / 10.0)
				+ CSV_SEPARATOR;
		return s;
	}

	public TrainingEntry(DataInputStream is, int version)
	{
		try
		{
			// An empty stream yields an Undefined entry with timestamp -1, the same result as an
			// IOException, so callers can detect the end or a failed read.
			if (is.available() <= 0)
			{
				type = TrainingEntryType.Undefined;
				timestamp = -1;
				return;
			}

			// Fields must be read in exactly the order toStream writes them for the same version.
			type = Int2TrainingEntryType(is.readInt());
			position.latitude = is.readDouble();
			position.longitude = is.readDouble();
			speed = is.readDouble();
			heading = is.readDouble();
			position.altitude = is.readDouble();
			if (Double.isNaN(position.altitude)
					|| position.altitude < MIN_ALTITUDE
					|| position.altitude > MAX_ALTITUDE)
				position.altitude = 0.0;
			distance = is.readDouble();
			// The stream holds the timestamp in .NET ticks, which FormatUtils converts to the Java
			// timestamp.
			timestamp = FormatUtils.dotNet2JavaTicks(is.readLong());
			// Versions from 229 carry the four sensor ints, and versions from 230 also carry slope
			// and ascent rate; for lower versions these fields stay 0.
			if (version >= 229)
			{
				heartRate = is.readInt();
				gpsDilution = is.readInt();
				temperature = is.readInt();
				cadence = is.readInt();
				if (version >= 230)
				{
					slope = is.readDouble();
					ascentRate = is.readDouble();
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			type = TrainingEntryType.Undefined;
			timestamp = -1;
		}
	}

	public void toStream(DataOutputStream os, int version) throws IOException
	{

		// An entry whose timestamp lies outside the profile's allowed range writes nothing at all,
		// so the stream can hold fewer records than there are entries.
		if (timestamp < TrainingProfile.minAllowedTicks
				|| timestamp > TrainingProfile.maxAllowedTicks) return;

		os.writeInt(TrainingEntryType2Int(type));
		os.writeDouble(position.latitude);
		os.writeDouble(position.longitude);
		os.writeDouble(speed);
		os.writeDouble(heading);
		os.writeDouble(position.altitude);
		os.writeDouble(distance);
		os.writeLong(FormatUtils.java2DotNetTicks(timestamp));
		if (version >= 229)
		{
			os.writeInt(heartRate);
			os.writeInt(gpsDilution);
			os.writeInt(temperature);
			os.writeInt(cadence);
			if (version >= 230)
			{
				os.writeDouble(slope);
				os.writeDouble(ascentRate);
			}
		}
	}

	public double CalculateDistance(TrainingEntry e)
	{
		return GPSMath.CalculateDistance(position.latitude,
				position.longitude, e.position.latitude, e.position.longitude);
	}

	public Coord2 Project2D(Position p)
	{
		return GPSMath.ProjectEarth2Sky(position.longitude, position.latitude,
				p.longitude, p.latitude, 6.371007E06);
	}

	/** returns the time span to the provided entry in milliseconds */
	public long TimeSpan(TrainingEntry e)
	{
		// The result is absolute, so argument order does not matter: timestamps 5000 and 2000 give
		// 3000 either way.
		return Math.abs(e.timestamp - this.timestamp);
	}

	/**
	 * Returns the type's position in the enum declaration, so Lap gives 3. A type not found, such
	 * as null, gives 0, the index of Undefined.
	 */
	public static int TrainingEntryType2Int(TrainingEntryType t)
	{
		int c = 0;
		for (TrainingEntryType te : TrainingEntryType.values())
		{
			if (te.equals(t)) return c;
			c++;
		}
		return 0;
	}

	/**
	 * Inverse of TrainingEntryType2Int. A number outside the enum's range throws
	 * ArrayIndexOutOfBoundsException, which the stream constructor's IOException handler does not
	 * catch.
	 */
	public static TrainingEntryType Int2TrainingEntryType(int n)
	{
		return TrainingEntryType.values()[n];
	}

}
