/*
 * Maps the three live-tracking modes to and from their display strings. fromString turns any other
 * text, null included, into SMS_and_GPSSport_net, which is also the string toString gives that
 * mode.
 */
package de.alsanor.framework.rungps.coreuv.components.live_tracking;

public enum LiveTrackingServiceType {
	GPSSport_net,
	SMS,
	SMS_and_GPSSport_net;

	public static LiveTrackingServiceType fromString(String x) {
		if("GPS-Sport.net".equals(x))
			return LiveTrackingServiceType.GPSSport_net;
		else if("SMS".equals(x))
			return LiveTrackingServiceType.SMS;
		else
			return LiveTrackingServiceType.SMS_and_GPSSport_net;
	}
	
	public String toString() {
		switch(this) {
			case GPSSport_net:
				return "GPS-Sport.net";
			case SMS:
				return "SMS";
		}
		return "SMS & GPS-Sport.net";
	}

	/**
	 * Offers only the GPS-Sport.net choice.
	 */
	public static String[] listOptions() {
		return new String[] {
				GPSSport_net.toString()
		};
	}
}
