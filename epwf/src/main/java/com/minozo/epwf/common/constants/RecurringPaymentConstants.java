package com.minozo.epwf.common.constants;

/**
 * Record layout of the CRIS ACH recurring payment file (record type in the first column,
 * fixed-width records) and the batch types its batches are loaded as.
 */
public class RecurringPaymentConstants {

	// Record type, the first character of each record
	public static final char CRIS_ACH_FILE_HEADER_START_POS = '1';
	public static final char CRIS_ACH_BATCH_HEADER_START_POS = '5';
	public static final char CRIS_ACH_DETAIL_REC_START_POS = '6';
	public static final char CRIS_ACH_BATCH_TRAILER_START_POS = '8';
	public static final char CRIS_ACH_FILE_TRAILER_START_POS = '9';

	// Record lengths
	public static final int CRIS_ACH_FILE_HEADER_LENGTH = 94;
	public static final int CRIS_ACH_BATCH_HEADER_LENGTH = 94;
	public static final int CRIS_ACH_DETAIL_RECORD_LENGTH = 124;
	public static final int CRIS_ACH_BATCH_TRAILER_LENGTH = 94;
	public static final int CRIS_ACH_FILE_TRAILER_LENGTH = 94;

	// Bank transaction codes of a detail record (columns 2-3): cash payments and
	// service order (verification) records, checking and savings
	public static final String CRIS_ACH_CASH_CHKNG_TYP_CD = "27";
	public static final String CRIS_ACH_CASH_SVGS_TYP_CD = "37";
	public static final String CRIS_ACH_SRV_ORD_SVGS_TYP_CD_1 = "28";
	public static final String CRIS_ACH_SRV_ORD_SVGS_TYP_CD_2 = "38";

	// Batch types: a payment batch or a zero-amount verification batch
	public static final String CRIS_ACH_PAYMENT_BATCH_TYPE = "BatchPaymentRequest";
	public static final String CRIS_ACH_VERIF_BATCH_TYPE = "RecurringVerfRequest";
}
