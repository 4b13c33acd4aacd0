/*
 * Declares an enum with no constants, so it has no instances.
 */
package com.minozo.epwf.speedpay.adapters.trans;

public enum PersistenceManager {
;
	
}
