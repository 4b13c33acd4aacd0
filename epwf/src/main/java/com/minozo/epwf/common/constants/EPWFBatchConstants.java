/*
 * Groups the key names of each batch job into nested enums, which Java makes implicitly static. A
 * key's text is its identifier, so name() on Destination_Application_Cd returns
 * "Destination_Application_Cd". valueOf needs that exact case and spelling or throws
 * IllegalArgumentException.
 */
package com.minozo.epwf.common.constants;

public class EPWFBatchConstants {

	public static enum PAYMENT_POSTING_BATCH_REQUEST_KEYS {
		Destination_Application_Cd, ComboAccountIndicator
	}

	public static enum CAPTURE_BATCH_REQUEST_KEYS {
		Payment_Method, Payment_Schedule, Payment_Vendor_Cd, Minimum_Payments, Maximum_Payments, Vendor_Cd
	}

	public static enum CAPTURE_BATCH_RESPONSE_KEYS {
		Vendor_Cd, BatchTransId
	}

	public static enum BATCH_PAYMENT_PROCESS_KEYS {
		BATCH_TRANSACTION_ID
	}

	/**
	 * This enum and the next share constant names, yet they are separate types: their constants
	 * are not equal, though name() gives equal strings.
	 */
	public static enum INVOICE_STAGING_DATA_PURGE_KEYS {
		DataPurgeDate, DaysToDelete
	}
	
	public static enum ACCOUNT_LOOKUP_DATA_PURGE_KEYS {
		DataPurgeDate, DaysToDelete
	}

	public static enum ENROLLMENT_CARDS_EXPIRY_DATE_KEYS {
		DaysToConsider, BillingApplicationCode
	}

	public static enum ACH_VERIFICATION_BATCH_KEYS {
		Vendor_Cd
	}

	public static enum EDI_FALLOUT_BATCH_REQUEST_KEYS {
		BatchTransId
	}

	/**
	 * Its one key is BatchTransactionId, not the BatchTransId used by the enum above, so the two
	 * requests carry differently named keys.
	 */
	public static enum EDI_FALLOUT_UI_BATCH_REQUEST_KEY {
		BatchTransactionId 
	}

	/**
	 * Declares no constants, so values() returns an empty array and valueOf fails for every input.
	 */
	public static enum ENROLLMENT_RECORDS_BATCH_KEYS {
	}

	public static enum ACXIOM_AUTOPAY_BATCH_REQUEST_KEYS {
		DaysToConsider
	}

	public static enum SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS {
		Customer_Type_Cd, Region_Cd, Pmt_Status_Cd, Pmt_Schedule_Cd
	}

	public static enum EXECUTE_SQL_PROCEDURE_PROCESS_KEYS {
		ProcedureName
	}

	public static enum RECURRING_PAYMENT_BATCH_DENROL_KEYS {
		Destination_Application_Cd, RecPmt_StartDate, TriggeredFromTimer
	}

	public static enum EPWF_SCHEDULED_REPORT_KEYS {
		ScheduledReportDate, Day_Of_Report
	}

	public static enum EPWF_REPORT_KEYS {
		FalloutReport_StartDate, FalloutReport_EndDate
	}

	public static enum EPWF_RECURRING_PAYMENT_KEYS {
		Destination_Application_Cd, Payment_Method
	}

	public static enum EPWF_POSTING_REPORT_KEYS {
		PostingReportDate, Day_Of_Report, ReportType
	}

	public static enum EPWF_CONTROLS_ON_REPORT_KEYS {
		CONTROL_NM, EMAIL_ID
	}

    public static enum MDW_PURGE_BATCH_REQUEST_KEYS {
        WorkStatusCode, ProcessExpirationDays, NumOfRowsPerBatch, ProcessName, EventExpirationDays
    }

    public static enum PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS {
        TableName
    }
    
    public static enum EPWF_STAGE_ACTIVITY_KEYS {
        ActivityType
    }
    
    public static enum EPWF_DATA_PURGE_BATCH_REQUEST_KEYS {
        PaymentStatus, PaymentExpirationDays, NumOfRowsPerBatch
    }
    
   /**
    * Lists the first five keys of CAPTURE_BATCH_REQUEST_KEYS in the same order but not Vendor_Cd,
    * so ordinal() matches for those five.
    */
   public static enum SPEEDPAY_CAPTURE_BATCH_REQUEST_KEYS {
        Payment_Method, Payment_Schedule, Payment_Vendor_Cd, Minimum_Payments, Maximum_Payments
    }
    
    public static enum SPEEDPAY_AUTH_IMPORT_FILE_TYPE_KEYS {
        File_Type
    }
    
    public static enum QRULES_SERVICE_ORDER_RETRIEVAL_KEYS {
        Threshold_Limit,Order_Numbers_Quantity
    }


}
