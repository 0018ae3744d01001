/*
 * Declares the operations of a GPS source: setting connection parameters, connecting,
 * disconnecting and shutting down, reading the current GPSInfo, Position, quality, dilution and
 * satellites in view, overriding the position, and registering GPSInfoUpdateListener callbacks.
 */
package de.alsanor.framework.rungps.frameworks.gps;

import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.SatDescriptor;

import java.util.Vector;

public interface GPS {

    void SetConnectionParams(int function, int baud, int autostart, boolean hardware, boolean gps, boolean mediatekAGPS, boolean sirfAGPS,
                             boolean parrotAR, boolean verbose);

    boolean IsConnected();

    boolean IsConnecting();

    boolean Connect();

    void Disconnect();

    void Shutdown();

    GPSInfo GetGPSInfo();

    Position GetCurrentPosition();

    void SetPosition(Position p);

    GPSQuality GetQuality();

    boolean GPSInfoIsTooOld();

    double GetDilution();

    void AddListener(GPSInfoUpdateListener listener);

    Vector<SatDescriptor> GetSatellitesInView();

    void setUseDistanceValueFromSwimLaneDetector(boolean use);
}
