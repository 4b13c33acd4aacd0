/*
 * Static accessors that read the source system, request id and send timestamp from an EPWF header
 * bean; a null header throws NullPointerException.
 */
package com.minozo.epwf.wrappers.epwf.common;

import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;

import java.util.Calendar;

public class EPWFHeaderCommonWrapperHelper {
	public static String getMessageSrcSystem(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
		return WrapperHelper.getXmlValue(header.xgetMessageSrcSystem());
	}
	public static String getRequestId(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
		return WrapperHelper.getXmlValue(header.xgetRequestId());
	}
	/**
	 * Returned directly as a Calendar, not passed through WrapperHelper.
	 */
	public static Calendar getSendTimeStamp(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
		return header.getSendTimeStamp();
	}	
}
