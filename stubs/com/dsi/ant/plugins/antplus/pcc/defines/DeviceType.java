/*
 * Stand-in for the ANT+ Android plugin library (com.dsi.ant.plugins.antplus), which talks to ANT+
 * sensors through the "ANT+ Plugins Service" app on a phone with an ANT radio. Only the members
 * the project calls. The devices in range are those a run adds to pccbase.AntRadio.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * ANT+ device profiles the project searches for.
 */
public enum DeviceType
{
    BIKE_SPD,
    BIKE_CADENCE,
    BIKE_SPDCAD,
    HEARTRATE
}
