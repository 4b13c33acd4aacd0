/*
 * Checks whether a billing account still has autopay when an NOC or NSF record comes back, using a
 * VCSR lookup on that account. getRequestData builds the VCSR request for the account in the
 * Billing_Acct_ID parameter. handleAdapterSuccess derives a date window from the stage vendor
 * transaction, loads an enrollment request for the account and passes both to
 * determineCurrentAutoPayInfo. That method reads the left-hand and floating FIDs of the response
 * and settles on one of three outcomes. It can store a pending enrollment request in
 * NachaComplianceProcess_ERRecordObj with return code AutopayExist, persist a Failed record with
 * AutopayNotExist, or save an Error record and launch DocsFalloutSubProcess through
 * raiseDocsFallout. Every record builder reloads the stage vendor transaction using the master
 * request id as its key, so that id must parse as a long.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.vcsr;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BANK_ACCT_TYP_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.REQUEST_TYPE;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.processor.walletmgmt.EnrollAndUnEnrollAutoPayProcessor;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.vcsr.VCSRRequestWrapper;
import com.minozo.epwf.wrappers.vcsr.VCSRResponseWrapper;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.xmlSchema.FloatingFIDDocument;
import com.minozo.xmlSchema.LeftHandFIDDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.xml.sax.SAXException;

public class VCSRProcessorAdapterForAutoPayEligibility extends EPWFBusAdapterActivityBase {
	private static Log logger = LogFactory.getLog(VCSRProcessorAdapterForAutoPayEligibility.class);
	/**
	 * Every configurable value used below is fetched through this manager at the moment it is
	 * needed and is not cached in this class. This covers the VCSR credentials, the day offsets,
	 * the code lists and the polling count.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	protected static final String BOOLEAN_TRUE_STRING_VAL = "true";
	protected static final String BOOLEAN_FALSE_STRING_VAL = "false";
	/**
	 * Error code and message thrown only when building the request fails, in place of the
	 * underlying exception.
	 */
	private static final int RESPONSE_ERROR_SUB_SERVICE = 10003;
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Internal EPWF Error";

	/**
	 * Delegates unchanged to the base adapter, so the connection is whatever the base class opens.
	 */
	@Override
	protected Object openConnection() throws ConnectionException {
		return super.openConnection();
	}

	/**
	 * Most VCSR flags are fixed; only the credentials, timeout and purpose come from the
	 * EPWF.VCSRAdapters property group, and the account number comes from the workflow parameter.
	 * Any exception while building, including a failed property lookup, is logged by message only
	 * and rethrown as the 10003 error, so the original stack trace is not kept.
	 */
	@Override
	protected Object getRequestData() throws ControlledActivityException {
		VCSRRequestWrapper vcsrWrap = null;
		try {
			vcsrWrap = new VCSRRequestWrapper();
			// The correlation id is a fixed literal, so it does not tell one request from another.
			vcsrWrap.setARTISCorrelationId("EPWF");
			vcsrWrap.setHierarchyCalloutFlag(BOOLEAN_TRUE_STRING_VAL);
			vcsrWrap.setUserIdPassword(propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_USER"), propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_PASSWORD"));
			vcsrWrap.setTimeOutSecond(propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_TIME_OUT"));
			vcsrWrap.setRequestPurpose(propMgr.getStringProperty("EPWF.VCSRAdapters", "bus.VCSR_REQUEST_PURPOSE"));
			// Record count and all flags are passed as strings, because the wrapper setters take
			// text values rather than booleans.
			vcsrWrap.setRecordCount("50");
			vcsrWrap.setUSOCEnglishDescFlag(BOOLEAN_FALSE_STRING_VAL);
			vcsrWrap.setLineGroupingFlag(BOOLEAN_FALSE_STRING_VAL);
			vcsrWrap.setIgnoreFormattingErrorFlag(BOOLEAN_TRUE_STRING_VAL);
			vcsrWrap.setEntityCode("EALL");
			vcsrWrap.setMultipleCSRFlag(BOOLEAN_TRUE_STRING_VAL);
			vcsrWrap.setMergeZeroDueDateFlag(BOOLEAN_TRUE_STRING_VAL);
			vcsrWrap.setMergeCompletedOrdersOnlyFlag(BOOLEAN_TRUE_STRING_VAL);

			// The same Billing_Acct_ID parameter is read again by createERRecordFromVCSRResponse
			// and createFailedERRecord, so the VCSR lookup and any enrollment record created from
			// it refer to the same account.
			String btn = (String) super.getParameterValue("Billing_Acct_ID");
			vcsrWrap.setBtn(btn);
			logger.info("vcsrWrap:::: VCSR request built for request " + getMasterRequestId());
		} catch (Exception ex) {
			logger.error("Error in setting request data for VCSR " + ex.getMessage());
			throw new ControlledActivityException(RESPONSE_ERROR_SUB_SERVICE, RESPONSE_ERROR_SUB_SERVICE_MSG);
		}
		// Reached only when building succeeded, because every exception above is rethrown, so
		// vcsrWrap is non-null here.
		return vcsrWrap.getXml();
	}

	/**
	 * The steps run in a fixed order: the deposit date comes first, the enrollment cut-off date is
	 * derived from it, and the enrollment lookup uses that cut-off. Only then is the response
	 * evaluated. Any failure in these steps or in the decision methods becomes a
	 * ControlledActivityException with code -1; only its message reaches the log.
	 */
	@Override
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		logger.info("VCSRProcessorAdapterForAutoPayEligibilityActivity::handleAdapterSuccess()(+)");
		logger.info("response-----------" + response);
		final EnrollmentRequestDao enrollmentRequestDao;
		EnrollmentRequest enrollmentDetail = null;
		String recordType = null;
		Date eRCreateDate = null;	
		Date depositDate = null;
		try {
			// Deriving deposit date from Stage Vendor Transaction
			depositDate=getDepositDate();
			// Only the values NOC and NSF lead to a decision. Any other value, or a missing one,
			// leaves this method without calling determineCurrentAutoPayInfo, so no return code is
			// set here.
			recordType = (String) super
					.getParameterValue("NachaComplianceProcess_RecordType");
			enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
					.getInstance()
					.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			// Calculating ER Create Date by subtracting no. of
			// days from Deposit Date, which is to be read from properties
			// file.
			eRCreateDate = calculateERCreateDate(depositDate);
			// The derived date is handed to the DAO together with the account. For example, a
			// deposit date of the 20th with ERCreateDateDays set to 7 passes the 13th.
			enrollmentDetail = enrollmentRequestDao.getEnrollRecordsByBTN(
					(String) super.getParameterValue("Billing_Acct_ID"),
					eRCreateDate);
				
			// The literal is placed first in the comparison, so a null record type simply matches
			// neither branch.
			if ("NOC".equals(recordType)) {
				determineCurrentAutoPayInfo(response, enrollmentDetail, "NOC");
			} else if ("NSF".equals(recordType)) {
				determineCurrentAutoPayInfo(response, enrollmentDetail, "NSF");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new ControlledActivityException(-1, "Exception occured while calling VCSR");
		}
		logger.info("VCSRProcessorAdapterForAutoPayEligibilityActivity::handleAdapterSuccess()(-)");
	}

	/**
	 * Scans only the left-hand FID list, case-insensitively, and stops at the first TCK. It
	 * expects the billing info and each FID value pair to be present in the parsed response.
	 */
	private boolean doesTCKFidExist(VCSRResponseWrapper respWrapper){
		for (LeftHandFIDDocument.LeftHandFID fid : respWrapper.getBillingInfo().getLeftHandFIDList()) {
			if (fid.getFIDValuePair().getFID().equalsIgnoreCase("TCK")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Parses the raw response text itself and reports whether any left-hand FID is TCK or APT. A
	 * null response returns false without parsing. XML or SAX parse errors propagate to the
	 * caller.
	 */
	private boolean doesVCSRFIDExist(Object response) throws XmlException, SAXException, IOException{
		if(null != response){
			VCSRResponseWrapper respWrapper = new VCSRResponseWrapper((String)response);
			for (LeftHandFIDDocument.LeftHandFID fid : respWrapper.getBillingInfo().getLeftHandFIDList()) {
				if (fid.getFIDValuePair().getFID().equalsIgnoreCase("TCK") || fid.getFIDValuePair().getFID().equalsIgnoreCase("APT")) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Decision tree for one response. When the response carries TCK or APT, the order is: the
	 * UnEnroll-plus-NOC shortcut, then the MCN, wholesale and final-account checks for NSF, then
	 * the CSN checks, then the first APT or TCK FID decides. Without TCK or APT, the decision
	 * rests on the enrollment request alone. Every path that returns normally sets either
	 * AutopayExist or AutopayNotExist. AutopayExist paths also place a pending record in
	 * NachaComplianceProcess_ERRecordObj.
	 */
	private void determineCurrentAutoPayInfo(Object response, EnrollmentRequest enrollmentDetail, final String recordType)
			throws Exception {
		EnrollmentRequest preferedERRecord = null;
		EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.EnrollmentRequestDao");
		// The response is parsed once here for the presence test and again below to get a wrapper
		// to inspect.
		boolean vcsrFIDExist = doesVCSRFIDExist(response);
		logger.info("vcsrFIDExist--> " + vcsrFIDExist);
		// The null check also guards the String cast below; doesVCSRFIDExist already returns false
		// for a null response.
		if (null != response && vcsrFIDExist) {
			VCSRResponseWrapper respWrapper = new VCSRResponseWrapper((String)response);
			// When the loaded request is an UnEnroll and the record type is NOC, the decision goes
			// entirely to checkEligibilityIfERIsUnEnrollType. A true result means that method has
			// already stored the record parameter. False persists a Failed record and ends the
			// run.
			if(enrollmentDetail != null
					&& enrollmentDetail.getServiceActionCd() != null
					&& enrollmentDetail.getRecordStatusCd() != null
					&& enrollmentDetail.getServiceActionCd().equalsIgnoreCase(REQUEST_TYPE.UnEnrollAutopay.toString())
					&& recordType.equalsIgnoreCase("NOC")){
				logger.info("Unrnroll rcvd for id--> "+enrollmentDetail.getEnrollmentRequetId());
				boolean status = checkEligibilityIfERIsUnEnrollType(enrollmentDetail, respWrapper,"NOC");
					if(status){
					super.setReturnCode("AutopayExist");
					return;
					}
					else{
						preferedERRecord = createFailedERRecord(recordType, "Latest ER is UnEnroll and non-Error");
						enrollmentRequestDao.createEntity(preferedERRecord);
						super.setReturnCode("AutopayNotExist");
						return;
					}
			}
			// accntType is filled only in the NSF MCN step below. For NOC, or when no usable MCN
			// value exists, it stays null and the wholesale check is skipped.
			List<String> accntStatus = null, wholeSaleAccntStatus = null;
			String accntType = null, finalAccnts = null, wholeSaleAccnts = null;
			// The MCN, wholesale and final-account checks run only when a TCK FID is present; a
			// response with APT but no TCK goes straight to the CSN checks.
			if(doesTCKFidExist(respWrapper)){
				if (respWrapper.isLeftHandFidFoundInBillSection("MCN")
						&& recordType.equalsIgnoreCase("NSF")) {
					for (LeftHandFIDDocument.LeftHandFID fid : respWrapper.getBillingInfo().getLeftHandFIDList()) {
						if (fid.getFIDValuePair().getFID().equalsIgnoreCase("MCN")) {
							String value = fid.getFIDValuePair().getValue();
							if (null != value) {
								// The element at index 5 of this split is the character that both
								// the customer-type lookup and the MCN check use. Values too short
								// to have that element skip both steps.
								String[] splittedValues = value.split("");
								if (null != splittedValues && splittedValues.length > 5) {
									logger.info("MCN Char==> " + splittedValues[5]);
									accntType = MiscUtils.determineCustomerType(splittedValues[5]);
									logger.info("accntType--> " + accntType);
								}
								// MCNCodes.MCNCode is split on commas without trimming. For
								// example, the property "A,B" with character "C" raises fallout
								// with "MCN Failed", while the property "A, B" would hold " B" and
								// never match "B".
								String mcnChars = propMgr.getStringProperty("MCNCodes", "MCNCode");
								List<String> mcnCharsList = null;
								if(null != mcnChars){
									mcnCharsList = new ArrayList<String>(Arrays.asList(mcnChars.split(",")));

								}if (null != splittedValues && splittedValues.length > 5 && null != mcnCharsList) {
									if (!mcnCharsList.contains(splittedValues[5])) {
										preferedERRecord = createERRecordFromVCSRResponse(respWrapper, "NSF");
										preferedERRecord.setResponseErrorDesc("MCN Failed");
										raiseDocsFallout(preferedERRecord);
										super.setReturnCode("AutopayNotExist");
										return;
									}
									// The loop stops after the first MCN FID whose character
									// passes. An MCN FID that is too short, or a missing property,
									// lets the loop go on to any later MCN FID.
									break;
								}
							}
						}
					}
				}
				// For NSF, the wholesale check runs before the final-account check. Wholesale
				// compares the customer type derived from the MCN character; final compares the
				// customer account status in the response. Both lists are comma-split from
				// NSFCodes without trimming, and a missing property turns that check off.
				if(recordType.equalsIgnoreCase("NSF")){
					finalAccnts = propMgr.getStringProperty("NSFCodes", "FinalAccnts");
					wholeSaleAccnts = propMgr.getStringProperty("NSFCodes", "WholeSaleAccnts");
					if(null != finalAccnts){
						accntStatus =new ArrayList<String>(Arrays.asList(finalAccnts.split(",")));
					}
					
					if(null != wholeSaleAccnts){
						wholeSaleAccntStatus =new ArrayList<String>(Arrays.asList(wholeSaleAccnts.split(",")));
					}
					
					if(null != accntType && null != wholeSaleAccntStatus && wholeSaleAccntStatus.contains(accntType)){
						preferedERRecord = createERRecordFromVCSRResponse(respWrapper, "NSF");
						preferedERRecord.setResponseErrorDesc("wholesale acnt");
						raiseDocsFallout(preferedERRecord);
						super.setReturnCode("AutopayNotExist");
						return;
					}						
					if(null != accntStatus
							&& null != respWrapper.getCustomerAccountStatus()
							&& accntStatus.contains(respWrapper.getCustomerAccountStatus())){
						preferedERRecord = createERRecordFromVCSRResponse(respWrapper, "NSF");
						preferedERRecord.setResponseErrorDesc("final acnt");
						raiseDocsFallout(preferedERRecord);
						super.setReturnCode("AutopayNotExist");
						return;
					}
				}
			}			
			if("Y".equalsIgnoreCase(propMgr.getStringProperty(
					"LTRCodes", "LeftHandFIDForCSN"))){ // Check For LeftHandFID. If the value exists, raise DocsFallout
				// Runs only when LTRCodes.LeftHandFIDForCSN is Y in any case. The first CSN
				// left-hand FID with a non-null value raises fallout. For NOC, the record first
				// has its account fields rewritten from the stage vendor change data. The record
				// built here takes its routing number from the response's TCK FID unless that
				// rewrite replaces it.
				if(respWrapper.isLeftHandFidFoundInBillSection("CSN")){
				for (LeftHandFIDDocument.LeftHandFID fid : respWrapper.getBillingInfo().getLeftHandFIDList()) {
					if (fid.getFIDValuePair().getFID().equalsIgnoreCase("CSN")) {
						String value = fid.getFIDValuePair().getValue();
						if (null != value) {
							logger.info("CSN tag present in VCSR response under leftHandFID with non null value: "
									+ value);
							preferedERRecord = createERRecordFromVCSRResponse(respWrapper, recordType);
							preferedERRecord
							.setResponseErrorDesc("CSN present in VCSR Response");
							if (recordType.equalsIgnoreCase("NSF")) {
								raiseDocsFallout(preferedERRecord);
								super.setReturnCode("AutopayNotExist");
								return;
							}else if(recordType.equalsIgnoreCase("NOC")){
								preferedERRecord=updateAccountDetailsForCSN(preferedERRecord);
								raiseDocsFallout(preferedERRecord);
								super.setReturnCode("AutopayNotExist");
								return;}
							
						}
					}
				}
				}
			}
			
			if("Y".equalsIgnoreCase(propMgr.getStringProperty(
					"LTRCodes", "FloatingFIDForCSN"))){ // Check For FloatingFID. If the value exists, raise DocsFallout
				// Same outcome as the left-hand check, but controlled by FloatingFIDForCSN. It
				// looks at the floating FIDs nested under every left-hand FID, and the first CSN
				// with a non-null value decides.
				if(respWrapper.isFloatingFIDFoundInBillSection("CSN")){
					for (LeftHandFIDDocument.LeftHandFID fid : respWrapper.getBillingInfo().getLeftHandFIDList()) {
						List<FloatingFIDDocument.FloatingFID> fidList = fid.getFloatingFIDList();
						if(null != fidList && !fidList.isEmpty()){
							for(FloatingFIDDocument.FloatingFID floatingFid : fidList){
								if("CSN".equalsIgnoreCase(floatingFid.getFID()) && null != floatingFid.getValue()){
									logger.info("CSN tag present in VCSR response under floatingFID with non null value: " + floatingFid.getValue());
									preferedERRecord = createERRecordFromVCSRResponse(respWrapper, recordType);
									preferedERRecord
									.setResponseErrorDesc("CSN present in VCSR Response");
									if (recordType.equalsIgnoreCase("NSF")) {
										raiseDocsFallout(preferedERRecord);
										super.setReturnCode("AutopayNotExist");
										return;
									}else if(recordType.equalsIgnoreCase("NOC")){
										preferedERRecord=updateAccountDetailsForCSN(preferedERRecord);
										raiseDocsFallout(preferedERRecord);
										super.setReturnCode("AutopayNotExist");
										return;
									}
								}
							}
						}
					}					
				}
			}
				
			// The first left-hand FID that is APT or TCK decides the result, because every branch
			// under either one returns. The order of FIDs in the response therefore matters: an
			// APT listed before a TCK applies the APT rules. All other FIDs are skipped.
			for (LeftHandFIDDocument.LeftHandFID fid : respWrapper.getBillingInfo().getLeftHandFIDList()) {
				if (fid.getFIDValuePair().getFID().equalsIgnoreCase("APT")) {
					// APT branch: an ACH request whose status is neither Processed nor Failed is
					// carried forward as a pending record with AutopayExist. An ACH request that
					// is Processed or Failed, any non-ACH method, or no request at all each
					// persist a Failed record with a distinct error description.
					if (enrollmentDetail != null && enrollmentDetail.getPaymentMethodCode() != null) {
						if (!enrollmentDetail.getPaymentMethodCode().equalsIgnoreCase(PAYMENT_METHOD_CD.CARD.toString())
								&& enrollmentDetail.getPaymentMethodCode().equalsIgnoreCase(
										PAYMENT_METHOD_CD.ACH.toString())) {
							if (enrollmentDetail.getPaymentMethodCode().equalsIgnoreCase(
									PAYMENT_METHOD_CD.ACH.toString())) {
								if (!enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(
										RECORD_STATUS_CD.Processed.toString())
										&& !enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(
												RECORD_STATUS_CD.Failed.toString())) {
									// The new record copies the bank details already on file
									// rather than values from the response.
									preferedERRecord = createpreferedERRecord(enrollmentDetail, recordType);
									super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj",
											Object.class.getName(), preferedERRecord);
									super.setReturnCode("AutopayExist");
									return;
								} else {
									// AutoPay exists but in Fail Status or
									// Processed status.In that case, create an
									// ER record with "Fail" status
									preferedERRecord = createFailedERRecord(
											recordType,"APT & ACH & ER Processed");
									enrollmentRequestDao.createEntity(preferedERRecord);
									super.setReturnCode("AutopayNotExist");
									return;
								}
							} else {
								// EnrollmentSearch returned some other payment
								// method than ACH. Ignoring..Pick up next
							}
						} else {
							preferedERRecord = createFailedERRecord(recordType,"APT & not ACH");
							enrollmentRequestDao.createEntity(preferedERRecord);
							super.setReturnCode("AutopayNotExist");
							return;
						}
					} else {
						preferedERRecord = createFailedERRecord(recordType,"APT & null Pmt_Method_cd");
						enrollmentRequestDao.createEntity(preferedERRecord);
						super.setReturnCode("AutopayNotExist");
						return;
					}
				} else if (fid.getFIDValuePair().getFID().equalsIgnoreCase("TCK")) {
					if (enrollmentDetail != null && enrollmentDetail.getPaymentMethodCode() != null) {
						if (enrollmentDetail.getPaymentMethodCode().equalsIgnoreCase(PAYMENT_METHOD_CD.ACH.toString())) {

							// An ACH request still active, meaning neither Processed nor Failed,
							// is copied as it stands, without comparing routing numbers.
							if (!enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(
									RECORD_STATUS_CD.Processed.toString())
									&& !enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(
											RECORD_STATUS_CD.Failed.toString())) {
								preferedERRecord = createpreferedERRecord(enrollmentDetail, recordType);
								super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj",
										Object.class.getName(), preferedERRecord);
								super.setReturnCode("AutopayExist");
								return;
							} else {

								// Processed or Failed ACH request: if the TCK value matches the
								// stored routing number, ignoring case, the existing request is
								// copied. For example, TCK "123" against stored "123" copies it,
								// while stored "456" builds a new record whose routing number is
								// the response's TCK value.
								if (fid.getFIDValuePair().getValue()
										.equalsIgnoreCase(enrollmentDetail.getRoutingNumber())) {
									preferedERRecord = createpreferedERRecord(enrollmentDetail, recordType);
									super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj",
											Object.class.getName(), preferedERRecord);
									super.setReturnCode("AutopayExist");
									return;
								}
								preferedERRecord = createERRecordFromVCSRResponse(respWrapper, recordType);
								super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj",
										Object.class.getName(), preferedERRecord);
								super.setReturnCode("AutopayExist");
								return;
							}
						} else {// EnrollmentSearch returned some other payment
								// method than ACH. Hence ignoring
							// Create an ER Request and set it to
							// NachaComplianceProcess_ERRecordObj
							logger.info("No ACH ER exist");
							// Any non-ACH method is treated like having no usable request, so a
							// fresh record is built from the stage vendor transaction and the
							// response.
							preferedERRecord = createERRecordFromVCSRResponse(respWrapper, recordType);
							super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj",
									Object.class.getName(), preferedERRecord);
							super.setReturnCode("AutopayExist");
							return;
						}
					} else {// no ER exist

						preferedERRecord = createERRecordFromVCSRResponse(respWrapper, recordType);
						super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj", Object.class.getName(),
								preferedERRecord);
						super.setReturnCode("AutopayExist");
						return;
					}
				}
			}
			// no TCK or APT fields exist.
			logger.info("reached into Misc scenario");
			preferedERRecord = createFailedERRecord(recordType, "MISC");
			enrollmentRequestDao.createEntity(preferedERRecord);
			super.setReturnCode("AutopayNotExist");
		} else {

			// Reached when the response is null or has neither TCK nor APT. This check must come
			// before the next one, which would otherwise fail every UnEnroll NOC. An ACH UnEnroll
			// in Error status is carried forward as AutopayExist.
			if (enrollmentDetail != null
					&& enrollmentDetail.getPaymentMethodCode() != null
					&& enrollmentDetail.getPaymentMethodCode().equalsIgnoreCase(
							PAYMENT_METHOD_CD.ACH.toString())
							&& enrollmentDetail.getServiceActionCd() != null
							&& enrollmentDetail.getServiceActionCd().equalsIgnoreCase(
									REQUEST_TYPE.UnEnrollAutopay.toString()) && recordType.equalsIgnoreCase("NOC")
									&& enrollmentDetail.getRecordStatusCd()
									.equalsIgnoreCase(RECORD_STATUS_CD.Error.toString())) {
				logger.info("To handle NOC with UnEnroll and Error status scenarios");
				preferedERRecord = createpreferedERRecord(enrollmentDetail, recordType);
				super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj",
						Object.class.getName(), preferedERRecord);
				super.setReturnCode("AutopayExist");
				return;
			} 

			// Fails when there is no request, no payment method, or an UnEnroll NOC other than the
			// ACH Error case handled above.
			if (enrollmentDetail == null || enrollmentDetail.getPaymentMethodCode() == null || 
					((enrollmentDetail.getServiceActionCd() != null && enrollmentDetail.getServiceActionCd().equalsIgnoreCase(
							REQUEST_TYPE.UnEnrollAutopay.toString())) && recordType.equalsIgnoreCase("NOC"))) {
				preferedERRecord = createFailedERRecord(recordType,"No TCK/APT");
				enrollmentRequestDao.createEntity(preferedERRecord);
				super.setReturnCode("AutopayNotExist");
				return;
			} else if (enrollmentDetail.getPaymentMethodCode() != null && enrollmentDetail.getPaymentMethodCode().equalsIgnoreCase(
					PAYMENT_METHOD_CD.ACH.toString())) {
				// Any ACH status except Processed, Failed included, counts as existing autopay
				// here; the FID branches above exclude Failed as well.
				if (!enrollmentDetail.getRecordStatusCd()
						.equalsIgnoreCase(RECORD_STATUS_CD.Processed.toString())) {
					preferedERRecord = createpreferedERRecord(enrollmentDetail, recordType);
					super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj",
							Object.class.getName(), preferedERRecord);
					super.setReturnCode("AutopayExist");
					return;
				} else {
					// AutoPay exists but in Processed status.In
					// that case, create an ER record with "Fail" status
					preferedERRecord = createFailedERRecord(recordType,"NO TCK/APT & ACH & ER Processed");
					enrollmentRequestDao.createEntity(preferedERRecord);
					super.setReturnCode("AutopayNotExist");
					return;
				}
			} else if (enrollmentDetail.getPaymentMethodCode() != null
					&& (enrollmentDetail.getPaymentMethodCode().equalsIgnoreCase(PAYMENT_METHOD_CD.CARD.toString()) ||
							!enrollmentDetail.getPaymentMethodCode()
							.equalsIgnoreCase(PAYMENT_METHOD_CD.ACH.toString()))) {
				preferedERRecord = createFailedERRecord(recordType,"No TCK/APT");
				enrollmentRequestDao.createEntity(preferedERRecord);
				super.setReturnCode("AutopayNotExist");
				return;
			}
		}
	}

	/**
	 * Builds a new pending request from the fields of the existing one that are not null. The
	 * enrollment id and status are not carried over, so persisting the result creates a new record
	 * rather than updating the old one. NOC maps to ModifyEnrollAutoPay and every other type to
	 * UnEnrollAutopay.
	 */
	private EnrollmentRequest createpreferedERRecord(EnrollmentRequest enrolmentDetails,final String recordType) {
		EnrollmentRequest enrollmentRequest = new EnrollmentRequest();
		
		if(enrolmentDetails.getBankAccountNumber() != null)
			enrollmentRequest.setBankAccountNumber(enrolmentDetails.getBankAccountNumber());
		if(enrolmentDetails.getWalletReferenceVal() != null)
			enrollmentRequest.setWalletReferenceVal(enrolmentDetails.getWalletReferenceVal());
		if(enrolmentDetails.getBankAccountType() != null)
			enrollmentRequest.setBankAccountType(enrolmentDetails.getBankAccountType());
		if(enrolmentDetails.getBillingAppAccntId() != null)
			enrollmentRequest.setBillingAppAccntId(enrolmentDetails.getBillingAppAccntId());
		if(enrolmentDetails.getBillingAppCd() != null)
			enrollmentRequest.setBillingAppCd(enrolmentDetails.getBillingAppCd());
		if(enrolmentDetails.getCardType() != null)
			enrollmentRequest.setCardType(enrolmentDetails.getCardType());
		if(enrolmentDetails.getCustomerName() != null)
			enrollmentRequest.setCustomerName(enrolmentDetails.getCustomerName());
		if(enrolmentDetails.getEmailId() != null)
			enrollmentRequest.setEmailId(enrolmentDetails.getEmailId());
		if(enrolmentDetails.getInputChannelCd() != null)
			enrollmentRequest.setInputChannelCd(enrolmentDetails.getInputChannelCd());
		if(enrolmentDetails.getMaskedAccountNumber() != null)
			enrollmentRequest.setMaskedAccountNumber(enrolmentDetails.getMaskedAccountNumber());
		if(enrolmentDetails.getPaymentMethodCode() != null)
			enrollmentRequest.setPaymentMethodCode(enrolmentDetails.getPaymentMethodCode());
		if(enrolmentDetails.getRoutingNumber() != null)
			enrollmentRequest.setRoutingNumber(enrolmentDetails.getRoutingNumber());
		if(enrolmentDetails.getSourceAppCd() != null)
			enrollmentRequest.setSourceAppCd(enrolmentDetails.getSourceAppCd());
		if(enrolmentDetails.getVendorCustomerId() != null)
			enrollmentRequest.setVendorCustomerId(enrolmentDetails.getVendorCustomerId());
		if(enrolmentDetails.getZipCode() != null)
			enrollmentRequest.setZipCode(enrolmentDetails.getZipCode());
		
		if(recordType.equalsIgnoreCase("NOC"))
			enrollmentRequest.setServiceActionCd(REQUEST_TYPE.ModifyEnrollAutoPay.toString());
		else
			enrollmentRequest.setServiceActionCd(REQUEST_TYPE.UnEnrollAutopay.toString());
		
		
		enrollmentRequest.setRecordStatusCd(RECORD_STATUS_CD.Pending.toString());
		AuditingFields auditingFields= new AuditingFields();
		auditingFields.setLastUpdatedBy("EPWF_NACHA");
		auditingFields.setCreatedBy("EPWF_NACHA");
		enrollmentRequest.setAuditFields(auditingFields);
		
		// The master request id is used as the stage vendor transaction id. A non-numeric id
		// throws NumberFormatException, which these try blocks do not cover.
		Long stageVendorTransId = Long.valueOf(super.getMasterRequestId());
		StageVendorTransactionDAO stageVendorTransactionDAO = null;
		// Failures in the DAO lookup or the query below are logged and swallowed, so the record is
		// still returned, just without its source transaction fields.
		try {
			stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.StageVendorTransactionDAO");		
		} catch (ServiceLocatorException e) {		
			logger.error("Unable to create StageVendorTransactionDAO", e);
		} catch (Exception e) {
			logger.error("Error Occurred :-"+e.getMessage(), e);
		} 
		List<StageVendorTransaction> stageVendorTransList = null;
		
		try {
			stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
		} catch (EPWFDAOException e) {
			logger.error("Error Occurred while retrieving StageVendorTransId- " + stageVendorTransId+" \\n "+e.getMessage(), e);
		} catch (Exception e) {
			logger.error("Error Occurred : - "+e.getMessage(), e);
		}
		
		logger.info("Stage Vendor Trans list size" + (stageVendorTransList != null ? stageVendorTransList.size() : 0));
		
		// Only the first stage vendor record is used if the query returns several.
		if (stageVendorTransList != null && stageVendorTransList.size() > 0) {
			
			StageVendorTransaction svtRecord = stageVendorTransList.get(0);			
			if (svtRecord.getStageVendorTranId() != null) {
				enrollmentRequest.setSourceTransactionId(svtRecord.getStageVendorTranId());
				logger.info("SVT Id :- " + svtRecord.getStageVendorTranId()+" added into Enrollment Table");	
			}
			// The source transaction type is set whenever a record is found, even if that record's
			// id is null.
			enrollmentRequest.setSourceTransactionType("StageVendorTrans");
		}
		
		return enrollmentRequest;
	}
	

	/**
	 * Fills a blank bank account number and type from the stage vendor record and the original
	 * payment, then persists the request in Error status. It polls until the stored copy shows its
	 * creator and then launches DocsFalloutSubProcess. Unlike the builders, DAO or lookup failures
	 * here propagate to the caller.
	 */
	private void raiseDocsFallout(EnrollmentRequest enrollmentDetail) throws Exception{
		StageVendorTransactionDAO stageVendorTransactionDAO = null;
		List<StageVendorTransaction> stageVendorTransList = null;
		Long stageVendorTransId=Long.valueOf(super.getMasterRequestId());		
		stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
		logger.info("Stage Vendor Trans list size" + stageVendorTransList.size());
		if(stageVendorTransList!=null && stageVendorTransList.size()>0){
			StageVendorTransaction svtRecord = stageVendorTransList.get(0);
			// An empty string counts as missing, the same as null, for both account number and
			// account type.
			if(enrollmentDetail.getBankAccountNumber() == null || "".equals(enrollmentDetail.getBankAccountNumber())){
				enrollmentDetail.setBankAccountNumber(svtRecord.getBankAcctNum());
			}
			logger.info("Print acct type-> "+enrollmentDetail.getBankAccountType());
			if(enrollmentDetail.getBankAccountType() == null || "".equals(enrollmentDetail.getBankAccountType())){
				if(null != svtRecord.getOriginalPaymentId()){
					PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					// The account type comes from the first payment returned for the original
					// payment id; with no original payment id, the type is left as it was.
					List<Payment> paymentList = paymentDao.getPaymentByPaymentId(svtRecord.getOriginalPaymentId());
					if(paymentList != null && paymentList.size() > 0){
						logger.info("paymnt.getBankAcctTypeCd()--> "+paymentList.get(0).getBankAcctTypeCd());
						enrollmentDetail.setBankAccountType(paymentList.get(0).getBankAcctTypeCd());
					}
				}
			}
		}
		
		final EnrollmentRequestDao enrollmentRequestDao= (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.EnrollmentRequestDao");
		logger.info("Enrollment Request Id Before ::" + enrollmentDetail.getEnrollmentRequetId());
		// The Error status is set before saving, so the stored row and the id returned by
		// createEnrollmentRequest belong to an Error record.
		enrollmentDetail.setRecordStatusCd(RECORD_STATUS_CD.Error.toString());
		// The reference is replaced with the saved entity, so its generated id can be used for the
		// polling and the process launch below.
		enrollmentDetail=enrollmentRequestDao.createEnrollmentRequest(enrollmentDetail);
		logger.info("Enrollment Request Id After ::" + enrollmentDetail.getEnrollmentRequetId());
		
		EnrollmentRequestDao enrollmentRequestDao1= (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB(
		"com.minozo.epwf.services.dao.EnrollmentRequestDao");
		
		EnrollmentRequest enrollmentDetail1 = null;

		// LoopCount caps how many reads are made, with no pause between them. Zero or a negative
		// value skips polling, and non-numeric text throws NumberFormatException. If the count
		// runs out, the launch still goes ahead.
		int count = Integer.valueOf(propMgr.getStringProperty(
				"LTRCodes", "LoopCount"));

		// Re-read the created ER until its audit fields are visible or the configured count is reached
		for (int i = 0; i < count; i++) {
			enrollmentDetail1 = enrollmentRequestDao1
					.findEntityById(enrollmentDetail.getEnrollmentRequetId());
			if (enrollmentDetail1 == null) {
				logger.info("===>NULL Value of enrollmentDetail1");
			} else {
				if ((enrollmentDetail1.getAuditFields() != null && enrollmentDetail1
						.getAuditFields().getCreatedBy() != null)) {
					logger.info("enrollmentDetail1 ==> "
							+ enrollmentDetail1.getAuditFields().getCreatedBy());
					break;
				} 
			}
		}
			
logger.info("invokeDocsFalloutSubProcessAsynchronously(+)");
		
		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager)locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		
		// The new request id, as a string, plus the simple class name
		// EnrollAndUnEnrollAutoPayProcessor and the master request id are passed to launchProcess,
		// along with the process id found by the DocsFalloutSubProcess name.
		procMgr.launchProcess(procMgr.findProcessId("DocsFalloutSubProcess", 0), String.valueOf(enrollmentDetail.getEnrollmentRequetId()), EnrollAndUnEnrollAutoPayProcessor.class.getSimpleName(), Long.valueOf(super.getMasterRequestId()), null, null, null);
		logger.info("invokeDocsFalloutSubProcessAsynchronously(-)");
		logger.info("invokeDesignerProcessAsynchronously(-)");
		}
	
	
	
	/**
	 * Builds a pending ACH request for the account from the first stage vendor record. It returns
	 * null when no such record exists. Whether the billing, channel and source codes come from the
	 * original payment or from fixed literals depends on that record.
	 */
	private EnrollmentRequest createERRecordFromVCSRResponse(VCSRResponseWrapper respWrapper, final String recordType)
			throws ServiceLocatorException, EPWFDAOException {
		String btn = (String) super.getParameterValue("Billing_Acct_ID");
		StageVendorTransactionDAO stageVendorTransactionDAO = null;
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.PaymentDao");
		List<StageVendorTransaction> stageVendorTransList = null;
		Payment payment = null;
		EnrollmentRequest enrollmentRequest = null;
		Long originalPaymentID = null;
		Double originalPaymentAmt = null;
		String routingNumber = null;		
		Long stageVendorTransId=Long.valueOf(super.getMasterRequestId());
		stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
		logger.info("Stage Vendor Trans list size" + stageVendorTransList.size());
		if (stageVendorTransList != null && stageVendorTransList.size() > 0) {
			StageVendorTransaction svtRecord = stageVendorTransList.get(0);			
			originalPaymentID = svtRecord.getOriginalPaymentId();
			originalPaymentAmt = svtRecord.getOriginalPaymentAmt();
			enrollmentRequest = new EnrollmentRequest();
			enrollmentRequest.setBillingAppAccntId(btn);
			if (recordType.equalsIgnoreCase("NOC"))
				enrollmentRequest.setServiceActionCd(REQUEST_TYPE.ModifyEnrollAutoPay.toString());
			else
				enrollmentRequest.setServiceActionCd(REQUEST_TYPE.UnEnrollAutopay.toString());
	
			enrollmentRequest.setPaymentMethodCode(PAYMENT_METHOD_CD.ACH.toString());
			// A non-zero original amount together with a payment id uses the stored payment. For
			// example, 25.50 with an id copies the payment's codes, while 0.0 uses the literals
			// below.
			int comparedAmt = originalPaymentAmt.compareTo(new Double(0));
			if(comparedAmt != 0 && originalPaymentID != null){
				payment = paymentDao.findEntityById(originalPaymentID);				
				enrollmentRequest.setBillingAppCd(payment.getBillingApplicationCd());
				enrollmentRequest.setInputChannelCd(payment.getInputChannelCd());
				enrollmentRequest.setSourceAppCd(payment.getSourceApplicationCd());
				enrollmentRequest.setEmailId(payment.getEmailAdrs());
			}
			else{
				enrollmentRequest.setBillingAppCd("CRIS");
				enrollmentRequest.setInputChannelCd("CRIS");
				enrollmentRequest.setSourceAppCd("EPWF");
			}
	
			// The loop does not break, so the last TCK FID wins. For example, TCK values "111"
			// then "222" give a routing number of "222", and with no TCK the routing number is
			// null.
			for (LeftHandFIDDocument.LeftHandFID fid : respWrapper.getBillingInfo().getLeftHandFIDList()) {
				if (fid.getFIDValuePair().getFID().equalsIgnoreCase("TCK")) {
					routingNumber = fid.getFIDValuePair().getValue();
				}
			}
	
			enrollmentRequest.setRoutingNumber(routingNumber);
	
			AuditingFields auditFields = new AuditingFields();
			auditFields.setCreatedBy("EPWF_NACHA");
			auditFields.setLastUpdatedBy("EPWF_NACHA");
			enrollmentRequest.setAuditFields(auditFields);
			enrollmentRequest.setRecordStatusCd(RECORD_STATUS_CD.Pending.toString());
			if (svtRecord.getStageVendorTranId() != null) {
				enrollmentRequest.setSourceTransactionId(svtRecord.getStageVendorTranId());
				logger.info("SVT Id :- " + svtRecord.getStageVendorTranId()+" added into Enrollment Table");
			}
			enrollmentRequest.setSourceTransactionType("StageVendorTrans");
			return enrollmentRequest;
		}
		return enrollmentRequest;
	}

	/**
	 * The alarm is sent before the throw, so it goes out even though the activity then fails with
	 * code -1.
	 */
	@Override
	protected void handleAdapterFailure(final int errorCode, final Throwable errorCause)
			throws ControlledActivityException {
		logger.info("VCSRProcessorAdapterForAutoPayEligibilityActivity::handleAdapterFailure()(+)");
		sendAlarm();
		logger.info("VCSRProcessorAdapterForAutoPayEligibilityActivity::handleAdapterFailure()(-)");
		throw new ControlledActivityException(-1, "Failed Response Received");
	}

	public String getAccount() {
		return "INVOC96";
	}

	@Override
	protected void sendAlarm() {
		AlarmLogger.sendMessage("6043");
	}
	
	/**
	 * Reads DepositDateDays before querying, so a bad property fails even when the record has a
	 * date. A record with a deposit date returns that date. A record without one returns today
	 * minus the configured days. No record at all returns null.
	 */
	private Date getDepositDate() throws NumberFormatException, PropertyException, EPWFDAOException, ServiceLocatorException {
		Long stageVendorTransId=Long.valueOf(super.getMasterRequestId());
		logger.info("stageVendorTransId=="+stageVendorTransId);
		Date depositDate =null;
		int depositDateDays=0;		
		// Reading No. of Days from PropertyManager
		depositDateDays = Integer.parseInt(propMgr.getStringProperty(
				"NumOfDays", "DepositDateDays"));
				
		StageVendorTransactionDAO stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		List<StageVendorTransaction> stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
		if (stageVendorTransList != null && stageVendorTransList.size() > 0) {
			StageVendorTransaction stageVendorTransRec=stageVendorTransList.get(0);
			depositDate=stageVendorTransRec.getDepositDate();
			logger.info("depositDate=="+depositDate+"   depositDateDays=="+depositDateDays);	
			if(depositDate==null){
				// Example: with DepositDateDays 3, a run on the 10th returns the 7th at the
				// current time of day.
				Calendar today = Calendar.getInstance();  
			    today.add(Calendar.DAY_OF_MONTH, -depositDateDays);
			    return today.getTime();
			}
		}		
		return depositDate;
	}
	
	// Calculating ER Create Date by subtracting no. of days from Deposit Date passed as parameter, which is to be read from properties
	// file.
	private Date calculateERCreateDate(final Date depositDate) throws NumberFormatException, PropertyException
	{		
		int eRCreateDateDays=0;	
		Calendar c = Calendar.getInstance();
		c.setTime(depositDate);
		// Reading No. of Days from PropertyManager
		eRCreateDateDays=Integer.parseInt(propMgr.getStringProperty("NumOfDays", "ERCreateDateDays"));		
		// The zero branch leaves the date unchanged. A negative property value moves the date
		// forward. For example, a deposit on the 20th with 7 days gives the 13th, keeping the
		// deposit's time of day.
		if(eRCreateDateDays!=0) {
			c.add(Calendar.DATE, -eRCreateDateDays);
		} else {
			c.add(Calendar.DATE, 0);
		}
		return c.getTime();
	}
	
	/**
	 * Builds a Failed request with fixed application codes and the given description; callers
	 * persist it with createEntity. Linking to the stage vendor transaction works as in
	 * createpreferedERRecord, with lookup errors logged and swallowed.
	 */
	private EnrollmentRequest createFailedERRecord(final String recordType,final String errorDesc) {
		String btn = (String) super.getParameterValue("Billing_Acct_ID");
		EnrollmentRequest enrollmentRequest = new EnrollmentRequest();
		enrollmentRequest.setBillingAppAccntId(btn);
		if (recordType.equalsIgnoreCase("NOC"))
			enrollmentRequest.setServiceActionCd(REQUEST_TYPE.ModifyEnrollAutoPay
					.toString());
		else
			enrollmentRequest.setServiceActionCd(REQUEST_TYPE.UnEnrollAutopay
					.toString());
		enrollmentRequest.setRecordStatusCd(RECORD_STATUS_CD.Failed.toString());
		enrollmentRequest.setBillingAppCd("CRIS");
		enrollmentRequest.setInputChannelCd("CRIS");
		enrollmentRequest.setSourceAppCd("EPWF");

		enrollmentRequest.setResponseErrorDesc(errorDesc);
		AuditingFields auditingFields = new AuditingFields();
		auditingFields.setLastUpdatedBy("EPWF_NACHA");
		auditingFields.setCreatedBy("EPWF_NACHA");
		enrollmentRequest.setAuditFields(auditingFields);

		Long stageVendorTransId = Long.valueOf(super.getMasterRequestId());
		StageVendorTransactionDAO stageVendorTransactionDAO = null;
		try {
			stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		} catch (ServiceLocatorException e) {	
			logger.error("Unable to create StageVendorTransactionDAO :- "+e.getMessage(), e);
		} catch (Exception e) {
			logger.error("Error Occurred :-"+e.getMessage(), e);
		} 
		List<StageVendorTransaction> stageVendorTransList = null;
		
		try {
			stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
		} catch (EPWFDAOException e) {
			logger.error("Error Occurred while retrieving StageVendorTransId- " + stageVendorTransId+" \\n "+e.getMessage(), e);
		} catch (Exception e) {
			logger.error("Error Occurred : - "+e.getMessage(), e);
		}
		
		logger.info("Stage Vendor Trans list size" + (stageVendorTransList != null ? stageVendorTransList.size() : 0));
		
		if (stageVendorTransList != null && stageVendorTransList.size() > 0) {
			StageVendorTransaction svtRecord = stageVendorTransList.get(0);			
			if (svtRecord.getStageVendorTranId() != null) {
				enrollmentRequest.setSourceTransactionId(svtRecord.getStageVendorTranId());
				logger.info("SVT Id :- " + svtRecord.getStageVendorTranId()+" added into Enrollment Table");
			}
			enrollmentRequest.setSourceTransactionType("StageVendorTrans");		
		}
		
		return enrollmentRequest;

	}
	
	/**
	 * Used only for a loaded UnEnroll request on an NOC. Error status takes the role that "active"
	 * plays in the main flow. True always means NachaComplianceProcess_ERRecordObj has been set.
	 * Under APT only an ACH request in Error gives true. Under TCK an ACH request in Error gives
	 * true, whether or not the routing number matches.
	 */
	private boolean checkEligibilityIfERIsUnEnrollType(EnrollmentRequest enrollmentDetail,
									VCSRResponseWrapper respWrapper, final String recordType) throws ControlledActivityException, EPWFDAOException, ServiceLocatorException {
		EnrollmentRequest preferedERRecord = null;
		for (LeftHandFIDDocument.LeftHandFID fid : respWrapper.getBillingInfo().getLeftHandFIDList()) {
			if (fid.getFIDValuePair().getFID().equalsIgnoreCase("APT")) {
				if (enrollmentDetail != null && enrollmentDetail.getPaymentMethodCode() != null) {
					if (!enrollmentDetail.getPaymentMethodCode().equalsIgnoreCase(PAYMENT_METHOD_CD.CARD.toString())
							&& enrollmentDetail.getPaymentMethodCode().equalsIgnoreCase(
									PAYMENT_METHOD_CD.ACH.toString())) {
						if (enrollmentDetail.getPaymentMethodCode().equalsIgnoreCase(
								PAYMENT_METHOD_CD.ACH.toString())) {
							if (enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(
									RECORD_STATUS_CD.Error.toString())) {
								preferedERRecord = createpreferedERRecord(enrollmentDetail, recordType);
								super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj",
										Object.class.getName(), preferedERRecord);
								return true;
							} else {
									return false;
							}
						} else {
							return false;
						}
					} else {
							return false;						
					}
				} else {
							return false;
				}
			} else if (fid.getFIDValuePair().getFID().equalsIgnoreCase("TCK")) {
					// A non-ACH method under TCK does not return, so the loop moves on to the next
					// FID and may end with false.
					if (enrollmentDetail != null && enrollmentDetail.getPaymentMethodCode() != null) {
						if (enrollmentDetail.getPaymentMethodCode().equalsIgnoreCase(PAYMENT_METHOD_CD.ACH.toString())) {

							if (!enrollmentDetail.getRecordStatusCd().equalsIgnoreCase(
									RECORD_STATUS_CD.Error.toString())) {
								return false;
							} else {

								// A matching routing number, ignoring case, copies the existing
								// request; otherwise a new record is built from the response,
								// which may carry a different TCK routing number.
								if (fid.getFIDValuePair().getValue()
										.equalsIgnoreCase(enrollmentDetail.getRoutingNumber())) {
									preferedERRecord = createpreferedERRecord(enrollmentDetail, recordType);
									super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj",
											Object.class.getName(), preferedERRecord);
									return true;
								}
									preferedERRecord = createERRecordFromVCSRResponse(respWrapper, recordType);
									super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj",
											Object.class.getName(), preferedERRecord);
									return true;
							}
						} else {// EnrollmentSearch returned some other payment
								// method than ACH. Hence ignoring
						}
					} else {// no ER exist

						preferedERRecord = createERRecordFromVCSRResponse(respWrapper, recordType);
						super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj", Object.class.getName(),
								preferedERRecord);
						return true;
					}
				}
			}
		return false;
	}
	
	/**
	 * Rewrites bank fields on the given request from the first stage vendor record and links it as
	 * the source transaction. The processor response code is compared with the NOCCodes properties
	 * C01 to C07 in order, and the first match decides how the change text is read. If no code
	 * matches, or the change text is empty, only the source transaction fields change.
	 */
	private EnrollmentRequest updateAccountDetailsForCSN(EnrollmentRequest enrollmentDetail) throws Exception{
		String changedInfo=null;
		String prevBankRoutingCd = null;
		String[] changeInfoArr=null;
		String  bankRoutingCd=null,bankAcctNo=null, bankAcctTyp = null;
		StageVendorTransactionDAO stageVendorTransactionDAO = null;
		List<StageVendorTransaction> stageVendorTransList = null;
		Long stageVendorTransId=Long.valueOf(super.getMasterRequestId());		
		stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
		logger.info("Stage Vendor Trans list size" + stageVendorTransList.size());
		if(null != stageVendorTransList && stageVendorTransList.size() > 0){
			StageVendorTransaction stageVendorTransRec = stageVendorTransList.get(0);
			changedInfo = stageVendorTransRec.getPaymentProcessorRespDesc();				
			prevBankRoutingCd = stageVendorTransRec.getPrevBankRoutingCd();
			
			
			if (stageVendorTransRec.getStageVendorTranId() != null) {
				enrollmentDetail.setSourceTransactionId(stageVendorTransRec.getStageVendorTranId());
				logger.info("SVT Id :- " + stageVendorTransRec.getStageVendorTranId()+" added into Enrollment Table");
			}
			enrollmentDetail.setSourceTransactionType("StageVendorTrans");
			
			if(!MiscUtils.isStringNullOrEmpty(changedInfo)){
				if(propMgr.getStringProperty("NOCCodes", "C01").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){	
					enrollmentDetail.setBankAccountNumber(changedInfo);	
					enrollmentDetail.setRoutingNumber(prevBankRoutingCd);	
					
				}	else if(propMgr.getStringProperty("NOCCodes", "C02").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
					enrollmentDetail.setBankAccountNumber(stageVendorTransRec.getBankAcctNum());	
					enrollmentDetail.setRoutingNumber(changedInfo);
					
				} else if (propMgr.getStringProperty("NOCCodes", "C03").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
					// C03 text is split on "|" as routing, then account; for example, "111|222"
					// sets routing 111 and account 222.
					changeInfoArr=changedInfo.split("\\|");
					bankRoutingCd=changeInfoArr[0];
					bankAcctNo=changeInfoArr[1];
					enrollmentDetail.setBankAccountNumber(bankAcctNo);	
					enrollmentDetail.setRoutingNumber(bankRoutingCd);					
				}  else if (propMgr.getStringProperty("NOCCodes", "C04").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
					enrollmentDetail.setBankAccountNumber(stageVendorTransRec.getBankAcctNum());	
					enrollmentDetail.setRoutingNumber(prevBankRoutingCd);
				} else if(propMgr.getStringProperty("NOCCodes", "C05").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
					// C05 text is a whole transaction code mapped to an account type, while the
					// account and routing stay as they were on the stage vendor record.
					bankAcctTyp = getBankAccntType(changedInfo);
					enrollmentDetail.setBankAccountType(bankAcctTyp);
					enrollmentDetail.setBankAccountNumber(stageVendorTransRec.getBankAcctNum());	
					enrollmentDetail.setRoutingNumber(prevBankRoutingCd);
				}  else if (propMgr.getStringProperty("NOCCodes", "C06").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
					// C06 text is account, then type code; for example, "222|X" sets account 222
					// and the type that "X" maps to.
					changeInfoArr=changedInfo.split("\\|");
					bankAcctNo=changeInfoArr[0];
					bankAcctTyp = getBankAccntType(changeInfoArr[1]);
					enrollmentDetail.setBankAccountType(bankAcctTyp);					
					enrollmentDetail.setBankAccountNumber(bankAcctNo);	
					enrollmentDetail.setRoutingNumber(prevBankRoutingCd);
				} else if (propMgr.getStringProperty("NOCCodes", "C07").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())){
					// C07 text is routing, account and type code, in that order, and replaces all
					// three fields.
					changeInfoArr=changedInfo.split("\\|");
					bankRoutingCd=changeInfoArr[0];
					bankAcctNo=changeInfoArr[1];
					bankAcctTyp = getBankAccntType(changeInfoArr[2]);
					enrollmentDetail.setBankAccountType(bankAcctTyp);										
					enrollmentDetail.setBankAccountNumber(bankAcctNo);	
					enrollmentDetail.setRoutingNumber(bankRoutingCd);
				}				
			}		
		
		}	
		return enrollmentDetail;
	}	
	
	/**
	 * Checks the code against the savings, checking and money-market properties in that order and
	 * returns the matching enum name, or null if none match. The test is substring containment, so
	 * a property "27,37" matches the code "7" as savings.
	 */
	private String getBankAccntType(String transactionCode) throws Exception{
		String bankAcctType = null;
		if(null != MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForSvngs") &&
				MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForSvngs").contains(transactionCode)){
			bankAcctType = BANK_ACCT_TYP_CD.Savings.name();
		}else if(null != MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForCheckings") &&
				MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForCheckings").contains(transactionCode)){
			bankAcctType = BANK_ACCT_TYP_CD.Checking.name();
		}else if(null != MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForMoneyMarket") &&
				MiscUtils.getApplicationProperty("EPWF.JPMCNSFValidations", "TransCodeForMoneyMarket").contains(transactionCode)){
			bankAcctType = BANK_ACCT_TYP_CD.MoneyMarket.name();
		}		
		return bankAcctType;
	}
	
}
