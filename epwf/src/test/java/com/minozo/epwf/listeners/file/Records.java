package com.minozo.epwf.listeners.file;

import java.util.Arrays;

/** Builds the fixed-width records of the sample files: spaces, with each value written at its column. */
public final class Records {

	private Records() {
	}

	/** A record of the given length with each (column, value) pair written in. */
	public static String record(int length, Object... columnsAndValues) {
		char[] record = new char[length];
		Arrays.fill(record, ' ');
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			String value = String.valueOf(columnsAndValues[i + 1]);
			value.getChars(0, value.length(), record, (Integer) columnsAndValues[i]);
		}
		return new String(record);
	}
}
