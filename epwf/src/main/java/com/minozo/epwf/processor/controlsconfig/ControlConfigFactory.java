package com.minozo.epwf.processor.controlsconfig;

/**
 * This class decides which Instance of output type should be returned back
 * 
 * 
 */
public class ControlConfigFactory {

	private static ControlManagementProcessor controlmanagementprocessor = null;

	/**
	 * Matches "REPORT" or "ALARM" ignoring case and builds a new handler on each call. A null
	 * outputType throws, so callers check it first.
	 */
	public static ControlManagementProcessor getInsatnce(String outputType) {
		if (outputType.equalsIgnoreCase("REPORT"))
			controlmanagementprocessor = new Report();
		else if (outputType.equalsIgnoreCase("ALARM"))
			controlmanagementprocessor = new Alarm();
		else
			controlmanagementprocessor = null;

		return controlmanagementprocessor;
	}
}
