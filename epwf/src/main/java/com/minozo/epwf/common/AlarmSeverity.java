/*
 * Alarm severity levels; toAlarmSevrity returns the exactly matching constant, otherwise NOVALUE,
 * including for null.
 */
package com.minozo.epwf.common;

public enum AlarmSeverity {
	NORMAL,
	WARNING,
	MINOR,
	INDETERMINATE,
	MAJOR,
	CRITICAL,
	NOVALUE;

	public static AlarmSeverity toAlarmSevrity (String sStr) {
		try {
			return AlarmSeverity.valueOf(sStr);
		} catch (Exception exp) {
			return AlarmSeverity.NOVALUE;
		}
	}

}
