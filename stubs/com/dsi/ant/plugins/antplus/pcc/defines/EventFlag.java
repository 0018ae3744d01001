/*
 * Stand-in for the ANT+ Android plugin library (com.dsi.ant.plugins.antplus). Only the members
 * the project calls.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Flags that come with each data event. The stand-in radio sets none, so the set is always empty.
 */
public enum EventFlag
{
}
