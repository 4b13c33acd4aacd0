/*
 * Fully qualified Java class names, kept as plain strings, for a sample service manager, two event
 * managers and the payment workflow's data access objects, grouped under the Services and DAOs
 * comments. Because each value is only text, the compiler neither checks that the named class
 * exists nor follows a rename or package move, so any such change must be mirrored here by hand.
 * The constants hold no shared state and need no order of use.
 */
package com.minozo.epwf.common.constants;

/**
 * Every field is public static final with a literal value, so each is a compile-time constant that
 * javac copies into the classes reading it; after changing a string here, those readers must be
 * recompiled to see the new value.
 */
public class EPWFServiceConstants {
	//Services
	public static final String SAMPLE_SERVICE_MANAGER = "com.minozo.epwf.services.SampleServiceManager";
	/**
	 * These two managers are in the com.minozo.mdw package, not com.minozo.epwf like the rest.
	 */
	public static final String PAYMENT_MANAGER = "com.minozo.mdw.services.event.PaymentManager";
	public static final String BATCH_MANAGER = "com.minozo.mdw.services.event.BatchManager";
	//DAOs
	public static final String PAYMENT_DAO = "com.minozo.epwf.services.dao.PaymentDao";
	public static final String PAYMENT_SERVICE_MESSAGE_TABLE_DAO = "com.minozo.epwf.services.dao.PaymentServiceMessageTableDao";
	public static final String TAX_EVALUATION_DAO = "com.minozo.epwf.services.dao.TaxEvaluationDao";
	public static final String SETTLEMENT_DAO = "com.minozo.epwf.services.dao.SettlementDao";
	public static final String BATCH_TRANSACTION_DAO = "com.minozo.epwf.services.dao.BatchTransactionDao";
	public static final String POSTING_STATUS_DAO = "com.minozo.epwf.services.dao.PostingStatusDao";
	public static final String CARD_TYPE_DEF_DAO = "com.minozo.epwf.services.dao.CardTypeDefDao";
	public static final String CORPORATE_HOLIDAYS_DEF_DAO = "com.minozo.epwf.services.dao.CorporateHolidaysDefDao";
	public static final String PAYMENT_PROCESS_RULE_REF_DAO = "com.minozo.epwf.services.dao.PaymentProcessRuleRefDao";
	public static final String PROJECT_CODE_DEF_DAO = "com.minozo.epwf.services.dao.ProjectCodeDefDao";
	public static final String STATE_NPA_VIEW_DAO = "com.minozo.epwf.services.dao.StateNPAViewDao";
	public static final String PAYMENT_CONSENT_RECORDING_DAO = "com.minozo.epwf.services.dao.PaymentConsentRecordingDao";
	public static final String CONVENIENCE_FEE_DEF_DAO = "com.minozo.epwf.services.dao.ConvenienceFeeDefDao";
	public static final String APPLICATION_DEF_DAO = "com.minozo.epwf.services.dao.ApplicationDefDao";
	public static final String INPUT_CHANNEL_DEF_DAO = "com.minozo.epwf.services.dao.InputChannelDefDao";
	public static final String NPA_NXX_VIEW_DAO = "com.minozo.epwf.services.dao.NPANXXViewDao";
	public static final String STAGE_DESIGNER_ACTIVITY_DAO = "com.minozo.epwf.services.dao.StageActivityDao";
	public static final String ACTIVITY_TYPE_DEF_DAO = "com.minozo.epwf.services.dao.ActivityTypeDefDao";
	public static final String WALLET_REQUEST_DAO = "com.minozo.epwf.services.dao.WalletRequestDao";
	public static final String STAGE_CAPTURE_DETAILS_DAO = "com.minozo.epwf.services.dao.StageCaptureDetailDao";
	/**
	 * Both BAN entries name classes whose simple names end in CacheDAO, not in Dao as the constant
	 * names might suggest.
	 */
	public static final String BAN_STATE_CODE_DEF_DAO = "com.minozo.epwf.services.dao.BANStateCodeDefCacheDAO"; 
	public static final String BAN_ENTITY_CODE_DEF_DAO = "com.minozo.epwf.services.dao.BANEntityCodeDefCacheDAO";
	public static final String PAYMENT_ACTIVITY_DAO = "com.minozo.epwf.services.dao.PaymentActivityDao"; 
	/**
	 * Suffix casing differs across entries, Dao in most and DAO here and in several others; Java
	 * class names are case-sensitive, so each string must keep its class's exact spelling.
	 */
	public static final String BATCH_PAYMENT_REQUEST_DAO = "com.minozo.epwf.services.dao.BatchPaymentRequestDAO";
	public static final String ERROR_MESSAGE_LOG_DAO = "com.minozo.epwf.services.dao.ErrorMessageLogDao";
	public static final String REPORT_PAYMENT_DAO = "com.minozo.epwf.services.dao.ReportPaymentDao";
	public static final String PAY_LOC_DAO = "com.minozo.epwf.services.dao.PaymentLocationDao";
	/**
	 * The constant speaks of a file processing error report, but the class it names is
	 * FalloutReportConfigDao; go by the string.
	 */
	public static final String FILE_PROCESSING_ERROR_REPORT_DAO = "com.minozo.epwf.services.dao.FalloutReportConfigDao";
	public static final String STAGE_VENDOR_TRANSACTION_DAO = "com.minozo.epwf.services.dao.StageVendorTransactionDAO";
	public static final String BANK_RESP_DEF_DAO = "com.minozo.epwf.services.dao.BankResponseDefDAO";
	public static final String ENROLLMENT_REQUEST_DAO = "com.minozo.epwf.services.dao.EnrollmentRequestDao";
	public static final String CUSTOMER_ACCOUNT_DATA_DAO = "com.minozo.epwf.services.dao.CustomerAccountDataDao";
	public static final String ENTITY_CD_DEF_DAO = "com.minozo.epwf.services.dao.EntityCdDefDao";
	public static final String POSTING_ALLOCATION_DAO = "com.minozo.epwf.services.dao.PostingAllocationDao";
	public static final String PAYMENT_PROCESSOR_DEF_DAO = "com.minozo.epwf.services.dao.PaymentProcessorDefDao";
	public static final String PAYMENT_SPLIT_RULES_DAO = "com.minozo.epwf.services.dao.PaymentSplitRulesDao";
	public static final String ACCOUNT_RESTORAL_RULE_REF_DAO = "com.minozo.epwf.services.dao.AccountRestoralRuleRefDAO";
	public static final String INVOICE_AMOUNT_STAGING_DAO = "com.minozo.epwf.services.dao.InvoiceAmountStagingDao";
	public static final String INVOICE_USAGE_DAO = "com.minozo.epwf.services.dao.InvoiceUsageDao";	
	public static final String QUARTZ_JOB_DAO = "com.minozo.epwf.services.dao.QuartzJobDao";	
	public static final String QUARTZ_JOB_INSTANCE_DAO = "com.minozo.epwf.services.dao.QuartzJobInstanceDao";	
	public static final String QUARTZ_ADMIN_GUI_CONFIG_DAO = "com.minozo.epwf.services.dao.QuartzAdminGuiConfigDao";
	public static final String SYSTEM_ENTITY_ALLOCATION_DAO = "com.minozo.epwf.services.dao.SystemEntityAllocationDao";
	public static final String NOC_REASON_CODES_DEF_DAO = "com.minozo.epwf.services.dao.NocReasonCodesDefDao";
	public static final String QUARTZ_JOB_HIST_DAO = "com.minozo.epwf.services.dao.QuartzJobHistDao";
	public static final String EMAIL_RULE_REF_DAO = "com.minozo.epwf.services.dao.EmailRuleRefDao";	
	public static final String RESPONSE_CODES_MAPPING_DEF_DAO = "com.minozo.epwf.services.dao.ResponseCodesMappingDefDao";	
	public static final String QRULES_ORDER_DAO = "com.minozo.epwf.services.dao.QrulesOrderDao";
	/**
	 * The class named here carries a Spay prefix, SpaySiteRefDao, which the constant name leaves
	 * out.
	 */
	public static final String SITE_REF_DAO = "com.minozo.epwf.services.dao.SpaySiteRefDao";
	public static final String CRIS_TO_ENS_MAPPING_DAO = "com.minozo.epwf.services.dao.CrisToEnsMappingDao";
	public static final String EDIT_PAYMENT_DAO = "com.minozo.epwf.services.dao.EditPaymentDao";
	/**
	 * The class name uses the shortened form PmtCorrectionDtlsDao; writing it out in full as in
	 * the constant name would name a different class.
	 */
	public static final String PAYMENT_CORRECTION_DTLS_DAO = "com.minozo.epwf.services.dao.PmtCorrectionDtlsDao";
	public static final String CONTROLS_CONFIG_DAO = "com.minozo.epwf.services.dao.ControlsConfigDao";
	public static final String STAGE_EDI_DTLS_DAO = "com.minozo.epwf.services.dao.StageEdiDtlsDAO";
	public static final String PAYMENT_ACCOUNT_DETAILS_DAO = "com.minozo.epwf.services.dao.PaymentAccountDetailsDao";
	public static final String WALLET_DETAILS_DAO = "com.minozo.epwf.services.dao.WalletDetailsDao";
	public static final String OVERAGE_REASON_CODE_DEF_DAO ="com.minozo.epwf.services.dao.OverageReasonCodeDefDao";
}
