/*
 * Gathers fixed strings for autopay enrollment requests: source systems, service and request
 * types, misc attribute names, transaction types, timing keys and payment method codes.
 */
package com.minozo.epwf.common.constants;

public class DOCSConstants
{
    static DOCSConstants ctsConstants = new DOCSConstants();

    public static final String MESSAGE_SOURCE_SYSTEM = "FTS";
    public static final String REQUEST_SOURCE_SYSTEM = "EPWF";
    public static final String SERVICE_NAME = "AUTOPAY_ENROLLMENT";
    public static final String SERVICE_TYPE_BUSSINESS = "BUSINESS";
    public static final String SERVICE_TYPE_RESIDENCE = "RESIDENCE";
    public static final String REQUEST_TYPE_CODE = "AUTOPAY";
    public static final String ROUTING_TYPE_PRIORITY="Priority";
    public static final String REQUEST_TYPE_NACHAAUTOPAY  ="NACHA"; 
    public static final String REQUEST_TYPE_PPPINVOLDIS ="PPPINVOLDIS";

    /**
     * MISC_ATTR_NAME and MISC_ATTR_2 both hold "Misc2", so equals cannot tell which constant a
     * value came from.
     */
    public static final String MISC_ATTR_NAME = "Misc2";
    public static final String MISC_ATTR_1 = "Misc1";
    public static final String MISC_ATTR_2 = "Misc2";
    public static final String MISC_ATTR_3 = "Misc3";
    public static final String MISC_ATTR_4 = "Misc4";
    
    public static final String TRANSACTION_TYPE_PAYMENT = "Payment";
    public static final String TRANSACTION_TYPE_PRENOTE = "Pre-Note";
    
    
    
    /**
     * These system codes hold the same text as the matching fields of ADRProcessConstants, so
     * values from either class compare equal.
     */
    public static final String CRIS = "CRIS";
    public static final String CRIS_C = "CRIS-C";
    public static final String CRIS_E = "CRIS-E";
    public static final String CRIS_W ="CRIS-W";
    public static final String LATIS="LATIS"; 
    public static final String ENS = "ENS";
    
    public static final String TOTAL_TIME="docs.totalTime";
    public static final String OVERHEAD_TIME="docs.overheadTime";
    
    /**
     * The payment method codes differ from their names: CARD_PAYMENT_METHOD is "CARD" and
     * ACCOUNT_PAYMENT_METHOD is "ACH".
     */
    public static final String CARD_PAYMENT_METHOD = "CARD";
    public static final String ACCOUNT_PAYMENT_METHOD = "ACH";


}
