/*
 * Returns a random 13-character identifier of letters and digits, upper-cased, with generation
 * serialized on the class lock across concurrent callers.
 */
package com.minozo.epwf.common.utils;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InstrumentIdGenerator {
	private static Log logger = LogFactory.getLog(InstrumentIdGenerator.class);

	public static String generateUniqueInstrumentId() {
		logger.info("generateUniqueInstrumentId()++++++");
		String uniqId = null;
		synchronized (InstrumentIdGenerator.class) {
			// Thirteen characters drawn from letters and digits; the mixed case is flattened by
			// toUpperCase below.
			uniqId = RandomStringUtils.random(13, true, true);
		}
		logger.info("Random String :" + uniqId.toUpperCase());
		logger.info("generateUniqueInstrumentId()++++++");
		return uniqId.toUpperCase();
	}
}
