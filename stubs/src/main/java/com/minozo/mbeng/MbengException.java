// Stand-in for the framework's table library: an error building a table.
package com.minozo.mbeng;

public class MbengException extends Exception {

	public MbengException(String message) {
		super(message);
	}
}
