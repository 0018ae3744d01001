/*
 * Stand-in for the ANT+ Android plugin library (com.dsi.ant.plugins.antplus). Only the members
 * the project calls.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Outcome of a requestAccess call: SUCCESS, or SEARCH_TIMEOUT when no device of the asked profile
 * and number is on the radio.
 */
public enum RequestAccessResult
{
    SUCCESS,
    SEARCH_TIMEOUT
}
