/*
 * Stand-in for the ANT+ Android plugin library (com.dsi.ant.plugins.antplus). Only the members
 * the project calls.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * State of an accessed device: TRACKING while it is on the radio, DEAD once it is gone.
 */
public enum DeviceState
{
    DEAD,
    TRACKING
}
