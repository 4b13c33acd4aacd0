/*
 * Enum types for vendor service kinds, batch states and one-letter transaction types; the
 * transaction status enum declares no constants.
 */
package com.minozo.epwf.common.constants;

public class EPWFVendorConstants extends EPWFConstants {

	public enum VENDOR_SERVICE_TYPE {Capture,ACHVerCap,CardAuthCap,ACHVerify,CardVerify,CardAuthorize};
	public enum VENDOR_BATCH_STATUS {Created,Started,Completed};
	public enum VENDOR_TRANSACTION_TYPE {D,C,B,R,V,P,N};
	public enum VENDOR_TRANSACTION_STATUS {};
	
}
