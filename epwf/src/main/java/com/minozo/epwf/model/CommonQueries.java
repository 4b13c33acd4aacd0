/*
 * Registers the application's shared named queries on one placeholder entity so the persistence
 * unit can find them by name. Each query or mapping name is a string constant declared below; the
 * annotations reach those constants through the static import, and callers pass the same constants
 * when they create a query. JPQL queries filter entity fields, and native queries run Oracle SQL
 * against tables. Every native query names a result-set mapping that must also be registered, and
 * a caller must bind every numbered parameter a query uses before running it.
 */
package com.minozo.epwf.model;

import static com.minozo.epwf.model.CommonQueries.*;

import javax.persistence.ColumnResult;
import javax.persistence.Entity;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.SqlResultSetMappings;
import javax.persistence.Table;

/**
 * JPQL queries use positional parameters ?1, ?2 and so on, bound by number and not by where they
 * appear. A parameter written as in (?n) takes a collection of values. Filters against sysdate use
 * Oracle date arithmetic, where subtracting N means N days back.
 */
@NamedQueries({			
		// Filters on the two embedded key fields of InputChannelDef, so an empty result means that
		// source application and input channel pair is not defined.
		@NamedQuery(name = IS_INPUT_CHANNEL_EXIST_BY_SRC_APP_CD_AND_INPT_CHNL_CD, query = "from InputChannelDef where inputChannelDefPK.sourceApplicationCd=?1 and inputChannelDefPK.inputChannelCd=?2"),
		@NamedQuery(name = GET_PAYMENT_PROCESS_RULE_DETAILS_BY_SRC_APP_CD_AND_INPT_CHNL_CD, query = "from PaymentProcessRuleRef where sourceApplicationCd=?1 and inputChannelCd=?2"),
		@NamedQuery(name = GET_INPUT_CHANNEL_DETAILS_BY_SOURCE_APP_CD, query = "from InputChannelDef where inputChannelDefPK.sourceApplicationCd=?1 order by auditFields.creationDate desc"),
		    @NamedQuery(name=PAYMENT_BY_PAYERLASTNAME, query="from Payment where payerLastName=?1"),                      
			@NamedQuery(name=PAYMENT_BY_PAYERNAME, query="from Payment where payerLastName=?1 and payerFirstName=?2"), 
			@NamedQuery(name=GET_ADDRESS_BY_ADDR_CITY_ST_ZIP, query="from Address where primaryDeliveryAdrs=?1 and secondaryDeliveryAdrs=?2 and cityNm=?3 and stateCd=?4 and postalCd=?5 "),
			@NamedQuery(name=GET_ADDRESS_BY_ADDR_CITY_ST_ZIP2, query="from Address where primaryDeliveryAdrs=?1 and cityNm=?2 and stateCd=?3 and postalCd=?4 and secondaryDeliveryAdrs is null "),
			@NamedQuery(name = PAYMENT_BY_STATUS, query = "from Payment where paymentStatusCd = ?1"),
			@NamedQuery(name = PAYMENT_BY_STATUS_SCHEDCD_PMTMETHOD_VENDOR, query = "from Payment where paymentStatusCd = ?1 and paymentScheduleCd in (?2) and paymentMethodCd in (?3) and vendorCd=?4"),
			@NamedQuery(name = PAYMENT_BY_STATUS_SCHEDCD_PMTMETHOD_PROC_DT_TRANSACTION_CD, query = "from Payment where PAYMENT_CREATE_DT >= SYSDATE-95 AND TRUNC(payment_process_dt) <= TRUNC(SYSDATE) and payment_status_cd = ?1 and transaction_type_cd = 'Payment' and payment_schedule_cd = 'Recurring'"),
			@NamedQuery(name = PAYMENT_BY_STATUS_SCHEDCD_VENDOR, query = "from Payment where paymentStatusCd = ?1 and paymentScheduleCd in (?2) and vendorCd= ?3"),
		    @NamedQuery(name = REFUND_PAYMENT_BY_STATUS_SCHEDCD_PMTMETHOD_VENDOR, query = "from Payment where PAYMENT_CREATE_DT >= SYSDATE-95 AND paymentStatusCd = ?1 and paymentScheduleCd in (?2) and paymentMethodCd in (?3) and vendorCd = ?4 and rownum <= ?5 and transactionTypCd = 'Refund' AND PAYMENT_PROCESS_DT <= SYSDATE"),
		    @NamedQuery(name = CURRENT_PAYMENT_BY_STATUS, query = "from Payment where paymentStatusCd = ?1 and auditFields.creationDate < ?2"),
		    @NamedQuery(name = GET_TAX_EVAL_BY_PAYMENTID, query = "from TaxEvaluationRequest where paymentId = ?1"),
		    
		    @NamedQuery(name = GET_TAX_EVAL_BY_STATUS, query = "from TaxEvaluationRequest where taxEvaluationStatusCd = ?1"),
		    @NamedQuery(name = GET_BATCH_TRANSACTIONS_IN_PROGRESS, query ="from BatchTransaction where batchTransactionTyp=?1 and batchStatusCd in (?2)"),
		    @NamedQuery(name = GET_SETTLEMENT_RECS_BY_BATCH_TRX_ID_AND_STATUS, query = "from Settlement where batchTransactionId = ?1 and recordStatusCd = ?2"),
			@NamedQuery(name = GET_BATCH_TRANSACTIONS_BY_STATUS, query ="from BatchTransaction where batchTransactionTyp=?1 and batchStatusCd in (?2)"),
			@NamedQuery(name = FIND_BATCH_TRX_BY_FILE_NAME, query ="from BatchTransaction where batchTransactionTyp=?1 and batchFileNm=?2"),
			@NamedQuery(name = FIND_BATCH_TRX_BY_FILE_NAME_STATUS_CD, query ="from BatchTransaction where batchTransactionTyp=?1 and batchFileNm=?2 and batchStatusCd=?3"),
			@NamedQuery(name=GET_BATCH_TRANSACTIONS_BY_STATUS_AND_VENDOR_CD, query="from BatchTransaction where batchTransactionTyp=?1 and batchStatusCd in (?2) and vendorCd=?3"),
			@NamedQuery(name = GET_BATCH_TRANSACTIONS_BY_SEQ_NUM, query ="from BatchTransaction where batchTransactionTyp=?1 and batchTransactionSeqNo =?2 and batchStatusCd != ?3"),
			@NamedQuery(name = GET_EARLIEST_BATCH_TRANSACTION_REC_BY_TRANSACTIONTYP_STATUS, query ="from BatchTransaction where batchTransactionTyp=?1 and batchStatusCd = ?2 order by batchTransactionId asc"),
			@NamedQuery(name=PAYMENTS_BY_VENDORCUSTID_OR_BTN, query="from Payment where (vendorCustomerId=?1 or billingApplicationAccntId=?7)and transactionTypCd in (?2) and paymentStatusCd in (?3) and paymentScheduleCd in (?4) and trunc(paymentProcDt) >= to_date(?5,'YYYY/MM/DD') and trunc(paymentProcDt) < to_date(?6,'YYYY/MM/DD') and (paymentCreateDt >= (sysdate - 730)) order by paymentId desc"),
			@NamedQuery(name=ASSOCIATED_PAYMENTS_BY_TRANSACTION_TYPE, query="from Payment where associatedPaymentId=?1 and transactionTypCd in (?2) and paymentStatusCd in (?3)"),

			@NamedQuery(name = GET_PAYMENT_SERVICE_MESSAGE_FOR_NOTIFICATIONS, query = "from PaymentServiceMessage where serviceStatusCd =?1 and serviceTypeCd =?2 and serviceActionCd =?3"),
     		

			@NamedQuery(name=GET_PAYMENT_SERVICE_MESSAGE_BY_SERVICETRANSACTIONID,
					query="from PaymentServiceMessageTable where serviceStatusCd =?1 and serviceTypeCd =?2 and paymentId =?3"),
		
			@NamedQuery(name=GET_PAYMENT_SERVICE_MESSAGE_BY_SVCTRANIDSVCTYPE,
					query="from PaymentServiceMessageTable where serviceTransactionId =?1 and serviceTypeCd =?2"),
			
			@NamedQuery(name=GET_PAYMENT_SERVICE_MESSAGE_BY_PMTVERTRANIDANDSVCTYPE,
					query="from PaymentServiceMessageTable where paymentId in (select paymentId from Payment where paymentVerificationRefVal=?1) and serviceTypeCd = ?2"),
			
			@NamedQuery(name = GET_CONV_FEE, query = "from ConvenienceFeeDef where inputChannelCd =?1 and stateCd =?2 and custTypCd=?3"),					
			@NamedQuery(name = RETRIEVE_AND_CALCULATE_TOTAL_AMT, 
		               query = "from Payment where transactionTypCd = ?1 and paymentStatusCd in (?2) and vendorCustomerId = ?3 and paymentTypeCd not in ('AP', 'AD', 'D') and trunc(PAYMENT_PROCESS_DT) <= trunc(sysdate) and (paymentCreateDt >= (sysdate - 90))"),
			@NamedQuery(name = RETRIEVE_AND_CALCULATE_TOTAL_AMT_EXCLD_CURR_PMT, 
		               query = "from Payment where transactionTypCd = ?1 and paymentStatusCd in (?2) and vendorCustomerId = ?3 and paymentTypeCd not in ('AP', 'AD', 'D') and paymentId <> ?4 and trunc(PAYMENT_PROCESS_DT) <= trunc(sysdate) and (paymentCreateDt >= (sysdate - 90))"),
			

			@NamedQuery(name = PAYMENT_CONSENT_RECORDING_BY_STATUS, query = "from PaymentConsentRecording where recordStatusCd = ?1 and batchTransactionId=?2"),
			
			@NamedQuery(name=PAYMENT_BY_ORDER_NO, query="from Payment where orderNo = ?1 and transactionTypCd in (?2) and paymentScheduleCd in (?3)and paymentStatusCd in (?4) and to_date(to_char(paymentProcDt, 'MM/DD/YYYY'),'MM/DD/YYYY') >= to_date(?5,'YYYY/MM/DD') and to_date(to_char(paymentProcDt, 'MM/DD/YYYY'),'MM/DD/YYYY') < to_date(?6,'YYYY/MM/DD') order by paymentId desc"),
			@NamedQuery(name = PAYMENTS_BY_FIRST_LAST_NM, query = " from Payment where upper(firstNm) = upper(?1) and upper(lastNm) = upper(?2) and transactionTypCd in (?3) and paymentStatusCd in (?4) and paymentScheduleCd in (?5) and to_date(to_char(paymentProcDt, 'MM/DD/YYYY'),'MM/DD/YYYY') >= to_date(?6,'YYYY/MM/DD') and  to_date(to_char(paymentProcDt, 'MM/DD/YYYY'),'MM/DD/YYYY') < to_date(?7,'YYYY/MM/DD') order by paymentId desc"),	
			@NamedQuery(name = PAYMENTS_BY_LAST_NM, query = " from Payment where upper(lastNm) = upper(?1) and transactionTypCd in (?2) and paymentStatusCd in (?3) and paymentScheduleCd in (?4) and to_date(to_char(paymentProcDt, 'MM/DD/YYYY'),'MM/DD/YYYY') >= to_date(?5,'YYYY/MM/DD') and  to_date(to_char(paymentProcDt, 'MM/DD/YYYY'),'MM/DD/YYYY') < to_date(?6,'YYYY/MM/DD') order by paymentId desc"),	
			@NamedQuery(name = PAYMENTS_BY_BUSINESS_NM, query = " from Payment where upper(businessNm) = upper(?1) and transactionTypCd in (?2) and paymentStatusCd in (?3) and paymentScheduleCd in (?4) and to_date(to_char(paymentProcDt, 'MM/DD/YYYY'),'MM/DD/YYYY') >= to_date(?5,'YYYY/MM/DD') and  to_date(to_char(paymentProcDt, 'MM/DD/YYYY'),'MM/DD/YYYY') < to_date(?6,'YYYY/MM/DD') order by paymentId desc"),	
			@NamedQuery(name = PAYMENT_BY_TOTAL_AMT_PAID, query="from Payment where (paymentAmt+convenienceFeeAmt+totalTaxAmt) = ?1 and transactionTypCd in (?2) and paymentScheduleCd in (?3)and paymentStatusCd in (?4) and paymentProcDt >= to_date(?5,'YYYY/MM/DD') and paymentProcDt < to_date(?6,'YYYY/MM/DD') order by paymentId desc"),		
				@NamedQuery(name = PAYMENTS_BY_PMTVERREFVAL, query=" from Payment where paymentVerificationRefVal=?1 "),		
			@NamedQuery(name = GET_REGION_BY_NPA_NXX, query = "from NPANXXView where npa = (?1) and nxx in (?2)"),
			 @NamedQuery(name=GET_PAYMENT_SERVICE_MESSAGE_BY_SERVICETYPE_PAYMENTID, 
						query="from PaymentServiceMessageTable where paymentId =?1 and serviceTypeCd =?2 order by serviceResponseDttm desc"),
				@NamedQuery(name = GET_NON_COMBO_PAYMENTS_BY_STATUS_DESTINATION_APPL_COMBO_IND, query = " from Payment where paymentStatusCd = ?1 and destApplicationCd =?2 and (comboAcctInd=?3 or comboAcctInd is null)"),
				@NamedQuery(name = PAYMENTS_BY_ASSOCIATED_PAYMENT_ID_AND_STATUS, query = " from Payment where associatedPaymentId = ?1 and paymentStatusCd in (?2)"),
			@NamedQuery(name= PAYMENTS_BY_PMTVERREFVAL_AND_STATUS, query=" from Payment where paymentVerificationRefVal=?1 and paymentStatusCd in (?2)"),
			@NamedQuery(name=GET_BATCH_TRANSACTIONS_BY_STATUS_SRCAPPL, query="from BatchTransaction where batchTransactionTyp=?1 and batchStatusCd in (?2) and sourceApplicationCd=?3"),			
			@NamedQuery(name=GET_PREVIOUS_PAYMENTS_BY_BILLING_ACCNT_ID, query=" from Payment where billingApplicationAccntId=?1 and paymentProcDt >= sysdate-?2 and vendorCustomerId is not null and (paymentCreateDt >= (sysdate - 95)) order by paymentId desc ") ,		
			@NamedQuery(name=GET_PREVIOUS_PAYMENTS_FOR_EMAIL_BY_BILLING_ACCNT_ID, query=" from Payment where billingApplicationAccntId=?1 and paymentProcDt >= sysdate-?2 and emailAdrs is not null and (paymentCreateDt >= (sysdate - 95)) order by paymentId desc ") ,	
			@NamedQuery(name=GET_LATEST_BATCH_TRANSACTIONS_BY_TRANSACTION_TYP, query=" from BatchTransaction WHERE batchTransactionTyp = ?1 AND batchTransactionId = (SELECT MAX (batchTransactionId) FROM BatchTransaction WHERE batchTransactionTyp = ?1)") ,	
			@NamedQuery(name=GET_LATEST_BATCH_TRANSACTIONS_BY_TRANSACTION_TYP_AND_VENDOR_CD, query=" from BatchTransaction WHERE batchTransactionTyp = ?1 AND vendor_cd = ?2 AND batchTransactionId = (SELECT MAX (batchTransactionId) FROM BatchTransaction WHERE batchTransactionTyp = ?1 AND vendor_cd = ?2)") ,	
			  @NamedQuery(name = PROCESSING_PAYMENTS_BY_STATUS_SCHEDCD_PMTMETHOD_VENDOR, query = "from Payment where paymentStatusCd = ?1 and paymentScheduleCd in (?2) and paymentMethodCd in (?3) and vendorCd= ?4 and PAYMENT_PROCESS_DT <= sysdate and paymentCreateDt >= SYSDATE-95") ,
			  @NamedQuery(name = PROCESSING_PAYMENTS_BY_STATUS_SCHEDCD_VENDOR, query = "from Payment where paymentStatusCd = ?1 and paymentScheduleCd in (?2) and vendorCd= ?3  and paymentCreateDt >= SYSDATE-95 and PAYMENT_PROCESS_DT <= sysdate") ,
			  @NamedQuery(name = GET_STAGE_DESIGNER_ACTIVITY_RECORDS_BY_STATUS_BATCHID,query = "from StageActivity where recordStatusCd = ?1 and batchTransactionId = ?2 "), 
			  @NamedQuery(name =GET_STAGE_DESIGNER_ACTIVITY_RECORDS_BY_STATUS_ACTIVITYTYPE,query = "from StageActivity where recordStatusCd = ?1 and activityTypeCd = ?2 "),
			  @NamedQuery(name =GET_PROCESS_NAME ,query = "from ActivityTypeDef where activityTypeCd =?1 "),
			  @NamedQuery(name = GET_ALL_PROCESS_NAMES ,query = "from ActivityTypeDef"),
			  @NamedQuery(name = GET_WALLETREFVAL_BY_TYPE_AND_BILLACCTID, query=" from WalletRequest where walletTypeCd = ?1 and billingApplAcctId = ?2 and recordStatusCd='Processed' order by auditFields.creationDate desc"),
			  @NamedQuery(name = GET_WALLETREFVAL_BY_TYPE_AND_SRCSYSREFID, query="from WalletRequest where walletTypeCd = ?1 and srcSystemRefId = ?2 and recordStatusCd='Processed' order by auditFields.creationDate desc"),
			  @NamedQuery(name = GET_STAGE_CAPTURE_DETAILS_BY_PAYMENT_ID, query =" from StageCaptureDetail where paymentId=?1"),
			  @NamedQuery(name = GET_STAGE_CAPTURE_DETAIL_BY_PAYMENT_STATUS_AND_BATCH_TRANSACTION_ID, query =" from StageCaptureDetail where paymentStatusCd=?1 and batchTransactionId=?2"),
			  @NamedQuery(name = GET_PAYMENT_CONSENT_REC_LIST_BY_STATUS_AND_BATCH, query="from PaymentConsentRecording WHERE batchTransactionId = ?1 and recordStatusCd = ?2 and  ROWNUM <= ?3"),
			  @NamedQuery(name = GET_LATEST_PAYMENT_ACTIVITY_RECORD, query="from PaymentActivity where paymentId=?1 and auditFields.creationDate = (select max(auditFields.creationDate) from PaymentActivity where paymentId =?1)"),
			  @NamedQuery(name = GET_PAYMENT_ACTIVITY_RECORDS_BY_PAYMENTID, query="from PaymentActivity where paymentId=?1"),
			  
			  @NamedQuery(name = GET_BATCH_PAYMENT_REQUEST_BY_RECORDSTATUS, query=" from BatchPaymentRequest where recordStatusCd = ?1"),
			  @NamedQuery(name = GET_BATCH_PAYMENT_REQUEST_BY_RECORDSTATUS_PAYMENTID, query=" from BatchPaymentRequest where destApplicationCd=?1 and  recordStatusCd =?2 and paymentId is null AND rownum <= ?3"),
			  @NamedQuery(name = GET_BATCH_PAYMENT_REQUEST_BY_BATCHID_RECORDSTATUS_PAYMENTID, query=" from BatchPaymentRequest where batchTransactionId = ?1 and  recordStatusCd =?2 and paymentId is null AND rownum <= ?3"),
			  @NamedQuery(name = REFUND_PAYMENT_BY_STATUS_SCHEDCD_VENDOR, query = "from Payment where PAYMENT_CREATE_DT >= SYSDATE-95 AND paymentStatusCd = ?1 and paymentScheduleCd in (?2) and vendorCd= ?3 and rownum <= ?4 and transactionTypCd = 'Refund' and PAYMENT_PROCESS_DT <= sysdate"),
			  @NamedQuery(name = GET_STAGE_DESIGNER_ACTIVITY_RECORD_BY_PAYMENTID_ACTIVITYTYPE, query="from StageActivity where paymentId = ?1 and activityTypeCd = ?2 "),
			  @NamedQuery(name = PAYMENT_BY_PMT_STATUS_CUST_TYP_REGION_CD, query = "from Payment where paymentStatusCd in (?1) and customerTypeCd in (?2) and acctRegionTypeCd in (?3) and paymentScheduleCd in (?4) and paymentCreateDt >= SYSDATE-95 and TRUNC(LAST_MODIFIED_DTTM) = TRUNC(SYSDATE-1)"),
			  @NamedQuery(name = PAYMENTLOCATIONS_BY_CITYSTATE,query="from  PaymentLocation where state = ?1 and   city like ?2 and addr1 is not null order by city, name"),
			  @NamedQuery(name = PAYMENTLOCATIONS_BY_ZIPCODE,query="from  PaymentLocation where zip = ?1 and addr1 is not null order by city, name"),
			  @NamedQuery(name = GET_WALLETREFVAL_BY_WALLETREFNUM, query=" from WalletRequest where walletRefVal = ?1 and walletTypeCd='REC'"),
			  @NamedQuery(name=GET_POSTING_STATUS_BY_BATCHID_STATUS, query = "from PostingStatus where batchTransactionId=?1 and recordStatusCd in (?2)"),
			  @NamedQuery(name = GET_SETTLEMENT_RECS_BY_BATCH_TRX_ID, query = "from Settlement where batchTransactionId = ?1 "),
			  @NamedQuery(name = PAYMENTS_WITH_ORPHANSESSION, query="from Payment where paymentStatusCd = 'Session_InProgress' and  auditFields.lastUpdateDate < sysdate - ?1"),
			  @NamedQuery(name = GET_STAGE_VENDOR_TRANSACTION_RECS_BY_BATCH_TRX_ID_AND_STATUS, query = "from StageVendorTransaction where batchTransactionId = ?1 and recordStatusCd = ?2"),
			@NamedQuery(name = GET_STAGE_VENDOR_TRANSACTION_RECS_BY_BATCH_TRX_ID_AND_MULTIPLE_STATUSES, query = "from StageVendorTransaction where batchTransactionId = ?1 and recordStatusCd in (?2)"),
			@NamedQuery (name= GET_EPWF_ORIG_PAYMENTS_BY_VENDOR_PAYID_AND_VENDOR,query="from Payment where vendorPaymentId = ?1 and vendorCd = ?2"),

			@NamedQuery (name=GET_PMTS_BY_VENDPAYID_VENDCD_AND_TRANSTYPE,query="from Payment where vendorPaymentId = ?1 and vendorCd = ?2 and transactionTypCd = ?3 and paymentCreateDt >= SYSDATE-65"),
			
			@NamedQuery (name=GET_ENROLLMENT_RECORDS_BY_STATUS_AND_ELAPSEDTIME,query="from EnrollmentRequest er where er.recordStatusCd = ?1 and  er.auditFields.lastUpdateDate < sysdate - ?2 /24"),
			
			@NamedQuery (name=GET_FTS_PENDING_BATCH_RECORDS_BY_RECORD_TYPE_STATUS_RETRY,query="from EnrollmentRequest er where er.recordStatusCd =?1"),
			
			@NamedQuery (name = GET_BATCH_TRANSACTIONS_BY_FILE_NAME_TRANSACTION_TYPE_SEQ_NUM, query ="from BatchTransaction where batchFileNm LIKE ?1 and batchTransactionTyp = ?2 and batchTransactionSeqNo = ?3"),
			@NamedQuery (name = GET_BATCH_TRANSACTIONS_BY_TYPE_SEQ_NUM_VENDOR_CD, query ="from BatchTransaction where batchTransactionTyp = ?1 and batchTransactionSeqNo = ?2 and vendorCd = ?3"),
			@NamedQuery(name = GET_CUSTOMER_ACCT_DATA_ID_BY_BILLING_ACCOUNT_ID_STATUS_DATE, query ="from CustomerAccountData where billingAccountId=?1 and errorCd=?2 and trunc(auditFields.creationDate)>= trunc(sysdate)-?3 order by custAcctDataId desc"),
			@NamedQuery(name = GET_BATCH_PAYMENT_REQUEST_BY_BACTH_TRANSACTION_IDS, query = "from BatchPaymentRequest where batchTransactionId in (?1)"),
			@NamedQuery(name = GET_BATCH_PAYMENT_REQUEST_BY_BACTH_TRANSACTION_IDS_AND_STATUS, query = "from BatchPaymentRequest where batchTransactionId in (?1) and recordStatusCd = ?2"),
			@NamedQuery(name = GET_BATCH_PAYMENT_REQUEST_BY_BACTH_PMT_AMT_PROC_DT_BILL_APPL_ID, query = "from BatchPaymentRequest where paymentProcDt >= sysdate-180 and paymentAmt = ?1 and trunc(paymentProcDt) = to_date(?2,'MM/DD/YYYY') and billingApplicationAccntId = ?3 and inputChannelCd = ?4 order by paymentId desc"),
			@NamedQuery(name = GET_PAYMENT_BY_STATUS_BATCH_ID, query = "from StageCaptureDetail where paymentStatusCd= ?1 and batchTransactionId = ?2"),
			@NamedQuery(name = GET_PAYMENT_DETAIL_BY_PAYMENT_STATUS_BATCH_TRANSACTION_ID_SCHEDULE_CODE_AND_TRANS_TYPE, query = "from Payment where paymentId in (select paymentId from StageCaptureDetail where  batchTransactionId = ?1 ) and paymentStatusCd=?2 and paymentScheduleCd = ?3 and transactionTypCd = ?4 and destApplicationCd = ?5 and (paymentCreateDt >= (sysdate-65))"),
			@NamedQuery(name = GET_BATCH_TRANSACTIONS_BY_STATUS_AND_TYPE, query ="from BatchTransaction where batchTransactionTyp in (?1) and batchStatusCd in (?2)"),
			@NamedQuery(name = Get_COMBO_PAYMENTS_BY_STATUS_DESTINATION_APPL_COMBO_ACCT_IND, query = " from Payment where paymentStatusCd = ?1 and destApplicationCd =?2 and comboAcctInd=?3"),
			@NamedQuery(name = GET_STAGE_VENDOR_TRANS_RECS_BY_STAGE_VENDOR_TRANS_ID, query = "from StageVendorTransaction where stageVendorTranId = ?1"),	
			@NamedQuery(name = GET_INVARIENT_IDS_BASED_ON_BILLING_APPLICATION_ACNT_ID, query = "from Payment where billingApplicationAccntId=?1 and (paymentCreateDt >= (sysdate - 180)) order by paymentId desc "),
			@NamedQuery(name = GET_PAYMENTS_BY_STATUS_TRANS_TYPE_SCHDULE_CD, query = "from Payment where paymentStatusCd=?1 and transactionTypCd=?2 and paymentScheduleCd=?3 and billingApplicationAccntId=?4 and paymentProcDt >= trunc(sysdate)"),
			@NamedQuery(name = GET_APP_DEF_BY_NAME_AND_TYPE, query = "from ApplicationDef where applicationCd=?1 and applicationTypeCd=?2"),
			
			@NamedQuery(name=GET_ENROLLMENT_RECORDS_BY_SESSION_ID, query="from EnrollmentRequest where autopaySessionid=?1 order by billingAppCd desc "),
			
			@NamedQuery(name=GET_QRULES_ORDER_RECORD_BY_STATUS,query=" from QrulesOrder where qRulesOrderStatus=?1 and rownum < 2 "),
			@NamedQuery(name = GET_ENROLLMENT_REC_COUNT_BY_DIFF_STATUS, query = "from EnrollmentRequest where recordStatusCd in (?1) and notificationStatus='Pending'"),
			@NamedQuery(name = GET_ENROLLMENT_RECORDS_BY_STATUS_AND_ELAPSED_DAYS, query = "from EnrollmentRequest where recordStatusCd in (?1)  and notificationStatus = ?2 and CREATED_DTTM >= SYSDATE-65"),
			@NamedQuery(name=GET_PSM_BY_SERVICE_TYPE_AND_PAYMENTID,		query="from PaymentServiceMessageTable where serviceTypeCd =?1 and paymentId =?2 order by serviceResponseDttm desc"),
			
			@NamedQuery(name=GET_ENROLLMENT_RECORDS_BY_SESSION_ID_AND_STATUS, query="from EnrollmentRequest where autopaySessionid=?1  and  recordStatusCd=?2   order by billingAppCd desc "),
			
			@NamedQuery(name=GET_ENROLLMENT_RECORD_BY_BTN_AND_BILLING_APP_CD, query="from EnrollmentRequest where billingAppAccntId=?1 and recordStatusCd in (?2)  order by enrollmentRequetId desc"),

			@NamedQuery(name = GET_WALLET_DETAILS_BY_WALLET_REF_VAL, query="from WalletDetails where walletReferenceVal =?1 and endDate is null"),
			@NamedQuery(name=GET_PAYMENT_ACCOUNT_DETAILS_BY_WALLET_REF_VAL, query=" from PaymentAccountDetails where walletReferenceVal = ?1 and endDate is null  "),
			@NamedQuery(name=GET_PAYMENT_ACCOUNT_DETAILS_BY_INSTRUMENT_ID, query=" from PaymentAccountDetails where pmtInstrumentRefVal = ?1 and endDate is null "),
			@NamedQuery(name=GET_ACTIVE_SPAY_SITE_REF_RECORDS, query="from SpaySiteRef where ruleAppliedInd='Y' and trunc(effectiveStartDate) <= trunc(sysdate()) and ( effectiveEndDate is null or trunc(effectiveEndDate) >= trunc(sysdate()) )"),    
		    
			@NamedQuery(name = GET_CONTROLS_CONFIG_LIST, query="from ControlsConfig where controlName in (?1)")

})
@SqlResultSetMappings({
	// Each mapping turns the aliased scalar columns of a native query into Object values or
	// Object[] rows; a ColumnResult name must match an alias in the SQL. Mappings with columns={}
	// list no columns at all.
	@SqlResultSetMapping(name=GET_PAYMENT_SERIAL_NO_SEQUENCE_RS,
			columns = {@ColumnResult(name="id")}),
	@SqlResultSetMapping(name=GET_PAYMENT_EAST_SERIAL_NO_SEQUENCE_RS,
			columns = {@ColumnResult(name="id")}),
	@SqlResultSetMapping(name=GET_PAYMENT_CENTRAL_SERIAL_NO_SEQUENCE_RS,
			columns = {@ColumnResult(name="id")}),
	@SqlResultSetMapping(name=GET_SEQ_NUM_BY_BATCH_TRANS_TYPE_RS,
			columns = {@ColumnResult(name="seqNo")}),
	@SqlResultSetMapping(name=GET_SETTLEMENT_IDS_BY_BATCH_TRX_ID_RS,
			columns = {@ColumnResult(name="id")}),
	@SqlResultSetMapping(name=GET_PAYMENT_COUNT_BUSINESSNM_RS,
			columns = {@ColumnResult(name="payments")}),	
	@SqlResultSetMapping(name=GET_PAYMENT_COUNT_BILLINGAPPACCID_STATUS_AND_CREATEDDATE_RS,
			columns = {@ColumnResult(name="payments")}),		
	@SqlResultSetMapping(name=GET_PAYMENT_COUNT_LASTNM_RS,
			columns = {@ColumnResult(name="payments")}),				
	@SqlResultSetMapping(name=GET_PAYMENT_COUNT_FIRST_LAST_NM_RS,
			columns = {@ColumnResult(name="payments")}),							       
	@SqlResultSetMapping(name=GET_PAYMENT_COUNT_TOTAL_AMT_PAID,
			columns = {@ColumnResult(name="payments")}),
	@SqlResultSetMapping(name=GET_PAYMENTS_COUNT_FOR_BATCH_BY_PAYMENT_STATUS,
	columns = {@ColumnResult(name="payments")}),
	@SqlResultSetMapping(name=GET_ENROLLMENT_COUNT_BAN_AND_STATUS_RS,
			columns = {@ColumnResult(name="enrollments")}),
	@SqlResultSetMapping(name=GET_CUST_REQ_ALLOCATIONS_RS,
			columns = {@ColumnResult(name="appl_id"), @ColumnResult(name="amount")}),
	@SqlResultSetMapping(name=DELETE_BATCH_TRANSACTION_RECORDS_RS, columns={}),
	@SqlResultSetMapping(name=DELETE_BATCH_PAYMENT_REQUEST_RECORDS_RS, columns={}),
	@SqlResultSetMapping(name=GET_PENDING_SORTED_BATCH_PAYMENT_REQUEST_IDS_BY_BACTH_TRANSACTION_ID_RS, 
			columns = {@ColumnResult(name = "batchPaymentrequestId"),@ColumnResult(name = "billingApplicationAccntId"),@ColumnResult(name = "billingApplicationCd"),
			@ColumnResult(name = "sourceApplicationCd"),@ColumnResult(name = "serviceOrderNum"),@ColumnResult(name="inputChannelCd")}),
	@SqlResultSetMapping(name=GET_PAYMENT_ID_BASED_ON_VENDOR_PAYMRNT_ID_RS, columns={}),
	@SqlResultSetMapping(name=GET_INPUT_CHANNEL_DETAILS_RS, 
	        columns = {@ColumnResult(name = "InputChannelCodes")}),
	 @SqlResultSetMapping(name=GET_MANNUALLY_TRIGGERED_BATCHES_RS, 
			columns = {@ColumnResult(name = "batchName"),@ColumnResult(name = "triggeredBy"), @ColumnResult(name = "startTime"), @ColumnResult(name = "endTime") }),
	@SqlResultSetMapping(name=GET_LONG_RUNNING_AND_INPROGRESS_BATCHES_RS,
	    columns={}),
	@SqlResultSetMapping(name=GET_ALL_SERVER_NAMES_RS,
		    columns={}),
	@SqlResultSetMapping(name=GET_ALL_SERVER_INSTANCE_NAMES_RS,
		    columns={}),
	@SqlResultSetMapping(name=GET_ALL_QUARTZ_JOB_NAMES_RS,
		    columns={}),
	@SqlResultSetMapping(name=IS_CURRUNR_RUNNING_JOB_RS,
		    columns={}),
	@SqlResultSetMapping(name=GET_ENROLLMENT_COUNT_BY_SESSION_AND_STATUS_NOT_IN,columns = {@ColumnResult(name = "enrollmentsCount")}),
	@SqlResultSetMapping(name=GET_QRULES_ORDER_COUNT_BY_STATUS_RS,columns = {@ColumnResult(name = "serviceOrderNumbersCount")}),
	@SqlResultSetMapping(name=GET_QRULES_ORDER_NUMBER_BY_PENDING_STATUS_RS,
			columns = {}),
	@SqlResultSetMapping(name=UPDATE_STATUS_BY_METHOD_SCHEDULE_TRANS_VENDOR_RS,
			columns = {}),
	@SqlResultSetMapping(name=UPDATE_STATUS_BY_SCHEDULE_TRANS_VENDOR_RS,
			columns = {}),
	@SqlResultSetMapping(name=GET_PAYMENT_METHOD_CD_RS,
			columns = {@ColumnResult(name = "PAYMENT_METHOD_CD")}),
	@SqlResultSetMapping(name=DELETE_STAGE_EDI_DTLS_RECORDS_RS, columns={}),
	@SqlResultSetMapping(name=UPDATE_END_DATE_BY_INSTRUMENT_ID, columns={}),
	@SqlResultSetMapping(name=UPDATE_END_DATE_BY_WALLET_REF_VAL, columns={}),
})


@NamedNativeQueries({
	// Native queries name tables and columns directly, not entity fields. The select, update and
	// delete statements run through the same mechanism, each with its own resultSetMapping.
	@NamedNativeQuery(name = GET_PAYMENT_SERIAL_NO_SEQUENCE, query = "select SERIAL_NUMBER_SEQ.NEXTVAL as id from dual",
			resultSetMapping=GET_PAYMENT_SERIAL_NO_SEQUENCE_RS),
	@NamedNativeQuery(name = GET_PAYMENT_EAST_SERIAL_NO_SEQUENCE, query = "select EAST_SERIAL_NUMBER_SEQ.NEXTVAL as id from dual",
					resultSetMapping=GET_PAYMENT_EAST_SERIAL_NO_SEQUENCE_RS),
			
	@NamedNativeQuery(name = GET_PAYMENT_CENTRAL_SERIAL_NO_SEQUENCE, query = "select CENT_SERIAL_NUMBER_SEQ.NEXTVAL as id from dual",
					resultSetMapping=GET_PAYMENT_CENTRAL_SERIAL_NO_SEQUENCE_RS),
	
	@NamedNativeQuery(name = GET_SEQ_NUM_BY_BATCH_TRANS_TYPE, query = "select MAX(BATCH_TRANSACTION_SEQ_NO)+1 as seqNo from BATCH_TRANSACTION where BATCH_TRANSACTION_TYP = ?1 and BATCH_STATUS_CD NOT IN ?2",
	        resultSetMapping=GET_SEQ_NUM_BY_BATCH_TRANS_TYPE_RS),
    
    @NamedNativeQuery(name = GET_BATCH_TRANSACTION_SEQ_NO_BY_TYPE_AND_VENDOR_CD, query = "select MAX(BATCH_TRANSACTION_SEQ_NO)+1 as seqNo from BATCH_TRANSACTION where BATCH_TRANSACTION_TYP = ?1 and VENDOR_CD = ?2 and BATCH_STATUS_CD NOT IN ?3",
    		resultSetMapping=GET_SEQ_NUM_BY_BATCH_TRANS_TYPE_RS),
    
    @NamedNativeQuery(name = GET_SETTLEMENT_IDS_BY_BATCH_TRX_ID, query = "select Settlement_Id as id from Settlement where Batch_Transaction_Id = ?1",
			resultSetMapping =GET_SETTLEMENT_IDS_BY_BATCH_TRX_ID_RS),
	@NamedNativeQuery(name = GET_PAYMENT_COUNT_BUSINESSNM, query = "select COUNT(*) as payments from PAYMENT where upper(BUSINESS_NM) = upper(?1) and TRANSACTION_TYPE_CD in (?2) and PAYMENT_STATUS_CD in (?3) and PAYMENT_SCHEDULE_CD in (?4) and  to_date(to_char(PAYMENT_PROCESS_DT, 'MM/DD/YYYY'),'MM/DD/YYYY') >= to_date(?5,'YYYY/MM/DD') and  to_date(to_char(PAYMENT_PROCESS_DT, 'MM/DD/YYYY'),'MM/DD/YYYY') < to_date(?6,'YYYY/MM/DD')" ,
			resultSetMapping=GET_PAYMENT_COUNT_BUSINESSNM_RS),
	@NamedNativeQuery(name = GET_PAYMENT_COUNT_LASTNM, query = "select COUNT(*) as payments from PAYMENT where upper(LAST_NM) = upper(?1) and TRANSACTION_TYPE_CD in (?2) and PAYMENT_STATUS_CD in (?3) and PAYMENT_SCHEDULE_CD in (?4) and  to_date(to_char(PAYMENT_PROCESS_DT, 'MM/DD/YYYY'),'MM/DD/YYYY') >= to_date(?5,'YYYY/MM/DD') and  to_date(to_char(PAYMENT_PROCESS_DT, 'MM/DD/YYYY'),'MM/DD/YYYY') < to_date(?6,'YYYY/MM/DD')" ,
			resultSetMapping=GET_PAYMENT_COUNT_LASTNM_RS),						
	@NamedNativeQuery(name = GET_PAYMENT_COUNT_FIRST_LAST_NM, query = "select COUNT(*) as payments from PAYMENT where upper(FIRST_NM) = upper(?1) and upper(LAST_NM) = upper(?2) and TRANSACTION_TYPE_CD in (?3) and PAYMENT_STATUS_CD in (?4) and PAYMENT_SCHEDULE_CD in (?5) and  to_date(to_char(PAYMENT_PROCESS_DT, 'MM/DD/YYYY'),'MM/DD/YYYY') >= to_date(?6,'YYYY/MM/DD') and to_date(to_char(PAYMENT_PROCESS_DT, 'MM/DD/YYYY'),'MM/DD/YYYY') < to_date(?7,'YYYY/MM/DD')" ,
			resultSetMapping=GET_PAYMENT_COUNT_FIRST_LAST_NM_RS),
	@NamedNativeQuery(name = GET_PAYMENT_COUNT_TOTAL_AMT_PAID, query = "select COUNT(*) as payments from PAYMENT where (PAYMENT_AMT+TOTAL_TAX_AMT+CONVENIENCE_FEE_AMT) = ?1  and TRANSACTION_TYPE_CD in (?2) and PAYMENT_STATUS_CD in (?3) and PAYMENT_SCHEDULE_CD in (?4) and PAYMENT_PROCESS_DT >= to_date(?5,'YYYY/MM/DD') and PAYMENT_PROCESS_DT < to_date(?6,'YYYY/MM/DD')" ,
			resultSetMapping=GET_PAYMENT_COUNT_TOTAL_AMT_PAID),
	@NamedNativeQuery(name=GET_PAYMENTS_COUNT_FOR_BATCH_BY_PAYMENT_STATUS,query="select COUNT(*) as payments from PAYMENT where PAYMENT_STATUS_CD = ?1 and PAYMENT_ID in (select PAYMENT_ID from STAGE_VENDOR_TRANS where Batch_Transaction_Id = ?2 )",
			resultSetMapping=GET_PAYMENTS_COUNT_FOR_BATCH_BY_PAYMENT_STATUS),
			
	@NamedNativeQuery(name = GET_ENROLLMENT_REC_COUNT_BY_BAN_AND_STATUS, query = "select COUNT(*) as enrollments from  enrollment_request where billing_application_accnt_id=?1 and record_status_cd =?2",
				resultSetMapping=GET_ENROLLMENT_COUNT_BAN_AND_STATUS_RS),
	@NamedNativeQuery(name=GET_ENROLLMENT_REC_COUNT_BY_BAN_AND_STATUS_AND_DATE,
		query="select COUNT(*) as enrollments from  enrollment_request where billing_application_accnt_id=?1 and record_status_cd =?2 and last_modified_dttm > ( sysdate - ?3)",
		resultSetMapping=GET_ENROLLMENT_COUNT_BAN_AND_STATUS_RS),
	@NamedNativeQuery(name=GET_ENROLLMENT_REC_COUNT_BY_BAN_AND_SENDTOROM_STATUS,
			query="select COUNT(*) as enrollments from  enrollment_request where billing_application_accnt_id=?1 and record_status_cd =?2 and last_modified_dttm >= ( sysdate - ?3/24)",
			resultSetMapping=GET_ENROLLMENT_COUNT_BAN_AND_STATUS_RS),
	@NamedNativeQuery(name=GET_ENROLLMENT_REC_COUNT_BY_BAN_AND_SENTTODOCS_STATUS,
			query="select COUNT(*) as enrollments from  enrollment_request where billing_application_accnt_id=?1 and record_status_cd =?2 and last_modified_dttm >= ( sysdate - ?3/24)",
			resultSetMapping=GET_ENROLLMENT_COUNT_BAN_AND_STATUS_RS),
	@NamedNativeQuery(name = GET_CUST_REQ_ALLOCATIONS, query = "select nvl(ecd.bill_appl_cd, 'UNLISTED') as appl_id, sum(ea.entity_allocation_amt) as amount from entity_allocation ea, ent_cd_def ecd where ea.entity_cd = ecd.ent_cd (+) and ea.payment_id = ?1 group by ecd.bill_appl_cd",
			resultSetMapping = GET_CUST_REQ_ALLOCATIONS_RS),
 @NamedNativeQuery(name=DELETE_BATCH_TRANSACTION_RECORDS, query="delete from BATCH_TRANSACTION where BATCH_TRANSACTION_ID in (?1)",
			resultSetMapping=DELETE_BATCH_TRANSACTION_RECORDS_RS),
 @NamedNativeQuery(name=DELETE_BATCH_PAYMENT_REQUEST_RECORDS,
	 	query = "delete from BATCH_PAYMENT_REQUEST where BATCH_TRANSACTION_ID in (?1)",
			resultSetMapping=DELETE_BATCH_PAYMENT_REQUEST_RECORDS_RS),
 @NamedNativeQuery(name=DELETE_STAGE_EDI_DTLS_RECORDS,
	query = "delete from STAGE_EDI_DTLS where BATCH_TRANSACTION_ID in (?1)",
		resultSetMapping=DELETE_STAGE_EDI_DTLS_RECORDS_RS),		
 @NamedNativeQuery(name=GET_PENDING_SORTED_BATCH_PAYMENT_REQUEST_IDS_BY_BACTH_TRANSACTION_ID,			 
			 query = "SELECT BATCH_PAYMENT_REQUEST_ID AS batchPaymentrequestId, BILLING_APPLICATION_ACCNT_ID AS billingApplicationAccntId, BILLING_APPLICATION_CD as billingApplicationCd, "
					+"SOURCE_APPLICATION_CD AS sourceApplicationCd, SERIAL_NO as serviceOrderNum, INPUT_CHANNEL_CD as inputChannelCd from BATCH_PAYMENT_REQUEST "
					+"where BATCH_TRANSACTION_ID = ?1 AND RECORD_STATUS_CD = 'Pending' ORDER BY BATCH_PAYMENT_REQUEST_ID",
			resultSetMapping=GET_PENDING_SORTED_BATCH_PAYMENT_REQUEST_IDS_BY_BACTH_TRANSACTION_ID_RS),
 @NamedNativeQuery(name=GET_PAYMENT_ID_BASED_ON_VENDOR_PAYMRNT_ID,			 
			 query = "select PAYMENT_ID from PAYMENT where SOURCE_SYSTEM_TRANSACTION_ID = ?1 and VENDOR_CD='RPS' and PAYMENT_CREATE_DT >= (sysdate - 220)",
			 resultSetMapping=GET_PAYMENT_ID_BASED_ON_VENDOR_PAYMRNT_ID_RS),
			 
@NamedNativeQuery(name=GET_INPUT_CHANNEL_DETAILS,			 
	 query = "select distinct(INPUT_CHANNEL_CD || ' (' || INPUT_CHANNEL_DSC || ')') as InputChannelCodes from INPUT_CHANNEL_DEF",
	resultSetMapping=GET_INPUT_CHANNEL_DETAILS_RS),
@NamedNativeQuery(name=GET_MANNUALLY_TRIGGERED_BATCHES,	query = "select QRTZ_JOB.JOB_NM as batchName,QRTZ_JOB_INSTC.CREATED_USER_NM "
		+ "as triggeredBy, QRTZ_JOB_INSTC.JOB_INSTC_STRT_DTTM as startTime, QRTZ_JOB_INSTC.JOB_INSTC_END_DTTM as endTime "
		+ "FROM QRTZ_JOB INNER JOIN QRTZ_JOB_INSTC ON QRTZ_JOB.JOB_ID=QRTZ_JOB_INSTC.JOB_ID "
		+ "and QRTZ_JOB_INSTC.CREATED_USER_NM NOT IN ?3 and (JOB_INSTC_STRT_DTTM BETWEEN to_date(?1, "
		+ "'MM-DD-YYYY HH24:MI:SS') AND to_date(?2, 'MM-DD-YYYY HH24:MI:SS'))", resultSetMapping = GET_MANNUALLY_TRIGGERED_BATCHES_RS),
@NamedNativeQuery(name=GET_LONG_RUNNING_AND_INPROGRESS_BATCHES,	query = "select QRTZ_JOB.JOB_NM,QRTZ_JOB_INSTC.JOB_ID,QRTZ_JOB_INSTC.JOB_INSTC_STRT_DTTM," +
		"QRTZ_JOB_INSTC.JOB_INSTC_END_DTTM,QRTZ_JOB_INSTC.JOB_NEXT_RUN_DTTM "
		+ "FROM QRTZ_JOB INNER JOIN QRTZ_JOB_INSTC ON ( QRTZ_JOB.JOB_ID=QRTZ_JOB_INSTC.JOB_ID " +
		"AND (JOB_INSTC_STRT_DTTM BETWEEN to_date(?1,'MM-DD-YYYY HH24:MI:SS') AND to_date(?2,'MM-DD-YYYY HH24:MI:SS')) and " +
		"(JOB_INSTC_END_DTTM is null or (JOB_NEXT_RUN_DTTM is null)))", resultSetMapping = GET_LONG_RUNNING_AND_INPROGRESS_BATCHES_RS),
@NamedNativeQuery(name=GET_ALL_SERVER_NAMES, query="select distinct(RUN_ON_SRVR_NM) from QRTZ_SRVR_CONFIG", 
			resultSetMapping=GET_ALL_SERVER_NAMES_RS),
@NamedNativeQuery(name=GET_ALL_SERVER_INSTANCE_NAMES, query="select distinct(run_on_srvr_instc_nm) from qrtz_srvr_config",
			resultSetMapping=GET_ALL_SERVER_INSTANCE_NAMES_RS),			
@NamedNativeQuery(name=GET_ALL_QUARTZ_JOB_NAMES, query="select JOB_NM from QRTZ_JOB order by JOB_NM", 
			resultSetMapping=GET_ALL_QUARTZ_JOB_NAMES_RS),
@NamedNativeQuery(name=IS_CURRUNR_RUNNING_JOB, query="select JOB_INSTC_END_DTTM from QRTZ_JOB_INSTC where JOB_ID=?1 order by QRTZ_JOB_INST_ID desc",
			resultSetMapping=IS_CURRUNR_RUNNING_JOB_RS),
@NamedNativeQuery(
		name = GET_ENROLLMENT_COUNT_BY_SESSION_AND_STATUS_NOT_IN,
		query = "select COUNT(1) as enrollmentsCount from  enrollment_request where autopay_session_id = ?1 and billing_application_cd in  ( ?2 ) and  record_status_cd  in  ( ?3 ) ",
		resultSetMapping = GET_ENROLLMENT_COUNT_BY_SESSION_AND_STATUS_NOT_IN),
@NamedNativeQuery(
		name = GET_QRULES_ORDER_COUNT_BY_STATUS,
		query = "select COUNT(1) as serviceOrderNumbersCount from  QRULES_ORDER where QRULES_ORDER_STATUS=?1",
		resultSetMapping = GET_QRULES_ORDER_COUNT_BY_STATUS_RS),
@NamedNativeQuery(name=GET_ENROLLMENT_REC_COUNT_BY_BAN_AND_DIFF_STATUS,
query="select COUNT(*) as enrollments from  enrollment_request where billing_application_accnt_id=?1 and record_status_cd in (?2) and last_modified_dttm >= ( sysdate - ?3/24)",
resultSetMapping=GET_ENROLLMENT_COUNT_BAN_AND_STATUS_RS),
@NamedNativeQuery(
		name = GET_QRULES_ORDER_NUMBER_BY_PENDING_STATUS,
		query = "select QRULES_ORDER_NUM from QRULES_ORDER where QRULES_ORDER_STATUS='Pending'",
		resultSetMapping = GET_QRULES_ORDER_NUMBER_BY_PENDING_STATUS_RS),
@NamedNativeQuery(
				name = UPDATE_STATUS_BY_METHOD_SCHEDULE_TRANS_VENDOR,
				query = "update PAYMENT set payment_status_cd  = 'Capture_Inprogress', LAST_MODIFIED_USER_NM = 'EPWF_APP', LAST_MODIFIED_DTTM = sysdate where PAYMENT_METHOD_CD in (?1) and PAYMENT_SCHEDULE_CD in (?2) and TRANSACTION_TYPE_CD = 'Payment' and  payment_status_cd  = 'Capture_Ready' and VENDOR_CD= ?3 and PAYMENT_PROCESS_DT <=sysdate and payment_create_dt >= sysdate - 95 and rownum <= ?4 ",
				resultSetMapping = UPDATE_STATUS_BY_METHOD_SCHEDULE_TRANS_VENDOR_RS),
@NamedNativeQuery(
				name = UPDATE_STATUS_BY_SCHEDULE_TRANS_VENDOR,
				query = "update PAYMENT set payment_status_cd  = 'Capture_Inprogress', LAST_MODIFIED_USER_NM = 'EPWF_APP', LAST_MODIFIED_DTTM = sysdate where PAYMENT_SCHEDULE_CD in (?1) and VENDOR_CD= ?2  and TRANSACTION_TYPE_CD = 'Payment' and  payment_status_cd  = 'Capture_Ready'  and PAYMENT_PROCESS_DT <=sysdate  and payment_create_dt >= sysdate - 95 and rownum <= ?3  ",
				resultSetMapping = UPDATE_STATUS_BY_SCHEDULE_TRANS_VENDOR_RS),
@NamedNativeQuery(name = GET_PAYMENT_COUNT_BILLINGAPPACCID_STATUS_AND_CREATEDDATE, 
	query = "select COUNT(*) as payments from PAYMENT where BILLING_APPLICATION_ACCNT_ID = ?1 and PAYMENT_METHOD_CD =?2 and PAYMENT_STATUS_CD in(?3) and PAYMENT_SCHEDULE_CD in(?4) and TRANSACTION_TYPE_CD in(?5) and PAYMENT_PROCESS_DT > (sysdate - ?6)",
		resultSetMapping=GET_PAYMENT_COUNT_BILLINGAPPACCID_STATUS_AND_CREATEDDATE_RS),
@NamedNativeQuery(name = GET_PAYMENT_COUNT_NONEXCEP_BILLINGAPPACCID_STATUS_AND_CREATEDDATE, 
query = "select COUNT(*) as payments from PAYMENT where BILLING_APPLICATION_ACCNT_ID = ?1 and PAYMENT_METHOD_CD =?2 and PAYMENT_STATUS_CD in(?3) and PAYMENT_SCHEDULE_CD in(?4) and TRANSACTION_TYPE_CD in(?5) and BILLING_APPLICATION_ACCNT_ID NOT IN (select BILLING_APPLICATION_ACCNT_ID from EXCEPTION_ACCOUNT_NUMBERS) and PAYMENT_PROCESS_DT > (sysdate - ?6)",
	resultSetMapping=GET_PAYMENT_COUNT_BILLINGAPPACCID_STATUS_AND_CREATEDDATE_RS),
@NamedNativeQuery(name=GET_PAYMENT_METHOD_CD, query="select distinct(PAYMENT_METHOD_CD)  from Payment_Method_def",
					resultSetMapping=GET_PAYMENT_METHOD_CD_RS),
@NamedNativeQuery(name=UPDATE_END_DATE_BY_INSTRUMENT_ID,
query = "update PAYMENT_ACCOUNT_DETAILS set END_DATE =sysdate where PMT_INSTRUMENT_REFERENCE_VAL =?1 ",
resultSetMapping=UPDATE_END_DATE_BY_INSTRUMENT_ID),
@NamedNativeQuery(name=UPDATE_END_DATE_BY_WALLET_REF_VAL,
query = "update WALLET_DETAILS set END_DATE =sysdate where WALLET_REFERENCE_VAL =?1 and END_DATE is null ",
resultSetMapping=UPDATE_END_DATE_BY_WALLET_REF_VAL)

})



// Mapped onto DUAL only so that the shared named queries above get registered.
@Entity
@Table(name = "DUAL")
public class CommonQueries extends EpwfNamedQueries{

	// Selects SERIAL_NUMBER_SEQ.NEXTVAL from dual, so each execution advances the sequence by one
	// and returns a new number even if the caller throws it away.
	public static final String GET_PAYMENT_SERIAL_NO_SEQUENCE = "Payment.GetSerialNoSequence";
	// Draws from EAST_SERIAL_NUMBER_SEQ, a separate sequence from the ones behind the two
	// neighbouring constants, so the three advance independently of each other.
	public static final String GET_PAYMENT_EAST_SERIAL_NO_SEQUENCE = "Payment.GetEastSerialNoSequence";
	// Draws from CENT_SERIAL_NUMBER_SEQ, again independent of the other two serial sequences.
	public static final String GET_PAYMENT_CENTRAL_SERIAL_NO_SEQUENCE = "Payment.GetCentralSerialNoSequence";
	
	// Result-set mapping for the serial-number query; its single column must match the alias id in
	// the select.
	public static final String GET_PAYMENT_SERIAL_NO_SEQUENCE_RS = "Payment.GetSerialNoSequenceResultSet";
	public static final String GET_PAYMENT_EAST_SERIAL_NO_SEQUENCE_RS = "Payment.GetEastSerialNoSequenceResultSet";
	public static final String GET_PAYMENT_CENTRAL_SERIAL_NO_SEQUENCE_RS = "Payment.GetCentralSerialNoSequenceResultSet";
	
	// Exact equality on payerLastName, with no upper() on either side, unlike the
	// PAYMENTS_BY_LAST_NM query.
	public static final String PAYMENT_BY_PAYERLASTNAME="Payment.ByPayerLastName";
	// Takes the last name as ?1 and the first name as ?2, in that order.
	public static final String PAYMENT_BY_PAYERNAME="Payment.ByPayerName";	
	// Matches all five address parts. SQL equality against null matches no row, so when the
	// secondary line is null use GET_ADDRESS_BY_ADDR_CITY_ST_ZIP2 instead.
	public static final String GET_ADDRESS_BY_ADDR_CITY_ST_ZIP = "Address.GetAddressByAddrCityStZip";
	// Tests secondaryDeliveryAdrs with is null, which moves the numbering down by one: ?2 is the
	// city, ?3 the state and ?4 the postal code.
	public static final String GET_ADDRESS_BY_ADDR_CITY_ST_ZIP2 = "Address.GetAddressByAddrCityStZip2";
	
	// Filters on one status value with no date bound, so the result covers every payment in that
	// status.
	public static final String PAYMENT_BY_STATUS = "Payment.ByStatus";
	// ?2 and ?3 are collections of schedule and method codes; ?1 is one status and ?4 one vendor
	// code.
	public static final String PAYMENT_BY_STATUS_SCHEDCD_PMTMETHOD_VENDOR = "Payment.ByStatusSchedCdandPmtMethod";
	// Binds only ?1, the status. The transaction type 'Payment' and the schedule 'Recurring' are
	// fixed literals. TRUNC on both sides compares calendar days, so a payment due at 23:00 today
	// still qualifies; the payment must also have been created within the last 95 days.
	public static final String PAYMENT_BY_STATUS_SCHEDCD_PMTMETHOD_PROC_DT_TRANSACTION_CD = "Payment.ByStatusSchedCdandPmtMethodApplicationCd";
	// Same as the method-filtered query, but without a payment-method filter; here ?3 is the
	// vendor.
	public static final String PAYMENT_BY_STATUS_SCHEDCD_VENDOR = "Payment.ByStatusSchedCd";
	// ?2 is a cutoff timestamp, and only payments created strictly before it are returned.
	public static final String CURRENT_PAYMENT_BY_STATUS = "Payment.CurrentPaymentByStatus";
	// Returns payments linked to ?1 through associatedPaymentId; ?2 and ?3 are collections of
	// types and statuses.
	public static final String ASSOCIATED_PAYMENTS_BY_TRANSACTION_TYPE="Payment.getAssociatedPaymentRecords";
	// Needs seven parameters, and ?7 appears out of order next to ?1: a row matches on vendor
	// customer id ?1 or billing account ?7. The ?5 and ?6 date strings use YYYY/MM/DD and form a
	// half-open range, so a payment processed on the ?6 day is excluded. Creation is limited to
	// the last 730 days, and the highest paymentId comes first.
	public static final String PAYMENTS_BY_VENDORCUSTID_OR_BTN="Payment.getPaymentsByVendorCustIdAndTranTypeAndStatus";
	// The transaction type is fixed to 'Refund'. ?5 bounds the row count through rownum, so one
	// call returns at most ?5 refunds that were created within 95 days and whose process time is
	// not in the future.
	public static final String REFUND_PAYMENT_BY_STATUS_SCHEDCD_PMTMETHOD_VENDOR="Payment.RefundsByStatusSchedCdandPmtMethod";
	// Same as the method-filtered refund query minus the method list; the row cap moves to ?4.
	public static final String REFUND_PAYMENT_BY_STATUS_SCHEDCD_VENDOR="Payment.RefundsByStatusSchedCd";
	
	// Returns the tax evaluation requests recorded for one payment id.
	public static final String GET_TAX_EVAL_BY_PAYMENTID = "TaxEvaluation.GetTaxEvalByPaymentId";
	// Returns the tax evaluation requests in one status.
	public static final String GET_TAX_EVAL_BY_STATUS = "TaxEvaluation.GetTaxEvalByStatus";
	
	// Computes MAX(BATCH_TRANSACTION_SEQ_NO)+1 over batches of type ?1 whose status is not in ?2.
	// For example, a highest matching number of 41 yields 42. When no row qualifies, MAX is null,
	// so seqNo comes back null and the caller must supply a starting value.
	public static final String GET_SEQ_NUM_BY_BATCH_TRANS_TYPE="BatchTransaction.GetSeqNoByBatchTransTyp";
	// Shared by both next-sequence-number queries; the single column is the alias seqNo.
	public static final String GET_SEQ_NUM_BY_BATCH_TRANS_TYPE_RS="BatchTransaction.GetSeqNoByBatchTransTypResultSet";
	// Filters on type ?1 and the status collection ?2; the query text is the same as
	// GET_BATCH_TRANSACTIONS_BY_STATUS, so both names return the same rows.
	public static final String GET_BATCH_TRANSACTIONS_IN_PROGRESS="BatchTransaction.getBatchTransactionsInProgress";
	// Exact match on the batch type and the file name, with no status filter.
	public static final String FIND_BATCH_TRX_BY_FILE_NAME="BatchTransaction.findBatchTrxbyFileName";
	// Adds a single required status ?3 to the file-name lookup.
	public static final String FIND_BATCH_TRX_BY_FILE_NAME_STATUS_CD="BatchTransaction.findBatchTrxbyFileNameAndStatusCd";
	
	// ?2 is a collection, so several statuses can be requested in one call.
	public static final String GET_BATCH_TRANSACTIONS_BY_STATUS="BatchTransaction.getBatchTransactionsByStatus";
	// Returns batches of type ?1 with sequence number ?2 in any status except ?3.
	public static final String GET_BATCH_TRANSACTIONS_BY_SEQ_NUM="BatchTransaction.getBatchTransactionBySeqNum";
	// Orders by batchTransactionId ascending, so the first element of the list has the lowest id
	// among batches of that type and status.
	public static final String GET_EARLIEST_BATCH_TRANSACTION_REC_BY_TRANSACTIONTYP_STATUS="BatchTransaction.GetEarliestBatchTransactionRecByTransactionTYPAndStatus";
	// Returns settlement entities for one batch in one record status.
	public static final String GET_SETTLEMENT_RECS_BY_BATCH_TRX_ID_AND_STATUS = "Settlement.getSettlementRecsbyBatchTrxIdAndStatus";
	// Native query that returns only the Settlement_Id values as scalars, not full Settlement
	// entities.
	public static final String GET_SETTLEMENT_IDS_BY_BATCH_TRX_ID="Settlement.getSettlementIdsbyBatchTrxId";
	// Maps the single id column of the settlement-id query.
	public static final String GET_SETTLEMENT_IDS_BY_BATCH_TRX_ID_RS="Settlement.getSettlementIdsbyBatchTrxIdResultSet";
	// Returns every Settlement of the batch whatever its record status.
	public static final String GET_SETTLEMENT_RECS_BY_BATCH_TRX_ID = "Settlement.getSettlementRecsbyBatchTrxId";

	// Queries the entity named PaymentServiceMessage, while the next three constants query
	// PaymentServiceMessageTable. It filters on status, type and action.
	public static final String GET_PAYMENT_SERVICE_MESSAGE_FOR_NOTIFICATIONS = "PaymentServiceMessage.getPaymentServiceMessageForNotifications";
	// The query filters on status ?1, service type ?2 and paymentId ?3.
	public static final String GET_PAYMENT_SERVICE_MESSAGE_BY_SERVICETRANSACTIONID="PaymentServiceMessage.getPaymentServiceMessageByServiceTransactionId";
	// Looks up messages by service transaction id and service type.
	public static final String GET_PAYMENT_SERVICE_MESSAGE_BY_SVCTRANIDSVCTYPE="PaymentServiceMessage.getPaymentServiceMessageBySvcTranIdSvcType";
	// A subquery collects every payment carrying verification reference ?1, so the messages of
	// several payments of type ?2 can come back together.
	public static final String GET_PAYMENT_SERVICE_MESSAGE_BY_PMTVERTRANIDANDSVCTYPE="PaymentServiceMessage.getPaymentServiceMessagesBypmtVerTranIdAndSvcType";

	// Takes payments staged in StageCaptureDetail under batch ?1, then narrows them by status ?2,
	// schedule ?3, type ?4 and destination application ?5 among payments created within 65 days.
	public static final String GET_PAYMENT_DETAIL_BY_PAYMENT_STATUS_BATCH_TRANSACTION_ID_SCHEDULE_CODE_AND_TRANS_TYPE="Payment.getPaymentsByStatusSchedCdPmtMethodAndBatchtransactionId";
	
	// Takes three keys, in this order: input channel, state code and customer type.
	public static final String GET_CONV_FEE="ConvenienceFeeDef.getConvenienceFeeByInputChannelAndStateCd";
	// Selects the payments that feed a total for vendor customer ?3: transaction type ?1, statuses
	// in ?2, payment types other than AP, AD and D, processed on or before today, and created
	// within 90 days.
	public static final String RETRIEVE_AND_CALCULATE_TOTAL_AMT="Payment.RetrieveAndCalculateTotalAmount";
	// Same filter as the total-amount query, plus paymentId <> ?4, so the payment passed as ?4 is
	// left out of its own total.
	public static final String RETRIEVE_AND_CALCULATE_TOTAL_AMT_EXCLD_CURR_PMT="Payment.RetrieveAndCalculateTotalAmountExcludingCurrentPmt";
	
	// ?1 is the record status and ?2 the batch id.
	public static final String PAYMENT_CONSENT_RECORDING_BY_STATUS = "PaymentConsentRecording.ByStatus";
	
	// to_char followed by to_date drops the time of day from paymentProcDt. ?5 and ?6 are
	// YYYY/MM/DD strings that form a half-open day range, and the newest paymentId comes first.
	public static final String PAYMENT_BY_ORDER_NO="Payment.ByOrderNo";	
	// Compares paymentAmt + convenienceFeeAmt + totalTaxAmt with ?1: for example 100 + 2.50 + 7.50
	// matches ?1 = 110. If any of the three is null, SQL makes the sum null and the row does not
	// match. The raw paymentProcDt is compared, so the lower bound is midnight of ?5.
	public static final String PAYMENT_BY_TOTAL_AMT_PAID="Payment.ByTotalAmtPaid";
	

	// Maps the COUNT(*) alias payments to a single scalar.
	public static final String GET_PAYMENT_COUNT_BUSINESSNM_RS = "Payment.GetPaymentCountByBusinessNameResultSet"; 
	public static final String GET_PAYMENT_COUNT_LASTNM_RS = "Payment.GetPaymentCountByLastNameResultSet";
	public static final String GET_PAYMENT_COUNT_FIRST_LAST_NM_RS = "Payment.GetPaymentCountByFirst_LastNameResultSet";
	// Native count that uses the same name, type, status, schedule and date filters as
	// PAYMENTS_BY_FIRST_LAST_NM, applied to PAYMENT columns, and takes the same seven parameters
	// in the same order.
	public static final String GET_PAYMENT_COUNT_FIRST_LAST_NM = "Payment.GetPaymentCountByFirst_LastName";
	// Native count with the same filters as PAYMENTS_BY_BUSINESS_NM and six parameters.
	public static final String GET_PAYMENT_COUNT_BUSINESSNM="Payment.GetPaymentCountByBusinessName";	
	// Native count with the same filters as PAYMENTS_BY_LAST_NM.
	public static final String GET_PAYMENT_COUNT_LASTNM="Payment.GetPaymentCountByLastName";
	// Sums the same three amount columns in a different order, which gives the same total as
	// PAYMENT_BY_TOTAL_AMT_PAID.
	public static final String GET_PAYMENT_COUNT_TOTAL_AMT_PAID = "Payment.GetPaymentCountByTotalAmtPaid";
	
	// upper() on both sides makes the name match ignore case, so abc matches ABC. The date bounds
	// are ?6 and ?7.
	public static final String PAYMENTS_BY_FIRST_LAST_NM="Payment.GetPaymentsByFirst_LastName";	
	// Ignores case on the last name only, with the date bounds at ?5 and ?6.
	public static final String PAYMENTS_BY_LAST_NM="Payment.GetPaymentsByLastName";
	// Ignores case on the business name, with the same half-open YYYY/MM/DD range.
	public static final String PAYMENTS_BY_BUSINESS_NM="Payment.GetPaymentsByBusinessName";
	// Several payments can share one verification reference, so the result is a list.
	public static final String PAYMENTS_BY_PMTVERREFVAL="Payment.GetPaymentsByPmtVerRefVal";	
	
	// ?1 is a single npa value, while ?2 takes a collection of nxx values.
	public static final String GET_REGION_BY_NPA_NXX="NPANXXView.GetRegionByNPANXX";	
	
	// Ordered by serviceResponseDttm descending, so the first row is the latest response for that
	// payment and service type.
	public static final String GET_PAYMENT_SERVICE_MESSAGE_BY_SERVICETYPE_PAYMENTID="PaymentServiceMessage.getPaymentByPaymentIdAndServiceType";	
	
	// Treats a null comboAcctInd like ?3, so rows without an indicator come back together with
	// rows that carry the ?3 value.
	public static final String GET_NON_COMBO_PAYMENTS_BY_STATUS_DESTINATION_APPL_COMBO_IND = "Payment.GetPaymentsByStatus_DestnAppl";
	
	// Returns payments linked to ?1 in any of the statuses in ?2.
	public static final String PAYMENTS_BY_ASSOCIATED_PAYMENT_ID_AND_STATUS="Payment.GetPaymentsByAssociated_PaymentId";
	
	// Adds a status collection ?2 to the verification-reference lookup.
	public static final String PAYMENTS_BY_PMTVERREFVAL_AND_STATUS="Payment.GetPaymentsByPmtVerRefValAndStatus";
	
	// Adds the source application ?3 to the type and status filter.
	public static final String GET_BATCH_TRANSACTIONS_BY_STATUS_SRCAPPL="BatchTransaction.getBatchTransactionsByStatus_Appl";
	
	// ?2 counts days back from now on paymentProcDt; for example, 30 covers the last thirty days.
	// Only rows with a vendor customer id that were created within 95 days are kept.
	public static final String GET_PREVIOUS_PAYMENTS_BY_BILLING_ACCNT_ID = "Payment.GetPrevPaymentsByBillingApplicationAccntId";
	// Same as the previous-payments query, but requires an email address instead of a vendor
	// customer id.
	public static final String GET_PREVIOUS_PAYMENTS_FOR_EMAIL_BY_BILLING_ACCNT_ID = "Payment.GetPrevPaymentsForEmailByBillingApplicationAccntId";
	// The subquery finds the highest batchTransactionId for type ?1, and the outer query returns
	// that row. ?1 is bound once and used twice.
	public static final String GET_LATEST_BATCH_TRANSACTIONS_BY_TRANSACTION_TYP="Payment.GetLatestBatchTransactionByTransactionTyp";
	// The vendor filter ?2 sits in both the outer query and the subquery, so the maximum id is
	// taken within that vendor's batches.
	public static final String GET_LATEST_BATCH_TRANSACTIONS_BY_TRANSACTION_TYP_AND_VENDOR_CD="Payment.GetLatestBatchTransactionByTransactionTypAndVendorCode";
	// Adds a process time not later than now and a creation date within 95 days to the status,
	// schedule, method and vendor filter.
	public static final String PROCESSING_PAYMENTS_BY_STATUS_SCHEDCD_PMTMETHOD_VENDOR = "Payment.ProcessingPmtsByStatusSchedCdandPmtMethod";
	// Same processing filter as the method-filtered query, without the payment-method list; the
	// vendor is ?3.
	public static final String PROCESSING_PAYMENTS_BY_STATUS_SCHEDCD_VENDOR = "Payment.ProcessingPmtsByStatusSchedCd";
	// ?1 is the record status and ?2 the batch id.
	public static final String GET_STAGE_DESIGNER_ACTIVITY_RECORDS_BY_STATUS_BATCHID = "StageDesignerActivity.GetRecordsByStatusAndBatchId";
	// Filters stage activities by record status and activity type.
	public static final String GET_STAGE_DESIGNER_ACTIVITY_RECORDS_BY_STATUS_ACTIVITYTYPE="StageDesignerActivity.GetRecordsByStatusAndActivityType";
	// Looks up one ActivityTypeDef by its activity type code.
	public static final String GET_PROCESS_NAME = "ActivityTypeDef.GetProcessName";
	// No parameters; returns every ActivityTypeDef row.
	public static final String GET_ALL_PROCESS_NAMES = "ActivityTypeDef.GetAllProcessNames";
	// Keeps only 'Processed' requests, newest first, so the first element is the latest wallet
	// request of that type for the billing account.
	public static final String GET_WALLETREFVAL_BY_TYPE_AND_BILLACCTID = "WalletRequest.ByTypeAndBillAcctId";
	// Same as the billing-account lookup, but keyed on the source system reference id.
	public static final String GET_WALLETREFVAL_BY_TYPE_AND_SRCSYSREFID = "WalletRequest.ByTypeAndSrcSysRefId";
	// Returns the capture details staged for one payment id.
	public static final String GET_STAGE_CAPTURE_DETAILS_BY_PAYMENT_ID = "StageCaptureDetails.GetStageCaptureDetailsByPaymentId";
	// ?1 is the payment status and ?2 the batch id.
	public static final String GET_STAGE_CAPTURE_DETAIL_BY_PAYMENT_STATUS_AND_BATCH_TRANSACTION_ID = "StageCaptureDetail.GetStageCaptureDetailsByPaymentStatusAndBatchTransactionId";
	// Here the batch id comes first as ?1, then the status ?2; rownum caps the result at ?3 rows.
	public static final String GET_PAYMENT_CONSENT_REC_LIST_BY_STATUS_AND_BATCH ="PaymentConsentRecording.getPaymentConcentRecordingListByStatusandBatch"; 
	// A subquery takes the latest creation date for the payment. Several activities that share
	// that exact timestamp all come back.
	public static final String GET_LATEST_PAYMENT_ACTIVITY_RECORD = "PaymentActivity.getLatestPaymentActivityRecord";
	// Returns every activity of the payment, unordered.
	public static final String GET_PAYMENT_ACTIVITY_RECORDS_BY_PAYMENTID = "PaymentActivity.getPaymentHistoryRecords";
	
	// Filters on record status only.
	public static final String GET_BATCH_PAYMENT_REQUEST_BY_RECORDSTATUS = "BatchPaymentRequest.getBatchPaymentRequestByRecordStatus";
	
	// paymentId is null keeps requests not yet linked to a payment. ?1 is the destination
	// application and ?3 the row cap.
	public static final String GET_BATCH_PAYMENT_REQUEST_BY_RECORDSTATUS_PAYMENTID = "BatchPaymentRequest.getBatchPaymentRequestByRecordStatusPaymentId";
	// Same as the previous query, keyed on batch ?1 instead of the destination application.
	public static final String GET_BATCH_PAYMENT_REQUEST_BY_BATCHID_RECORDSTATUS_PAYMENTID = "BatchPaymentRequest.getBatchPaymentRequestByBatchIdRecordStatusPaymentId";
	// ?1 is the payment id and ?2 the activity type code.
	public static final String GET_STAGE_DESIGNER_ACTIVITY_RECORD_BY_PAYMENTID_ACTIVITYTYPE="StageDesignerActivity.GetRecordsByPaymentIdAndActivityType";
	// TRUNC(LAST_MODIFIED_DTTM) = TRUNC(SYSDATE-1) selects rows last modified on the previous
	// calendar day. The first four parameters are all collections.
	public static final String PAYMENT_BY_PMT_STATUS_CUST_TYP_REGION_CD = "Payment.GetSettlementErrorAndCaptureErrorPaymentsByCustTypeAndRegionCd";
	
	// city like ?2 uses whatever wildcards the caller supplies; for example, AB% matches cities
	// starting with AB. Rows without addr1 are dropped, and results are sorted by city and then
	// name.
	public static final String PAYMENTLOCATIONS_BY_CITYSTATE = "PaymentLocation.ByCityState";
	// Exact zip match, skipping locations with no addr1 and sorting the same way as the city
	// lookup.
	public static final String PAYMENTLOCATIONS_BY_ZIPCODE = "PaymentLocation.ByZipCode";
	// The wallet type is fixed to 'REC', so only that type is found for the reference value.
	public static final String GET_WALLETREFVAL_BY_WALLETREFNUM = "WalletRequest.ByWalletRefNum";
	// ?2 is a collection of record statuses.
	public static final String GET_POSTING_STATUS_BY_BATCHID_STATUS = "PostingStatus.getPostingStatusByBatchIdAndStatus";
	
	// The status is fixed to 'Session_InProgress'. ?1 is an age in days since the last update; for
	// example, 1 returns sessions untouched for over a day.
	public static final String PAYMENTS_WITH_ORPHANSESSION = "Payment.SessionInProgress";
	// Filters by one record status within one batch.
	public static final String GET_STAGE_VENDOR_TRANSACTION_RECS_BY_BATCH_TRX_ID_AND_STATUS = "StageVendorTransaction.getStageVendorTransactionRecsByBatchTrxIdAndRecStatus";
	// Same as the single-status lookup, with ?2 a collection of statuses.
	public static final String GET_STAGE_VENDOR_TRANSACTION_RECS_BY_BATCH_TRX_ID_AND_MULTIPLE_STATUSES = "StageVendorTransaction.getStageVendorTransactionRecsByBatchTrxIdAndMultiRecStatuses";
	// Counts the payments in status ?1 whose id appears in STAGE_VENDOR_TRANS for batch ?2. This
	// one name serves as both the query name and its mapping name.
	public static final String GET_PAYMENTS_COUNT_FOR_BATCH_BY_PAYMENT_STATUS="Payment.getPaymentCountForBatchByPaymentStatus";
	// Matches the vendor payment id and vendor code with no date bound.
	public static final String GET_EPWF_ORIG_PAYMENTS_BY_VENDOR_PAYID_AND_VENDOR = "Payment.getEPWFPaymentsByVendOrigPayIdAndVendor";
	// Adds transaction type ?3 and limits results to payments created within 65 days.
	public static final String GET_PMTS_BY_VENDPAYID_VENDCD_AND_TRANSTYPE="payment.getPmtsByVendPayIdVendCdAndTransType";
	// Counts enrollment requests by billing account and a single status, with no time bound.
	public static final String GET_ENROLLMENT_REC_COUNT_BY_BAN_AND_STATUS = "EnrollmentRequest.GetEnrollmentRecordCountByBanAndStatus";
	// Here ?3 is in days: last_modified_dttm > sysdate - ?3, so ?3 = 2 counts changes in the last
	// 48 hours.
	public static final String GET_ENROLLMENT_REC_COUNT_BY_BAN_AND_STATUS_AND_DATE = "EnrollmentRequest.GetEnrollmentRecordCountByBanAndStatusAndDate";
	// Here ?3 is in hours because of ?3/24: 48 covers two days, and 6 covers a quarter day.
	public static final String GET_ENROLLMENT_REC_COUNT_BY_BAN_AND_SENDTOROM_STATUS="EnrollmentRequest.GetEnrollmentRecordCountByBanAndSendToROMStatus";
	// Same SQL text as the send-to-ROM count, so ?3 is also in hours.
	public static final String GET_ENROLLMENT_REC_COUNT_BY_BAN_AND_SENTTODOCS_STATUS="EnrollmentRequest.GetEnrollmentRecordCountByBanAndSentToDOCStatus";
	
	// Shared by five enrollment count queries, which all alias their count as enrollments.
	public static final String GET_ENROLLMENT_COUNT_BAN_AND_STATUS_RS = "EnrollmentRequest.getEnrollmentCountBanAndStatusResultSet";
	// Queries StageCaptureDetail, not Payment, by payment status ?1 and batch ?2.
	public static final String GET_PAYMENT_BY_STATUS_BATCH_ID="StageCaptureDetail.getPaymentsByStatusAndBatchId";
	// Elapsed time is ?2 hours via ?2 /24; for example, 6 selects records whose last update is
	// over six hours old.
	public static final String GET_ENROLLMENT_RECORDS_BY_STATUS_AND_ELAPSEDTIME ="EnrollmentRequest.getEnrollmentByStatusAndElapsedTime";
		
	// The query filters on record status ?1 alone.
	public static final String GET_FTS_PENDING_BATCH_RECORDS_BY_RECORD_TYPE_STATUS_RETRY ="EnrollmentRequest.getFTSPendingBatchRecordsByRecordTypeStatusRetry";
	
	// ?2 is a status collection and ?3 the vendor code.
	public static final String GET_BATCH_TRANSACTIONS_BY_STATUS_AND_VENDOR_CD="BatchTransaction.getBatchTransactionsByStatusAndVendorCd";
	// Same MAX+1 computation as the type-only query, restricted to vendor ?2 with the excluded
	// statuses moved to ?3. It uses the same mapping, and also returns null when no row matches.
	public static final String GET_BATCH_TRANSACTION_SEQ_NO_BY_TYPE_AND_VENDOR_CD="BatchTransaction.getBatchTransactionSeqNumByTypeAndVendorCd";
	// batchFileNm LIKE ?1 lets the caller pass a file-name pattern with wildcards.
	public static final String GET_BATCH_TRANSACTIONS_BY_FILE_NAME_TRANSACTION_TYPE_SEQ_NUM="BatchTransaction.getBatchTransactionsByFileName";
	// Matches type, sequence number and vendor exactly.
	public static final String GET_BATCH_TRANSACTIONS_BY_TYPE_SEQ_NUM_VENDOR_CD="BatchTransaction.getBatchTransactionsByTypeSequenceNumAndCendorCd";
	
	// trunc on both sides compares days: ?3 = 0 keeps rows created today, and ?3 = 7 adds the
	// seven days before. The highest custAcctDataId comes first.
	public static final String GET_CUSTOMER_ACCT_DATA_ID_BY_BILLING_ACCOUNT_ID_STATUS_DATE = "CustomerAccountData.getCustomerAcctDataIdByBillingAcctIdStatusAndDate";
	public static final String GET_CUSTOMER_ACCT_DATA_ID_BILLING_ACCT_ID_AND_STATUS_RS = "CustomerAccountData.getCustomerAcctDataIdByBillingAcctIdStatusAndDateResultSet";
	// The outer join (+) keeps allocations with no ent_cd_def match; their null bill_appl_cd group
	// is reported as 'UNLISTED'. For example, 30 and 20 under code X plus 10 unmatched yields (X,
	// 50) and (UNLISTED, 10).
	public static final String GET_CUST_REQ_ALLOCATIONS = "CustomerAccountData.getCustomerRequestedAllocations";
	// Each row holds two columns, appl_id then amount, so results come back as Object[] pairs.
	public static final String GET_CUST_REQ_ALLOCATIONS_RS = "CustomerAccountData.getCustomerRequestedAllocationsResultSet";
	// Deletes BATCH_TRANSACTION rows whose ids are in the collection ?1.
	public static final String DELETE_BATCH_TRANSACTION_RECORDS="BatchTransaction.deleteBatchTransactionRecords";
	public static final String DELETE_BATCH_TRANSACTION_RECORDS_RS="BatchTransaction.deleteBatchTransactionRecordsResultSet";
	// Deletes BATCH_PAYMENT_REQUEST rows for the batch ids in ?1.
	public static final String DELETE_BATCH_PAYMENT_REQUEST_RECORDS="BatchPaymentRequest.deleteBatchPaymentRequestRecords";
	// Holds the same string as the delete query name above, and that string is used for the
	// mapping.
	public static final String DELETE_BATCH_PAYMENT_REQUEST_RECORDS_RS="BatchPaymentRequest.deleteBatchPaymentRequestRecords";
	
	// Deletes STAGE_EDI_DTLS rows for the batch ids in ?1.
	public static final String DELETE_STAGE_EDI_DTLS_RECORDS="StageEdiDtls.deleteStageEdiDtlsRecords";
	// Holds the same string as its delete query, and it names the mapping too.
	public static final String DELETE_STAGE_EDI_DTLS_RECORDS_RS="StageEdiDtls.deleteStageEdiDtlsRecords";
	
	// ?1 is a collection of batch ids, so requests from several batches come back in one result.
	public static final String GET_BATCH_PAYMENT_REQUEST_BY_BACTH_TRANSACTION_IDS = "BatchPaymentRequest.getBatchPaymentRequestRecordsByBatchTransIds";
	// Adds one record status ?2 to the multi-batch lookup.
	public static final String GET_BATCH_PAYMENT_REQUEST_BY_BACTH_TRANSACTION_IDS_AND_STATUS = "BatchPaymentRequest.getBatchPaymentRequestRecordsByBatchTransIdsAndStatus";
	// The record status is fixed to 'Pending' and rows are ordered by request id. Six aliased
	// columns come back as Object[] in the order of the mapping.
	public static final String GET_PENDING_SORTED_BATCH_PAYMENT_REQUEST_IDS_BY_BACTH_TRANSACTION_ID="BatchPaymentRequest.getSortedPendingBatchPaymentRequestRecordsByBatchTransId";
	// Lists the six aliases in the same order as the SQL select list.
	public static final String GET_PENDING_SORTED_BATCH_PAYMENT_REQUEST_IDS_BY_BACTH_TRANSACTION_ID_RS="BatchPaymentRequest.getSortedPendingBatchPaymentRequestRecordsByBatchTransIdResultSet";
	// Unlike the YYYY/MM/DD queries, ?2 must be an MM/DD/YYYY string. Rows must also be processed
	// within 180 days and match the amount ?1, billing account ?3 and channel ?4.
	public static final String GET_BATCH_PAYMENT_REQUEST_BY_BACTH_PMT_AMT_PROC_DT_BILL_APPL_ID = "BatchPaymentRequest.getBatchPaymentRequestRecordsByPaymentAmtAndProcDtAndBillApplId";
	// Newest definitions come first, ordered by creation date.
	public static final String GET_INPUT_CHANNEL_DETAILS_BY_SOURCE_APP_CD="InputChannelDef.getInputChannelDetailsBySourceAppCd";
	public static final String IS_INPUT_CHANNEL_EXIST_BY_SRC_APP_CD_AND_INPT_CHNL_CD="InputChannelDef.isInputChnlExistsBySrcAppCdandInptChnlCd";
	// Selects PaymentProcessRuleRef rows by source application and input channel.
	public static final String GET_PAYMENT_PROCESS_RULE_DETAILS_BY_SRC_APP_CD_AND_INPT_CHNL_CD = "PaymentProcessRuleRef.getPaymentProcessRules";
	
	// Both ?1 and ?2 are collections, so several types and statuses can be requested in one call.
	public static final String GET_BATCH_TRANSACTIONS_BY_STATUS_AND_TYPE="BatchTransaction.getBatchTransactionRecordsByTransTypeAndStatus";
	public static final String GET_PAYMENT_ID_BASED_ON_VENDOR_PAYMRNT_ID_RS="Payment.getPaymentIdBasedOnVendorpaymentIdResultSet";
	// Matches SOURCE_SYSTEM_TRANSACTION_ID to ?1 with a fixed vendor code, for payments created
	// within 220 days, and returns PAYMENT_ID alone.
	public static final String GET_PAYMENT_ID_BASED_ON_VENDOR_PAYMRNT_ID="Payment.getPaymentIdBasedOnVendorpaymentId";

	// Unlike the non-combo variant, rows with a null comboAcctInd are not matched.
	public static final String Get_COMBO_PAYMENTS_BY_STATUS_DESTINATION_APPL_COMBO_ACCT_IND="Payment.getPaymentsByStatus_DestnAppl_ComboAcctInd";
	// Looks up one stage vendor transaction by its id.
	public static final String GET_STAGE_VENDOR_TRANS_RECS_BY_STAGE_VENDOR_TRANS_ID="StageVendorTransaction.getStageVendorTransRecByStageVendoTransId"; 
	// Returns all payments of the billing account created within 180 days, highest paymentId
	// first.
	public static final String GET_INVARIENT_IDS_BASED_ON_BILLING_APPLICATION_ACNT_ID="Payment.getInvarientIdByBillingApplicationAcntNum";
	// paymentProcDt >= trunc(sysdate) keeps payments due from midnight today onward.
	public static final String GET_PAYMENTS_BY_STATUS_TRANS_TYPE_SCHDULE_CD = "Payment.getPaymentsByStatusTransactionTypeAndSchedule_cd";
	// Matches an application code and an application type code.
	public static final String GET_APP_DEF_BY_NAME_AND_TYPE = "ApplicationDef.getApplicationDefByNameAndType";	
	// Concatenates code and description as CODE (description); distinct drops repeated pairs.
	public static final String GET_INPUT_CHANNEL_DETAILS = "InputChannelDef.getInputChannelDetails";
	public static final String GET_INPUT_CHANNEL_DETAILS_RS = "InputChannelDef.getInputChannelDetailsResultSet";
	
	// BETWEEN includes both ends of the ?1 to ?2 window, given as MM-DD-YYYY HH24:MI:SS strings.
	// ?3 lists user names to leave out.
	public static final String GET_MANNUALLY_TRIGGERED_BATCHES="QuartJobInstanceDao.getManuallyTriggeredBatches";
	// Maps four aliases, batchName, triggeredBy, startTime and endTime, in that order.
	public static final String GET_MANNUALLY_TRIGGERED_BATCHES_RS="QuartJobInstanceDao.getManuallyTriggeredBatchesResultSet";	
	public static final String GET_LONG_RUNNING_AND_INPROGRESS_BATCHES_RS = "QuartJobInstanceDao.getLongRunningAndInProgressBatchInfoResultSet";
	// Returns job instances started inside the ?1 to ?2 window that have no end time or no next
	// run time. The five columns are not aliased.
	public static final String GET_LONG_RUNNING_AND_INPROGRESS_BATCHES="QuartJobInstanceDao.getLongRunningAndInProgressBatchInfo";
	
	public static final String GET_ALL_QUARTZ_JOB_NAMES_RS="QrtzJob.getAllQrtzJobNamesResultSet";
	// Returns job names sorted alphabetically.
	public static final String GET_ALL_QUARTZ_JOB_NAMES="QrtzJob.getAllQrtzJobNames";
	
	public static final String GET_ALL_SERVER_NAMES_RS="QrtzJob.getPossibleServerNamesResultSet";
	// distinct returns each server name once.
	public static final String GET_ALL_SERVER_NAMES="QrtzJob.getPossibleServerNames";
	public static final String GET_ALL_SERVER_INSTANCE_NAMES_RS="QrtzJob.getPossibleServerInstanceNamesResultSet";
	// distinct returns each server instance name once.
	public static final String GET_ALL_SERVER_INSTANCE_NAMES="QrtzJob.getPossibleServerInstanceNames";
	public static final String IS_CURRUNR_RUNNING_JOB_RS = "QuartzJobInstance.isCurrentRunningJobResultSet";
	// Returns end times for job ?1, newest instance id first. A null first value means the latest
	// instance has not recorded an end.
	public static final String IS_CURRUNR_RUNNING_JOB="QuartzJobInstance.isCurrentRunningJob";
	
	// Sorted by billingAppCd descending for one autopay session.
	public static final String GET_ENROLLMENT_RECORDS_BY_SESSION_ID="EnrollmentRequest.getAutoPayEnrollmentRequestBySessionId";
	// Counts requests in session ?1 whose billing application is in ?2 and whose status is in ?3;
	// both filters are plain IN lists.
	public static final String GET_ENROLLMENT_COUNT_BY_SESSION_AND_STATUS_NOT_IN =  "EnrollmentRequest.getEnrollRecordsCountBySessionIdAndStatusNotIn";
	// ?2 is a status collection and ?3 is in hours, via ?3/24.
	public static final String GET_ENROLLMENT_REC_COUNT_BY_BAN_AND_DIFF_STATUS="Enrollmentrequest.checkEnrllmntRecExistByBANAndStatusList";
	// notificationStatus is fixed to 'Pending' while ?1 takes a collection of record statuses.
	public static final String GET_ENROLLMENT_REC_COUNT_BY_DIFF_STATUS="Enrollmentrequest.getEnrollRecordsByStatusList";
	// Counts QRULES_ORDER rows in one status, aliased serviceOrderNumbersCount.
	public static final String GET_QRULES_ORDER_COUNT_BY_STATUS = "QRulesOrderNumberDao.getQRulesOrderNumberRecordsCountByRecordStatus";
	public static final String GET_QRULES_ORDER_COUNT_BY_STATUS_RS = "QRulesOrderNumberDao.getQRulesOrderNumberRecordsCountByRecordStatusResultSet";
	// Keeps records created within 65 days; ?2 sets the notification status.
	public static final String GET_ENROLLMENT_RECORDS_BY_STATUS_AND_ELAPSED_DAYS="EnrollmentRequest.getEnrollmentByStatusAndElapsedDays";
	
	
	// Adds one record status ?2 to the session lookup, keeping the same ordering.
	public static final String GET_ENROLLMENT_RECORDS_BY_SESSION_ID_AND_STATUS="EnrollmentRequest.getAutoPayEnrollmentRequestBySessionIdAndStatus";
	// Ordered by request id descending, so the newest matching request for the billing account
	// comes first.
	public static final String GET_ENROLLMENT_RECORD_BY_BTN_AND_BILLING_APP_CD = "EnrollmentRequest.getAutoPayEnrollmentRequestByBTNAndBillingAppCd";
	// rownum < 2 limits the result to at most one order in that status.
	public static final String GET_QRULES_ORDER_RECORD_BY_STATUS="QrulesOrder.getQrulesOrderIdByStatus";
	// The status is fixed to 'Pending', and only QRULES_ORDER_NUM is returned.
	public static final String GET_QRULES_ORDER_NUMBER_BY_PENDING_STATUS = "QRulesOrderNumber.getQruleOrderNumByStatusPending";
	public static final String GET_QRULES_ORDER_NUMBER_BY_PENDING_STATUS_RS = "QRulesOrderNumber.getQruleOrderNumByStatusPendingResultSet";
	// Same filter as the service-type and payment-id lookup above, but with the parameter order
	// reversed: ?1 is the service type and ?2 the payment id.
	public static final String GET_PSM_BY_SERVICE_TYPE_AND_PAYMENTID = "PaymentServiceMessage.getPaymentByServiceTypeAndPaymentId";	
	// Moves up to ?4 rows from 'Capture_Ready' to 'Capture_Inprogress' and stamps who changed them
	// and when. Because the status changes, a second run does not pick the same rows again.
	public static final String UPDATE_STATUS_BY_METHOD_SCHEDULE_TRANS_VENDOR = "Payment.UpdatePaymentStatusCode";	
	public static final String UPDATE_STATUS_BY_METHOD_SCHEDULE_TRANS_VENDOR_RS = "Payment.UpdatePaymentStatusCodeResultSet";	
	// Same claim update without the method filter: ?1 is the schedules, ?2 the vendor and ?3 the
	// row cap.
	public static final String UPDATE_STATUS_BY_SCHEDULE_TRANS_VENDOR = "Payment.UpdatePaymentStatusCodeMethod";	
	public static final String UPDATE_STATUS_BY_SCHEDULE_TRANS_VENDOR_RS = "Payment.UpdatePaymentStatusCodeMethodResultSet";	
	// Six parameters; the last, ?6, is a number of days back on PAYMENT_PROCESS_DT, with a strict
	// greater-than.
	public static final String GET_PAYMENT_COUNT_BILLINGAPPACCID_STATUS_AND_CREATEDDATE="Payment.GetPaymentCountByBillingAppAccId";
	// Same count, but also excludes billing accounts listed in EXCEPTION_ACCOUNT_NUMBERS.
	public static final String GET_PAYMENT_COUNT_NONEXCEP_BILLINGAPPACCID_STATUS_AND_CREATEDDATE = "Payment.GetPaymentCountByNonExcepBillingAppAccId";
	public static final String GET_PAYMENT_COUNT_BILLINGAPPACCID_STATUS_AND_CREATEDDATE_RS="Payment.GetPaymentCountByBillingAppAccIdResultSet";
	// Keeps rows with ruleAppliedInd 'Y' whose effective window covers today; a null end date
	// leaves the window open.
	public static final String GET_ACTIVE_SPAY_SITE_REF_RECORDS="SpaySiteRef.getActiveSpaySiteRecords";	
	// Returns each payment method code once from Payment_Method_def.
	public static final String GET_PAYMENT_METHOD_CD="PaymentMethoddef.getPaymentMethod";
	public static final String GET_PAYMENT_METHOD_CD_RS="PaymentMethoddef.getPaymentMethodResultSet";
	
	// ?1 is a collection of control names.
	public static final String GET_CONTROLS_CONFIG_LIST = "ControlsConfig.getControlsConfigList";
	// endDate is null keeps only the wallet detail rows still in effect.
	public static final String GET_WALLET_DETAILS_BY_WALLET_REF_VAL="WalletDetails.getWalletDetailsByWalletRefVal";
	// Returns only rows whose endDate is null.
	public static final String GET_PAYMENT_ACCOUNT_DETAILS_BY_WALLET_REF_VAL="PaymentAccountDetails.ByWalletReferenceVal";
	// Same open-ended filter as the wallet lookup, keyed on the payment instrument reference
	// value.
	public static final String GET_PAYMENT_ACCOUNT_DETAILS_BY_INSTRUMENT_ID="PaymentAccountDetails.ByInstrumentId";
	// Sets END_DATE to now on every row for the instrument, including rows already ended.
	public static final String UPDATE_END_DATE_BY_INSTRUMENT_ID="PaymentAccountDetails.updateEndDateByInstrumentId";
	// Sets END_DATE to now only on rows that are still open, because of END_DATE is null.
	public static final String UPDATE_END_DATE_BY_WALLET_REF_VAL="WalletDetails.updateEndDateByWalletRefVal";
}
