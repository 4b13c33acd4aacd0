/*
 * Gathers the results of earlier account lookup service calls, held as process variables, into the
 * account data retriever sub-service document and saves them as a customer account data record.
 * When no stored record id is given, execute reads the AMWS response and four XCASH responses and
 * copies their request and response XML into the document wrapper. It then calls
 * buildAccountDataRetrievalResponseData to derive amounts and codes, and
 * createCustomerAccountDataRecord to persist them. When an id is given, it loads the stored record
 * through the DAO and writes the document back. Private helpers map region codes, market units,
 * names, addresses and returned-check history, and most read failures are logged and skipped.
 */
package com.minozo.epwf.workflow.activities.general.accountDataRetriever;

import com.centurytel.www.CustomerWS.CustomerDetailsResponse;
import com.centurytel.www.CustomerWS.Entity;
import com.minozo.amws.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.CustomerAccountData;
import com.minozo.epwf.model.CustomerAccountMiscData;
import com.minozo.epwf.model.EntityBalance;
import com.minozo.epwf.services.dao.CustomerAccountDataDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.workflow.activities.general.acctlookup.AccountLookupSvcHelper;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashCashInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashEntityBalInqResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashTreatmentDataInqResponseWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.AcctStatusCode;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.BillingApplicationId;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CreditClass;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CustomerAddress;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CustomerAddress.StateProvince;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CustomerType;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.EntityAllocation;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.EntityFinalCode;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PaymentMethod;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.WholesaleRetailCode;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;
import com.minozo.xcashcashsvcs.xmlSchema.BillingAddressDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISEntityBalancesResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CashDataInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CustomerNameDocument;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqResponseDocument;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Workflow activity whose framework entry point is execute. It keeps no per-run fields, so every
 * value moves between its methods as arguments or through process variables read with
 * getParameterValue and written with setParameterValueAsDocument.
 */
public class ConsolidateResponses extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * Commons Logging instance.
	 */
	private static Log logger = LogFactory.getLog(InitializeProcessData.class);

	/**
	 * Called by FW to start the Activity.
	 * 
	 * @throws ControlledActivityException
	 *             in case any Exception occurs.
	 */
	public void execute() throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());

		// Starts as an empty wrapper rather than null, so the later getXml and
		// getTransactionStatus calls need no null check when the AMWS response variable is absent.
		// It is replaced only when that variable holds a value, and the cash, multiple and entity
		// balance wrappers below follow the same pattern.
		AccountManagementInvariantIdResponseWrapper amwsResponseWrapper = new AccountManagementInvariantIdResponseWrapper();
		// Unlike the other response wrappers, this one starts as null, so every later use of it,
		// here and in createCustomerAccountDataRecord, first checks for null.
		XcashTreatmentDataInqResponseWrapper xcashTreatDataInqRespWrapper = null;
		XcashCashInquiryResponseWrapper xcashCashInqRespWrapper = new XcashCashInquiryResponseWrapper();
		XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper = new XcashMultipleInquiryResponseWrapper();
		XcashEntityBalInqResponseWrapper xcashEntityBalInqRespWrapper = new XcashEntityBalInqResponseWrapper();
		AccountLookUpRequestWrapper accountLookUpRequestWrapper = new AccountLookUpRequestWrapper();
		AccountDataRetrieverWrapper acctDataRetrieveWraper = null;
		// Scratch holder reused for each request XML string copied into the document wrapper; it
		// keeps no value that matters between steps.
		String xml = null;
		CustomerAccountData customerAcctData = null;
		// Holds the stored record id when an earlier step saved one; a non-null value sends
		// execute down the reload branch instead of rebuilding from service responses.
		String CustomerAccountDataId = null;
		// Reading the id and reading the sub-service document share one try, so a failure in
		// either is only logged and execution continues. Every later step relies on
		// acctDataRetrieveWraper having been built here.
		try {
			if(super.getParameterValue("CRISAccountLookUpProcess_CustomerAcctDataId") != null)
			{
				// The cast expects the id as a String; a value of another type throws
				// ClassCastException, which the catch below logs, leaving the id null.
				CustomerAccountDataId = (String)super.getParameterValue("CRISAccountLookUpProcess_CustomerAcctDataId");
			}
			// The same variable name is rewritten at the end of both branches, so this activity
			// reads the sub-service document and replaces it in place.
			DocumentReference docref = (DocumentReference) super.getParameterValue("CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData");
			AccountDataRetrieverSubServiceDataDocument doc = (AccountDataRetrieverSubServiceDataDocument) super.getDocument(docref);
			acctDataRetrieveWraper = new AccountDataRetrieverWrapper(doc);
		}
		catch (Exception ex) {
			// The failure is logged with a stack trace and execution goes on to the branch choice.
			logger.error("Error while reading process variable");
			ex.printStackTrace();
		}
		// Branch choice: no stored id means the data is built from the service responses and a new
		// record is saved; an id means the saved record is fetched instead.
		if (CustomerAccountDataId == null) {

			try {
				// The AMWS response is held as a plain XML String, while the XCASH responses below
				// are document references resolved with getDocument.
				Object rcrResponse = super.getParameterValue("CRISAccountLookUpProcess_AcctMgmntResponseData");
				if (rcrResponse != null) {
					// The variable is read a second time for the constructor; a non-String value
					// throws ClassCastException, which is logged and leaves the empty wrapper from
					// above in use.
					amwsResponseWrapper = new AccountManagementInvariantIdResponseWrapper((String) super.getParameterValue("CRISAccountLookUpProcess_AcctMgmntResponseData"));
					logger.info("RCR call happened");
				}
			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable :EPWFAccountLookupProcess_AcctMgmntResponseData"
						+ e.getMessage());
			}
			// XCASH TreatmentData Inquiry Response
			try {
				// Each XCASH block resolves its document reference only when one is present and
				// casts it to the expected response type. A wrong type or a read failure is
				// logged, and the previous wrapper, empty or null, stays in place.
				DocumentReference treatDataInqDocRef = (DocumentReference) super
						.getParameterValue("CRISAccountLookUpProcess_XcashTreatmentDataInqResponseData");
				if (treatDataInqDocRef != null) {
					TreatmentDataInqResponseDocument treatDataInqDoc = (TreatmentDataInqResponseDocument) super
							.getDocument(treatDataInqDocRef);
					xcashTreatDataInqRespWrapper = new XcashTreatmentDataInqResponseWrapper(treatDataInqDoc);
				}
			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable :CRISAccountLookUpProcess_XcashTreatmentDataInqResponseData"
						+ e.getMessage());
			}

			// XCASH CashInquiry Response
			try {
				DocumentReference cashInqDocRef = (DocumentReference) super
						.getParameterValue("CRISAccountLookUpProcess_XcashCashInqResponseData");
				if (cashInqDocRef != null) {
					CashDataInqResponseDocument cashInqDoc = (CashDataInqResponseDocument) super.getDocument(cashInqDocRef);
					xcashCashInqRespWrapper = new XcashCashInquiryResponseWrapper(cashInqDoc);
				}
			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable :CRISAccountLookUpProcess_XcashCashInqResponseData"
						+ e.getMessage());
			}
			// XCASH MULTIInquiry Response
			try {
				DocumentReference multiInqDocRef = (DocumentReference) super
						.getParameterValue("CRISAccountLookUpProcess_XcashMultInqResponseData");
				if (multiInqDocRef != null) {
					MultipleAcctInqResponseDocument multiInqDoc = (MultipleAcctInqResponseDocument) super.getDocument(multiInqDocRef);
					xcashMultiInqRespWrapper = new XcashMultipleInquiryResponseWrapper(multiInqDoc);
				}

			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable :CRISAccountLookUpProcess_XcashMultInqRequestData"
						+ e.getMessage());
			}
			// XCASH Entity balance inquiry
			try {
				DocumentReference entityInqDocRef = (DocumentReference) super
						.getParameterValue("CRISAccountLookUpProcess_XcashEntityBalInqResponseData");
				if (entityInqDocRef != null) {
					CRISEntityBalancesResponseDocument entityInqDoc = (CRISEntityBalancesResponseDocument) super
							.getDocument(entityInqDocRef);
					xcashEntityBalInqRespWrapper = new XcashEntityBalInqResponseWrapper(entityInqDoc);
				}
			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable :CRISAccountLookUpProcess_XcashEntityBalInqResponseData"
						+ e.getMessage());
			}

			// For building request and response xml details.
			try {
				// Request payloads are kept as String variables and copied verbatim into the
				// wrapper. Each request and its response are copied independently, so a document
				// can hold one without the other.
				Object cashInqReq = super.getParameterValue("CRISAccountLookUpProcess_XcashCashInqRequestData");
				if (cashInqReq != null) {
					xml = (String) cashInqReq;
					acctDataRetrieveWraper.setXCASHCashInqRequest(xml);
					logger.debug("cashInqReq set");
				}
			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable :CRISAccountLookUpProcess_XcashCashInqRequestData"
						+ e.getMessage());
				e.printStackTrace();
			}
			// A response is copied only when its wrapper reports both XML and a response status;
			// the same two-part check guards the multiple inquiry and entity balance responses
			// below.
			if (xcashCashInqRespWrapper.getXml() != null && xcashCashInqRespWrapper.getResponseStatus() != null) {
				acctDataRetrieveWraper.setXCASHCashInqResponse(xcashCashInqRespWrapper.getXml());
				logger.debug("cashInqRes set");
			}

			try {
				Object multiInqReq = super.getParameterValue("CRISAccountLookUpProcess_XcashMultInqRequestData");
				if (multiInqReq != null) {
					xml = (String) multiInqReq;
					acctDataRetrieveWraper.setXCASHMultiInqRequest(xml);
					logger.debug("multiInqReqs set");
				}
			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable :EPWFAccountLookupProcesss_XcashMultInqRequestData"
						+ e.getMessage());
			}
			if (xcashMultiInqRespWrapper.getXml() != null && xcashMultiInqRespWrapper.getResponseStatus() != null) {
				acctDataRetrieveWraper.setXCASHMultiInqResponse(xcashMultiInqRespWrapper.getXml());
				logger.debug("multiInqRes set");
			}
			try {
				Object treatmentDataReq = super
						.getParameterValue("CRISAccountLookUpProcess_XcashTreatmentDataInqRequestData");
				if (treatmentDataReq != null) {
					xml = (String) treatmentDataReq;
					acctDataRetrieveWraper.setXCASHTreatmentInqRequest(xml);
					logger.debug("multiInqReq set");
				}
			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable :CRISAccountLookUpProcess_XcashTreatmentDataInqRequestData"
						+ e.getMessage());
			}
			// The extra null test is required because the treatment wrapper starts as null and
			// stays null when its response variable is absent or unreadable.
			if (xcashTreatDataInqRespWrapper != null && xcashTreatDataInqRespWrapper.getXml() != null && xcashTreatDataInqRespWrapper.getResponseStatus() != null) {
				acctDataRetrieveWraper.setXCASHTreatmentInqResponse(xcashTreatDataInqRespWrapper.getXml());
				logger.debug("TreatemntInq Respnse set");
			}
			try {
				Object entityInqReq = super.getParameterValue("CRISAccountLookUpProcess_XcashEntityBalInqRequestData");
				if (entityInqReq != null) {
					xml = (String) entityInqReq;
					acctDataRetrieveWraper.setXCASHEntityBalRequest(xml);
					logger.debug("EntityBalReq set");
				}
			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable :CRISAccountLookUpProcess_XcashEntityBalInqRequestData"
						+ e.getMessage());
			}
			if (xcashEntityBalInqRespWrapper.getXml() != null && xcashEntityBalInqRespWrapper.getResponseStatus() != null) {
				acctDataRetrieveWraper.setXCASHEntityBalInqResponse(xcashEntityBalInqRespWrapper.getXml());
				logger.debug("EntityBalInqRes set");
			}
			try {
				Object rcrReq = super.getParameterValue("CRISAccountLookUpProcess_AcctMgmntRequestData");
				if (rcrReq != null) {
					xml = (String) rcrReq;
					acctDataRetrieveWraper.setAMWSRequest(xml);
					logger.debug("rcrReq set");
				}
			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable :CRISAccountLookUpProcess_AcctMgmntRequestData"
						+ e.getMessage());
			}
			// The AMWS response is copied only when its XML exists and does not contain the
			// literal text XMLSchema"/>; a response containing that text is left out of the
			// document.
			if (amwsResponseWrapper.getXml() != null && !amwsResponseWrapper.getXml().contains("XMLSchema\"/>")) {
				acctDataRetrieveWraper.setAMWSResponse(amwsResponseWrapper.getXml());
				logger.debug("rcrRes set");
			}
			// Order matters: buildAccountDataRetrievalResponseData sets the vendor customer id,
			// amounts, codes and entity allocations on the wrapper, and
			// createCustomerAccountDataRecord reads them back from the same wrapper to fill the
			// database record.
			buildAccountDataRetrievalResponseData(amwsResponseWrapper, xcashCashInqRespWrapper, xcashMultiInqRespWrapper, xcashEntityBalInqRespWrapper,
					accountLookUpRequestWrapper, acctDataRetrieveWraper);
			logger.info("acctDataRetrieveWraper:::::::" + acctDataRetrieveWraper.getXml());
			// On success, this call saves the record and also writes the sub-service variable from
			// getXmlBean. The write on the next line then overwrites it from getXml, so that value
			// is what later steps see.
			createCustomerAccountDataRecord(xcashMultiInqRespWrapper, xcashCashInqRespWrapper, xcashTreatDataInqRespWrapper, xcashEntityBalInqRespWrapper,
					amwsResponseWrapper, acctDataRetrieveWraper);
			super.setParameterValueAsDocument("CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData", "org.apache.xmlbeans.XmlObject",
					acctDataRetrieveWraper.getXml());
		}
		else {
			try {
				// The DAO is found by name through ServiceLocator. A lookup failure raises alarm
				// 9000 and a DAO failure raises alarm 9001; in both cases execution continues to
				// the write below.
				CustomerAccountDataDao customerAcctDataDao = (CustomerAccountDataDao) ServiceLocator.getInstance().
						getEJB("com.minozo.epwf.services.dao.CustomerAccountDataDao");
				// The id string must parse as a long; a non-numeric value throws
				// NumberFormatException, which neither catch below handles, so it leaves execute.
				customerAcctData = customerAcctDataDao.getCustomerAcctDataByCustomerAcctDataId(Long.parseLong(CustomerAccountDataId));
				
			} catch (ServiceLocatorException e) {
				logger.error("Service Locator Exception" + e);
				//send alert message with error code 9000
				AlarmLogger.sendMessage(9000);
			} catch (EPWFDAOException e) {
				logger.error("Error occured while persisting/Updating/Retrieving records to/from database" + e);
				//send alert message with error code 9001
				AlarmLogger.sendMessage(9001);
			}
			// In this branch nothing is changed on the wrapper, so the document read at the start
			// is written back as it was.
			logger.info("adr response:::::::::::::::" + acctDataRetrieveWraper.getXml());
			super.setParameterValueAsDocument("CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData", "org.apache.xmlbeans.XmlObject",
					acctDataRetrieveWraper.getXml());
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * This method builds the AccountDataRetriever response data.
	 * 
	 * @param amwsResponseWrapper
	 * @param xcashCashInqRespWrapper
	 * @param xcashMultiInqRespWrapper
	 * @param xcashEntityBalInqRespWrapper
	 * @param accountLookUpRequestWrapper
	 * @param acctDataRetrieverWrapper
	 */
	private void buildAccountDataRetrievalResponseData(AccountManagementInvariantIdResponseWrapper amwsResponseWrapper,
			XcashCashInquiryResponseWrapper xcashCashInqRespWrapper, XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper,
			XcashEntityBalInqResponseWrapper xcashEntityBalInqRespWrapper, AccountLookUpRequestWrapper accountLookUpRequestWrapper,
			AccountDataRetrieverWrapper acctDataRetrieverWrapper)
	{
		logger.debug(" + buildAccountLookupSubServiceData");
		// Every value in this method requires both cash and multiple inquiry response data. If
		// either is null, the wrapper is left untouched, including the adjusted due amount, ACH
		// flag, convenience fee default, credit class and entity allocations.
		if (xcashCashInqRespWrapper.getResponseData() != null && xcashMultiInqRespWrapper.getResponseData() != null) {

			// Debit amounts are stored as they are, and credit amounts are negated by prefixing a
			// minus sign to the amount text, e.g. 45.10 with code C becomes -45.10. Any other code
			// leaves the value unset, and the currency is fixed to USD.
			if (xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges() != null
					&& xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges().getAmount() != null) {
				MonetaryT lastBillCurrentChargesAmt = MonetaryT.Factory.newInstance();
				lastBillCurrentChargesAmt.setCurrency("USD");
				if (xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges().getCreditDebitCode().equalsIgnoreCase("D")) {
					lastBillCurrentChargesAmt.setBigDecimalValue(xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges().getAmount());
					acctDataRetrieverWrapper.setLastBillCurrentChargesAmt(lastBillCurrentChargesAmt);
				}
				else if (xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges().getCreditDebitCode().equalsIgnoreCase("C")) {
					lastBillCurrentChargesAmt.setStringValue("-" + xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges().getAmount().toString());
					acctDataRetrieverWrapper.setLastBillCurrentChargesAmt(lastBillCurrentChargesAmt);
				}
			}
			// Same sign rule as above, producing the actual due amount that the pending payment
			// calculation later subtracts from.
			if (xcashCashInqRespWrapper.getResponseData().getTotalDueAmount() != null
					&& xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount() != null) {
				MonetaryT totalDueAmt = MonetaryT.Factory.newInstance();
				totalDueAmt.setCurrency("USD");
				if (xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getCreditDebitCode().equalsIgnoreCase("D")) {
					totalDueAmt.setBigDecimalValue(xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount());
					acctDataRetrieverWrapper.setActualDueAmt(totalDueAmt);
				}
				else if (xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getCreditDebitCode().equalsIgnoreCase("C")) {
					totalDueAmt.setStringValue("-" + xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount().toString());
					acctDataRetrieverWrapper.setActualDueAmt(totalDueAmt);
				}

			}
			// Only the first details entry is used and extra entries are ignored. A missing or
			// empty list leaves billing application, status, name, address, customer type and
			// payment method unset.
			if (xcashMultiInqRespWrapper.getResponseData().getDetailsList() != null) {
				List<MultipleAcctInqResponseDocument.MultipleAcctInqResponse.ResponseData.Details> detailList = xcashMultiInqRespWrapper.getResponseData()
						.getDetailsList();
				if (detailList != null && !detailList.isEmpty()) {
					MultipleAcctInqResponseDocument.MultipleAcctInqResponse.ResponseData.Details details = detailList.get(0);
					if (details != null) {
						// The billing application id is derived from the region code and is always
						// set when a first entry exists, falling back to CRIS for unknown codes.
						acctDataRetrieverWrapper.setBillingApplicationId(determineBillingApplicationId(details.getRegionCode()));
						// Each enum conversion sits in its own try, so an unrecognised code is
						// logged without blocking the remaining fields.
						try {
							if (details.getAcctStatusCode() != null && !MiscUtils.isStringNullOrEmpty(details.getAcctStatusCode())) {
								acctDataRetrieverWrapper.setAccountStatusCode(AcctStatusCode.Enum.forString(details.getAcctStatusCode()));
							}
						}
						catch (Exception e) {
							logger.error("Exception caught while setting the Account Status Code:", e);
						}

						try {
							if (details.getEntityFinalCode() != null && !MiscUtils.isStringNullOrEmpty(details.getEntityFinalCode())) {
								acctDataRetrieverWrapper.setEntityFinalCode(EntityFinalCode.Enum.forString(details.getEntityFinalCode()));

							}
						}
						catch (Exception e) {
							logger.error("Exception caught while setting the Entity Final Code :", e);
						}

						try {
							if (details.getWholesaleRetailCode() != null && !MiscUtils.isStringNullOrEmpty(details.getWholesaleRetailCode())) {
								acctDataRetrieverWrapper.setWholesaleRetailCode(WholesaleRetailCode.Enum.forString(details.getWholesaleRetailCode()));
							}
						}
						catch (Exception e) {
							logger.error("Exception caught while setting the Wholesale Retail Code :", e);
						}
						// getCustomerName returns an empty string, not null, when all name parts
						// are missing, so an empty name can be set here;
						// createCustomerAccountDataRecord later skips empty names.
						String custName = getCustomerName(details.getCustomerName());
						if (custName != null) {
							acctDataRetrieverWrapper.setCustomerName(custName.toString());
						}
						CustomerAddress billingAddress = convertBillingAddress(details.getBillingAddress());
						if (billingAddress != null) {
							acctDataRetrieverWrapper.setCustomerAddress(billingAddress);
						}
						// Customer type is set only for a non-empty market unit; the tier value is
						// passed as it is and trimmed inside determineCustomerType.
						if (!MiscUtils.isStringNullOrEmpty(details.getMarketUnit())) {

							logger.debug("Market Unit" + details.getMarketUnit());
							logger.debug("Market Unit Tier" + details.getMarketUnitTier());
							String customerType = determineCustomerType(details.getMarketUnit(), details.getMarketUnitTier());
							logger.debug("Customer Type " + customerType);
							try {
								acctDataRetrieverWrapper.setCustomerType(CustomerType.Enum.forString(customerType));
								logger.debug("Customer Type acctLookupResponse" + acctDataRetrieverWrapper.getCustomerType().toString());
							}
							catch (Exception e) {
								logger.error("Exception caught while setting customer type :\n" + e);
							}
						}

						if (details.getPaymentMethod() != null) {
							String payMethod = details.getPaymentMethod();
							// Matching ignores case; a payment method other than the three listed
							// leaves the wrapper's payment method unset.
							if (payMethod.equalsIgnoreCase("CREDITCARD"))
								acctDataRetrieverWrapper.setPaymentMethod(PaymentMethod.Enum.forString("CC"));
							else if (payMethod.equalsIgnoreCase("CHECKNGEFT"))
								acctDataRetrieverWrapper.setPaymentMethod(PaymentMethod.Enum.forString("AH"));
							else if (payMethod.equalsIgnoreCase("NONE"))
								acctDataRetrieverWrapper.setPaymentMethod(PaymentMethod.Enum.forString("CA"));
						}
					}
				}
			}

			// The raw total due and its credit/debit code are kept separately for the adjusted due
			// calculation; both stay null when the cash response has no total due amount.
			BigDecimal totalDueAmt = null;
			String creditDebitCode = null;
			if (xcashCashInqRespWrapper.getResponseData().getTotalDueAmount() != null
					&& xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount() != null) {
				totalDueAmt = new BigDecimal(xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount().toString());
				creditDebitCode = xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getCreditDebitCode();
			}
			// The invariant id variable is read in its own try; a failure leaves it null, which
			// the branches below treat the same as an empty id.
			String invariantId = null;
			try {
				Object procVarInvariantId = super
						.getParameterValue("CRISAccountLookUpProcess_InvariantId");
				if (procVarInvariantId != null) {
					invariantId = (String) procVarInvariantId;
					logger.info("invariantId is set");
				}
			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable :CRISAccountLookUpProcess_InvariantId"
						+ e.getMessage());
			}

			// Four cases decide the adjusted due amount and vendor customer id. With no AMWS
			// transaction status and no invariant id, or with a status other than S or W, the
			// signed total due is copied as the adjusted amount. With no status but an invariant
			// id, the trimmed id is used as vendor customer id, e.g. " AB12 " becomes "AB12", and
			// the helper supplies the adjusted amount. With status S or W, the AMWS payment
			// invariant id and email are used instead. A credit/debit code other than D or C
			// leaves the amount unset.
			if (amwsResponseWrapper.getTransactionStatus() == null && MiscUtils.isStringNullOrEmpty(invariantId)) {
				logger.info("it indicates that RCR call is failure and NoPreviousPayments");
				MonetaryT mTotalDueAmt = MonetaryT.Factory.newInstance();
				mTotalDueAmt.setCurrency("USD");
				if ("D".equalsIgnoreCase(creditDebitCode)) {
					mTotalDueAmt.setBigDecimalValue(xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount());
					acctDataRetrieverWrapper.setAdjustedDueAmt(mTotalDueAmt);
				}
				else if ("C".equalsIgnoreCase(creditDebitCode)) {
					mTotalDueAmt.setStringValue("-" + xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount().toString());
					acctDataRetrieverWrapper.setAdjustedDueAmt(mTotalDueAmt);
				}
			}
			else if (amwsResponseWrapper.getTransactionStatus() == null && !MiscUtils.isStringNullOrEmpty(invariantId)) {
				logger.info("it indicates that PreviousPayments are present");
				acctDataRetrieverWrapper.setVendorCustomerId(invariantId.trim());
				String vendorCustomerId = invariantId.trim();
				// The helper is called only when a total due amount exists. Its result is stored
				// with USD currency and no further sign handling, and a null result leaves the
				// adjusted amount unset.
				BigDecimal adjustedDueAmt = totalDueAmt == null ? null
						: AccountLookupSvcHelper.calculateAdjustedDueAmount(vendorCustomerId, totalDueAmt, creditDebitCode, null);
				if (adjustedDueAmt != null) {
					MonetaryT mt = MonetaryT.Factory.newInstance();
					mt.setBigDecimalValue(adjustedDueAmt);
					mt.setCurrency("USD");
					acctDataRetrieverWrapper.setAdjustedDueAmt(mt);
				}
			}
			// Transaction status S or W is treated as a successful RCR call
			else if (amwsResponseWrapper != null && amwsResponseWrapper.getTransactionStatus() != null
					&& ("S".equalsIgnoreCase(amwsResponseWrapper.getTransactionStatus().toString()) || "W".equalsIgnoreCase(amwsResponseWrapper
							.getTransactionStatus().toString()))) {
				logger.info("it indicates that RCR call is success");
				// An empty payment invariant id leaves vendor customer id, email and adjusted due
				// amount all unset, even though the call succeeded.
				String vendorCustomerId = amwsResponseWrapper.getPaymentInvariantID();
				if (!MiscUtils.isStringNullOrEmpty(vendorCustomerId)) {
					acctDataRetrieverWrapper.setVendorCustomerId(vendorCustomerId);
					if (amwsResponseWrapper.getEmailInfo() != null && amwsResponseWrapper.getEmailInfo().getEmail() != null) {
						acctDataRetrieverWrapper.setEmail(amwsResponseWrapper.getEmailInfo().getEmail());
					}
					BigDecimal adjustedDueAmt = totalDueAmt == null ? null
							: AccountLookupSvcHelper.calculateAdjustedDueAmount(vendorCustomerId, totalDueAmt, creditDebitCode, null);
					if (adjustedDueAmt != null) {
						MonetaryT mt = MonetaryT.Factory.newInstance();
						mt.setBigDecimalValue(adjustedDueAmt);
						mt.setCurrency("USD");
						acctDataRetrieverWrapper.setAdjustedDueAmt(mt);
					}
				}
			}
			else {
				logger.info("None of the above conditions");
				MonetaryT mTotalDueAmt = MonetaryT.Factory.newInstance();
				mTotalDueAmt.setCurrency("USD");
				if ("D".equalsIgnoreCase(creditDebitCode)) {
					mTotalDueAmt.setBigDecimalValue(xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount());
					acctDataRetrieverWrapper.setAdjustedDueAmt(mTotalDueAmt);
				}
				else if ("C".equalsIgnoreCase(creditDebitCode)) {
					mTotalDueAmt.setStringValue("-" + xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount().toString());
					acctDataRetrieverWrapper.setAdjustedDueAmt(mTotalDueAmt);
				}
			}
			// The ACH flag is always set in this block; an empty returned-check history yields
			// true.
			acctDataRetrieverWrapper.setACHAllowedFlag(isAchAllowed(xcashCashInqRespWrapper.getResponseData().getReturnedCheckHist()));
			logger.info("acctLookupResponse " + acctDataRetrieverWrapper.getXml());

			// The convenience fee defaults to zero only when the incoming document holds none, so
			// a fee already present is kept.
			if (acctDataRetrieverWrapper.getConvenienceFeeAmt() == null) {
				MonetaryT convFee = MonetaryT.Factory.newInstance();
				convFee.setCurrency("USD");
				convFee.setBigDecimalValue(new BigDecimal(0));
				acctDataRetrieverWrapper.setConvenienceFeeAmt(convFee);
			}
			// credit class
			try {
				// The credit class is read again from the treatment response variable, not from the
				// treatment wrapper built in execute. A read failure is logged. A failure or an empty
				// class leaves the credit class unset.
				DocumentReference treatmentDataInqDocRef = (DocumentReference) super
						.getParameterValue("CRISAccountLookUpProcess_XcashTreatmentDataInqResponseData");
				if (treatmentDataInqDocRef != null) {
					TreatmentDataInqResponseDocument respDoc = (TreatmentDataInqResponseDocument) super.getDocument(treatmentDataInqDocRef);
					XcashTreatmentDataInqResponseWrapper wrapper = new XcashTreatmentDataInqResponseWrapper(respDoc);
					if (!MiscUtils.isStringNullOrEmpty(wrapper.getResponseData().getCreditClass())) {
						acctDataRetrieverWrapper.setCreditClass(CreditClass.Enum.forString(wrapper.getResponseData().getCreditClass()));
					}
				}
			}
			catch (Exception e) {
				logger.error("Exception Occured while reading the process variable ::CRISAccountLookUpProcess_XcashTreatmentDataInqResponseData"
						+ e.getMessage());
			}

			// Pending Payment Amount =Actual Due Amount - Adjusted Due Amount
			if (acctDataRetrieverWrapper.getActualDueAmt() != null && acctDataRetrieverWrapper.getAdjustedDueAmt() != null) {

				// Pending payment is computed in double arithmetic and rounded half-up to two
				// places, so binary noise from the subtraction is cut back to cents. For example,
				// actual 120.50 minus adjusted 100.25 gives 20.25, and a credit actual amount
				// carries its minus sign into the difference.
				BigDecimal actualDueAmt = acctDataRetrieverWrapper.getActualDueAmt().getBigDecimalValue();
				BigDecimal adjustedDueAmt = acctDataRetrieverWrapper.getAdjustedDueAmt().getBigDecimalValue();
				double pendingPmtAmt = actualDueAmt.doubleValue() - adjustedDueAmt.doubleValue();
				MonetaryT mPendingAmt = MonetaryT.Factory.newInstance();
				mPendingAmt.setCurrency("USD");
				// round to 2 decimal places.
				BigDecimal pendingAmtDecimalVal = new BigDecimal(pendingPmtAmt).setScale(2, BigDecimal.ROUND_HALF_UP);
				mPendingAmt.setBigDecimalValue(pendingAmtDecimalVal);
				acctDataRetrieverWrapper.setPedingPmtAmt(mPendingAmt);
			}

			// The unpaid balance is copied without the credit/debit sign handling used for the
			// other amounts.
			if (xcashCashInqRespWrapper.getResponseData() != null && xcashCashInqRespWrapper.getResponseData().getLastBillUnpaidBalance() != null) {
				BigDecimal lassBillUnPaidBalAmt = xcashCashInqRespWrapper.getResponseData().getLastBillUnpaidBalance().getAmount();
				MonetaryT mBillUpaidBalAmt = MonetaryT.Factory.newInstance();
				mBillUpaidBalAmt.setCurrency("USD");
				mBillUpaidBalAmt.setBigDecimalValue(lassBillUnPaidBalAmt);
				acctDataRetrieverWrapper.setUnpaidBalanceAmt(mBillUpaidBalAmt);
			}

			// One entity allocation is built per details row, in row order, and the whole array
			// replaces the wrapper's list.
			if (xcashEntityBalInqRespWrapper.getResponseData() != null && xcashEntityBalInqRespWrapper.getResponseData().getDetailsList() != null
					&& xcashEntityBalInqRespWrapper.getResponseData().getDetailsList().size() > 0) {
				List<CRISEntityBalancesResponseDocument.CRISEntityBalancesResponse.ResponseData.Details> detailList = xcashEntityBalInqRespWrapper
						.getResponseData().getDetailsList();

				EntityAllocation[] entityAllocationArr = null;
				entityAllocationArr = new EntityAllocation[detailList.size()];
				for (int i = 0; i < detailList.size(); i++) {

					CRISEntityBalancesResponseDocument.CRISEntityBalancesResponse.ResponseData.Details entityDetail = detailList.get(i);
					entityDetail.getEntityCode();
					entityAllocationArr[i] = EntityAllocation.Factory.newInstance();
					entityAllocationArr[i].setEntityCode(entityDetail.getEntityCode());
					// Every allocation gets the same billing account id, read from the BTN_CC
					// process variable on each pass, along with the CRIS application code.
					entityAllocationArr[i].setEntityBillingAccountId((String) super.getParameterValue("CRISAccountLookUpProcess_BTN_CC"));
					entityAllocationArr[i].setEntityBillingAppCd(EntityAllocation.EntityBillingAppCd.CRIS);
					// Current due is total owing minus total past owing, computed only when both
					// amounts exist; e.g. owing 80.00 and past 30.00 give 50.0. The difference is
					// taken in double and turned back into a BigDecimal with BigDecimal.valueOf.
					if (entityDetail.getTotalOwingAmount() != null && entityDetail.getTotalOwingAmount().getAmount() != null
							&& entityDetail.getTotalPastOwingAmt() != null && entityDetail.getTotalPastOwingAmt().getAmount() != null) {

						Double currDueAmount = entityDetail.getTotalOwingAmount().getAmount().doubleValue()
								- entityDetail.getTotalPastOwingAmt().getAmount().doubleValue();
						MonetaryT CurrentDueAmount = MonetaryT.Factory.newInstance();
						CurrentDueAmount.setCurrency("USD");
						CurrentDueAmount.setBigDecimalValue(BigDecimal.valueOf(currDueAmount.doubleValue()));
						entityAllocationArr[i].setCurrentDueAmount(CurrentDueAmount);
					}

					// Past due is copied independently, so a row with past owing but no total
					// owing gets a past due amount and no current due amount.
					if (entityDetail.getTotalPastOwingAmt() != null && entityDetail.getTotalPastOwingAmt().getAmount() != null) {
						MonetaryT pastDueAmount = MonetaryT.Factory.newInstance();
						pastDueAmount.setCurrency("USD");
						pastDueAmount.setBigDecimalValue(entityDetail.getTotalPastOwingAmt().getAmount());
						entityAllocationArr[i].setPastDueAmount(pastDueAmount);
					}

				}
				System.out.println("entityAllocationArr:" + entityAllocationArr);
				acctDataRetrieverWrapper.setEntityAllocationList(entityAllocationArr);
			}
		}
		logger.debug(" - buildAccountLookupSubServiceData");
	}

	/**
	 * This method is used to persist the AccountDataRetriever record to the
	 * database.
	 * 
	 * @param xcashMultiInqRespWrapper
	 * @param xcashCashInqRespWrapper
	 * @param xcashTreatDataInqRespWrapper
	 * @param xcashEntityBalInqRespWrapper
	 * @param amwsResponseWrapper
	 * @param adrWrapper
	 */
	private void createCustomerAccountDataRecord(XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper,
			XcashCashInquiryResponseWrapper xcashCashInqRespWrapper, XcashTreatmentDataInqResponseWrapper xcashTreatDataInqRespWrapper,
			XcashEntityBalInqResponseWrapper xcashEntityBalInqRespWrapper, AccountManagementInvariantIdResponseWrapper amwsResponseWrapper,
			AccountDataRetrieverWrapper adrWrapper) {

		// The whole method runs in one try: any exception, including a failed save, is logged and
		// the method returns without writing the sub-service variable.
		try {
			//get the CustomerAccountDataDao object reference using service locator
			CustomerAccountDataDao customerAcctDataDao = (CustomerAccountDataDao) ServiceLocator.getInstance().
					getEJB("com.minozo.epwf.services.dao.CustomerAccountDataDao");
			// A new record is built on each call and passed to createCompleteCustomerAccountData
			// together with its child sets.
			CustomerAccountData custAcctData = new CustomerAccountData();
			// isMultiFlag turns true on a SUCCESS cash inquiry status and isXcashFlag on a SUCCESS
			// multiple inquiry status; both must be true for the success branch after the save.
			Boolean isMultiFlag = false;
			Boolean isXcashFlag = false;
			if(super.getParameterValue("CRISAccountLookUpProcess_AccountLookUpId") != null)
			{
			custAcctData.setAccountLookupId((String)super.getParameterValue("CRISAccountLookUpProcess_AccountLookUpId"));
			}
			// The billing account id is read without a null check and may be stored as null.
			String billingAcctId = (String) super.getParameterValue("CRISAccountLookUpProcess_BTN_CC");
			custAcctData.setBillingAccountId(billingAcctId);
			// Vendor customer id is cut to at most 18 characters: a 25-character id keeps its
			// first 18, and a shorter one is kept whole through Math.min.
			if (!MiscUtils.isStringNullOrEmpty(adrWrapper.getVendorCustomerId())) {
				custAcctData.setVendorCustomerId(adrWrapper.getVendorCustomerId().substring(0, Math.min(18, adrWrapper.getVendorCustomerId().length())));
			}
			if (adrWrapper.getBillingApplicationId() != null) {
				custAcctData.setBillingApplcationId(adrWrapper.getBillingApplicationId().toString());
			}
			if (adrWrapper.getCustomerType() != null)
				custAcctData.setCustomerType(adrWrapper.getCustomerType().toString());
			if (adrWrapper.getAccountStatusCode() != null)
				custAcctData.setAccountStatusCd(adrWrapper.getAccountStatusCode().toString());
			if (adrWrapper.getPaymentMethod() != null) {
				custAcctData.setPaymentMethod(adrWrapper.getPaymentMethod().toString());
			}

			if (adrWrapper.getEntityFinalCode() != null) {
				custAcctData.setEntityFinalCd(adrWrapper.getEntityFinalCode().toString());
			}
			if (adrWrapper.getWholesaleRetailCode() != null) {
				custAcctData.setWholeSaleRetailCd(adrWrapper.getWholesaleRetailCode().toString());
			}
			// Only address lines, state and postal code are copied to the record; the city set by
			// convertBillingAddress is not.
			if (adrWrapper.getCustomerAddress() != null) {
				CustomerAddress customerAddress = adrWrapper.getCustomerAddress();
				if (!MiscUtils.isStringNullOrEmpty(customerAddress.getStreetAddress1())) {
					custAcctData.setCustomerAddressLine1(customerAddress.getStreetAddress1());
				}
				if (!MiscUtils.isStringNullOrEmpty(customerAddress.getStreetAddress2())) {
					custAcctData.setCustomerAddressLine2(customerAddress.getStreetAddress2());
				}
				if (customerAddress.getStateProvince() != null) {
					custAcctData.setCustomerAddressState(customerAddress.getStateProvince().toString());
				}
				if (!MiscUtils.isStringNullOrEmpty(customerAddress.getPostalCode())) {
					// Only the first three characters of the postal code are stored, e.g.
					// 12345-6789 becomes 123.
					custAcctData.setCustomerAddressPostalCode(customerAddress.getPostalCode().substring(0, 3));
				}
			}
			if (!MiscUtils.isStringNullOrEmpty(adrWrapper.getCustomerName())) {
				custAcctData.setCustomerName(adrWrapper.getCustomerName());
			}
			// Monetary values move from BigDecimal to double here; a credit amount stored with a
			// minus sign becomes a negative double.
			if (adrWrapper.getConvenienceFeeAmt() != null) {
				custAcctData.setConvenienceFeeNo(adrWrapper.getConvenienceFeeAmt().getBigDecimalValue().doubleValue());
			}
			if (adrWrapper.getLastBillCurrentChargesAmt() != null) {
				custAcctData.setLastBillCurrChrgsAmt(adrWrapper.getLastBillCurrentChargesAmt().getBigDecimalValue().doubleValue());
			}
			if (adrWrapper.getActualDueAmt() != null) {
				custAcctData.setActualDueAmt(adrWrapper.getActualDueAmt().getBigDecimalValue().doubleValue());
			}
			if (adrWrapper.getACHAllowedFlag() != null) {
				// A non-null flag maps to Y or N; a null flag leaves the record's ACH field unset.
				if (adrWrapper.getACHAllowedFlag() == true) {
					custAcctData.setAchAllowedFlag("Y");
				}
				else
					custAcctData.setAchAllowedFlag("N");
			}
			if (adrWrapper.getUnpaidBalanceAmt() != null) {
				custAcctData.setLastUnPaidBalanceAmt(adrWrapper.getUnpaidBalanceAmt().getBigDecimalValue().doubleValue());
			}
			if (adrWrapper.getPedingDueAmt() != null) {
				custAcctData.setPendingDueAmt(adrWrapper.getPedingDueAmt().getBigDecimalValue().doubleValue());
			}
			if (adrWrapper.getAdjustedDueAmt() != null) {
				custAcctData.setAdjustedDueAmt(adrWrapper.getAdjustedDueAmt().getBigDecimalValue().doubleValue());
			}
			if (adrWrapper.getCreditClass() != null) {
				custAcctData.setCreditClass(adrWrapper.getCreditClass().toString());
			}

			// For auditing
			AuditingFields auditFields = new AuditingFields();
			// One audit object and one timestamp are shared by the record, its misc rows and its
			// entity balances, so all of them carry the same creator and creation time.
			auditFields.setCreatedBy("EPWF_APP");
			Timestamp mils = new Timestamp(Calendar.getInstance().getTimeInMillis());
			auditFields.setCreationDate(mils);
			auditFields.setLastUpdatedBy("EPWF_APP");
			auditFields.setLastUpdateDate(mils);
			custAcctData.setAuditFields(auditFields);

			// Creating customer account misc data Set
			Set<CustomerAccountMiscData> customerAccountMiscDataSet = new HashSet<CustomerAccountMiscData>();
			// creating for xcash cash
			if (xcashCashInqRespWrapper != null && xcashCashInqRespWrapper.getResponseStatus() != null) {
				// One misc row is added per XCASH response that has a status. Its status is
				// SUCCESS only when the return status equals SUCCESS ignoring case, and FAILURE
				// otherwise, including for a null return status.
				CustomerAccountMiscData miscData1 = new CustomerAccountMiscData();
				miscData1.setServiceName("XCASH_CASH");
				if (xcashCashInqRespWrapper.getResponseStatus().getReturnStatus() != null
						&& xcashCashInqRespWrapper.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS"))
				{
					miscData1.setServiceStatus("SUCCESS");
					isMultiFlag = true;
				}
				else
					miscData1.setServiceStatus("FAILURE");
				// Each child row points back to the parent record, so both sides of the relation
				// are set before the save.
				miscData1.setCustomerAcctData(custAcctData);
				miscData1.setAuditFields(auditFields);
				customerAccountMiscDataSet.add(miscData1);
			}

			// creating for xcash multi
			if (xcashMultiInqRespWrapper != null && xcashMultiInqRespWrapper.getResponseStatus() != null) {
				CustomerAccountMiscData miscData2 = new CustomerAccountMiscData();
				miscData2.setServiceName("XCASH_MULTI");
				if (xcashMultiInqRespWrapper.getResponseStatus().getReturnStatus() != null
						&& xcashMultiInqRespWrapper.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS"))
				{
					isXcashFlag = true;
					miscData2.setServiceStatus("SUCCESS");
				}
				else
					miscData2.setServiceStatus("FAILURE");
				miscData2.setCustomerAcctData(custAcctData);
				miscData2.setAuditFields(auditFields);
				customerAccountMiscDataSet.add(miscData2);
			}

			// creating for amws
			if (amwsResponseWrapper != null && amwsResponseWrapper.getErrorList() != null
					&& amwsResponseWrapper.getErrorList().size() > 0) {
				// The AMWS row exists only when the error list is non-empty, and its status comes
				// from the first entry alone: error code 00 means SUCCESS, while anything else, or
				// a null entry, means FAILURE.
				CustomerAccountMiscData miscData3 = new CustomerAccountMiscData();
				miscData3.setServiceName("AMWS");
				ErrorListDocument.ErrorList error = amwsResponseWrapper.getErrorList().get(0);
				if (error != null && "00".equalsIgnoreCase(error.getErrorCode()))
					miscData3.setServiceStatus("SUCCESS");
				else
					miscData3.setServiceStatus("FAILURE");
				miscData3.setCustomerAcctData(custAcctData);
				miscData3.setAuditFields(auditFields);
				customerAccountMiscDataSet.add(miscData3);
			}

			// creating for XCASH TREATMENT
			if (xcashTreatDataInqRespWrapper != null && xcashTreatDataInqRespWrapper.getResponseStatus() != null) {
				CustomerAccountMiscData miscData4 = new CustomerAccountMiscData();
				miscData4.setServiceName("XCASH_TREATMENT");
				if (xcashTreatDataInqRespWrapper.getResponseStatus().getReturnStatus() != null
						&& xcashTreatDataInqRespWrapper.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS"))
					miscData4.setServiceStatus("SUCCESS");
				else
					miscData4.setServiceStatus("FAILURE");
				miscData4.setCustomerAcctData(custAcctData);
				miscData4.setAuditFields(auditFields);
				customerAccountMiscDataSet.add(miscData4);
			}

			// creating for XCASH ENTITY
			if (xcashEntityBalInqRespWrapper != null && xcashEntityBalInqRespWrapper.getResponseStatus() != null) {
				CustomerAccountMiscData miscData5 = new CustomerAccountMiscData();
				miscData5.setServiceName("XCASH_ENTITY");
				if (xcashEntityBalInqRespWrapper.getResponseStatus().getReturnStatus() != null
						&& xcashEntityBalInqRespWrapper.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS"))
					miscData5.setServiceStatus("SUCCESS");
				else
					miscData5.setServiceStatus("FAILURE");
				miscData5.setCustomerAcctData(custAcctData);
				miscData5.setAuditFields(auditFields);
				customerAccountMiscDataSet.add(miscData5);
			}

			// set the misc data
			if (customerAccountMiscDataSet != null && customerAccountMiscDataSet.size() > 0) {
				// The misc set is attached only when at least one service row was created.
				custAcctData.setCustomerAcctMiscData(customerAccountMiscDataSet);
			}

			// Entity balance set creation
			List<EntityAllocation> entityAllocationList = adrWrapper.getEntityAllocationList();
			// Stays null when there are no CRIS allocations, so the ENS block below can create it;
			// when both sources exist, their balances end up in one set.
			Set<EntityBalance> entityBalanceSet = null;
			if (entityAllocationList != null && entityAllocationList.size() > 0) {
				entityBalanceSet = new HashSet<EntityBalance>();
				for (int i = 0; i < entityAllocationList.size(); i++) {
					EntityAllocation entityAllocation = entityAllocationList.get(i);
					EntityBalance entityBalance = new EntityBalance();
					// Each wrapper allocation becomes one balance row with amounts converted to
					// double; fields missing on the allocation stay unset.
					entityBalance.setEntityCd(entityAllocation.getEntityCode());
					if (entityAllocation.getEntityBillingAccountId() != null) {
						entityBalance.setEntityBillingAcctId(entityAllocation.getEntityBillingAccountId());
					}
					if (entityAllocation.getEntityBillingAppCd() != null) {
						entityBalance.setEntityBillingAppCd(entityAllocation.getEntityBillingAppCd().toString());
					}
					if (entityAllocation.getCurrentDueAmount() != null) {
						entityBalance.setCurrentDueAmt(entityAllocation.getCurrentDueAmount().getBigDecimalValue().doubleValue());
					}
					if (entityAllocation.getPastDueAmount() != null) {
						entityBalance.setPastDueAmt(entityAllocation.getPastDueAmount().getBigDecimalValue().doubleValue());
					}
					entityBalanceSet.add(entityBalance);
					entityBalance.setCustomerAcctData(custAcctData);
					entityBalance.setAuditFields(auditFields);
				}
				custAcctData.setEntityBalance(entityBalanceSet);
			}
			
			// The ENS response is held as a CustomerDetailsResponse object rather than a document
			// reference; a value of another type throws ClassCastException, caught by the
			// method-level catch.
			CustomerDetailsResponse customerDetailResponse = (CustomerDetailsResponse) super
					.getParameterValue("CRISAccountLookUpProcess_ENSEntityBalInqResponseData");
			if(customerDetailResponse != null){
				if(customerDetailResponse.getCustomerDetails()!=null && customerDetailResponse.getCustomerDetails().getEntityLst() !=null){
					Entity[] entityArr = customerDetailResponse.getCustomerDetails().getEntityLst();
					if (entityBalanceSet == null) {
						entityBalanceSet = new HashSet<EntityBalance>();
					}
					for(int i=0; i<entityArr.length; i++){
						EntityBalance entityBalance = new EntityBalance();
						entityBalance.setEntityCd(entityArr[i].getEntityCode());
						// Every ENS balance uses the account number from the response as billing
						// account id and ENS as application code.
						entityBalance.setEntityBillingAcctId(customerDetailResponse.getCustomerDetails().getAccountNumber());
						entityBalance.setEntityBillingAppCd("ENS");
						// An ENS entity joins the set only when both current and past-due balances
						// are non-empty. Current due is current minus past due, e.g. "75.00" and
						// "25.00" give 50.0. A non-numeric balance throws NumberFormatException,
						// caught by the method-level catch, so no record is saved.
						if(!MiscUtils.isStringNullOrEmpty(entityArr[i].getCurrentBalance()) && !MiscUtils.isStringNullOrEmpty(entityArr[i].getPastDueBalance())){
							Double currentDueAmt = Double.valueOf(entityArr[i].getCurrentBalance().trim())-Double.valueOf(entityArr[i].getPastDueBalance().trim());
							entityBalance.setCurrentDueAmt(currentDueAmt);
							entityBalanceSet.add(entityBalance);
						}
						if(!MiscUtils.isStringNullOrEmpty(entityArr[i].getPastDueBalance())){
							entityBalance.setPastDueAmt(Double.valueOf(entityArr[i].getPastDueBalance()));
						}
						entityBalance.setCustomerAcctData(custAcctData);
						entityBalance.setAuditFields(auditFields);
					}
					// The combined set, holding CRIS and ENS balances, replaces any set attached
					// above.
					custAcctData.setEntityBalance(entityBalanceSet);
				}
			}
			
			

			// save the record
			custAcctData = customerAcctDataDao.createCompleteCustomerAccountData(custAcctData);
			
			// The branch depends on both SUCCESS flags set above; the second branch is taken only
			// when the wrapper holds no error list.
			if(isMultiFlag && isXcashFlag){
			List<ErrorList> errorCodesList = new ArrayList<ErrorList>();
			ErrorList error = null;
			error = ErrorList.Factory.newInstance();
			error.setErrorCode("00");
			error.setErrorMessage("Suceess Response from Multi Inquiry and XCash Inquiry");
			error.setStatus(ErrorList.Status.SUCCESS);
			errorCodesList.add(error);
			}
			else if(adrWrapper.getErrorlist() == null){
				List<ErrorList> errorCodesList = new ArrayList<ErrorList>();
				ErrorList error = null;
				error = ErrorList.Factory.newInstance();
				error.setErrorCode("00");
				error.setErrorMessage("Failure Response from Multi Inquiry and XCash Inquiry");
				error.setStatus(ErrorList.Status.FAILURE);
				errorCodesList.add(error);
			}
			// The document is written from getXmlBean here; execute writes the same variable again
			// from getXml right after this method returns.
			super.setParameterValueAsDocument("CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData", "org.apache.xmlbeans.XmlObject",
					adrWrapper.getXmlBean());
		}
		catch (Exception ex) {
			logger.error("Failed to create CustomerAccountData Record::" + ex);
			ex.printStackTrace();
		}

	}

	/**
	 * This method determines which CRIS application Id is the main application
	 * id by the region code value.
	 * 
	 * @param regionCd
	 * @return
	 */
	private BillingApplicationId.Enum determineBillingApplicationId(String regionCd) {
		// the following billings application ids can be returned based on the
		// region Code:
		// CRIS_C, CRIS_W, CRIS_E, CRIS
		if ("E".equalsIgnoreCase(regionCd)) {
			// Matching ignores case; a null or any other region code falls through to CRIS, so the
			// result is never null.
			return BillingApplicationId.CRIS_E;
		}
		else if ("C".equalsIgnoreCase(regionCd)) {
			return BillingApplicationId.CRIS_C;
		}
		else if ("W".equalsIgnoreCase(regionCd)) {
			return BillingApplicationId.CRIS_W;
		}
		else
			return BillingApplicationId.CRIS;
	}

	/**
	 * This method converts the BillingAddress.
	 * 
	 * @param addr
	 * @return
	 */
	private CustomerAddress convertBillingAddress(BillingAddressDocument.BillingAddress addr) {
		logger.debug("(+)convertBillingAddress(BillingAddress addr)");

		// A null address returns null, and the caller then leaves the customer address unset.
		if (addr == null) {
			return null;
		}
		// Stays null when the inner address is missing; an exception after creation is logged and
		// the partly filled address is still returned.
		CustomerAddress billingAddr = null;
		try {
			if (addr.getAddress() != null) {

				billingAddr = CustomerAddress.Factory.newInstance();
				// Every converted address is tagged with the BLG address type.
				billingAddr.setAddressType(CustomerAddress.AddressType.BLG);
				if (addr.getAddress().getAddressLineOne() != null) {
					billingAddr.setStreetAddress1(addr.getAddress().getAddressLineOne());
				}
				if (addr.getAddress().getAddressLineTwo() != null) {
					billingAddr.setStreetAddress2(addr.getAddress().getAddressLineTwo());
				}
				if (addr.getCityStateZipCode() != null) {
					if (addr.getCityStateZipCode().getCity() != null) {
						billingAddr.setCity(addr.getCityStateZipCode().getCity());
					}
					if (addr.getCityStateZipCode().getState() != null) {
						// The state lookup has its own try, so an unrecognised state code is
						// logged while the postal code is still filled.
						try {
							billingAddr.setStateProvince(StateProvince.Enum.forString(addr.getCityStateZipCode().getState()));
						}
						catch (Exception e) {
							logger.error("Exception caught while parsing the state code from XCASH response: \n" + e);
						}
					}
					// Postal code joins the zip and postal parts with a hyphen, e.g. 12345 and
					// 6789 give 12345-6789; without a zip code, no postal code is set even if the
					// postal part exists.
					if (addr.getCityStateZipCode().getZipCode() != null) {
						if (addr.getCityStateZipCode().getPostalCode() != null) {
							billingAddr.setPostalCode(addr.getCityStateZipCode().getZipCode() + "-" + addr.getCityStateZipCode().getPostalCode());
						}
						else {
							billingAddr.setPostalCode(addr.getCityStateZipCode().getZipCode());
						}
					}
				}
			}
		}
		catch (Exception e) {
			logger.error("Exception caught while parsing the Billing Address from XCASH response: \n" + e);
		}
		logger.debug("(-)convertBillingAddress(BillingAddress addr)");
		return billingAddr;
	}

	/**
	 * This method converts the Customer Name.
	 * 
	 * @param custNameObj
	 * @return
	 */
	private String getCustomerName(CustomerNameDocument.CustomerName custNameObj) {
		// A null name object returns null, which the caller skips.
		if (custNameObj == null) {
			return null;
		}
		// Parts are joined with single spaces, and a trailing space remains when later parts are
		// missing: only the first part ACME gives "ACME ", and all parts missing gives an empty
		// string.
		StringBuffer custName = new StringBuffer();

		if (custNameObj.getCustNameOne() != null) {
			custName.append(custNameObj.getCustNameOne()).append(" ");
		}
		if (custNameObj.getCustNameTwo() != null) {
			custName.append(custNameObj.getCustNameTwo()).append(" ");
		}
		if (custNameObj.getCustNameThree() != null) {
			custName.append(custNameObj.getCustNameThree());
		}
		return custName.toString();
	}

	/**
	 * This method determines CustomerType to display.
	 * 
	 * @param marketUnit
	 * @param BGSMCN
	 *            the market unit tier
	 * @return
	 */
	private String determineCustomerType(String marketUnit, String BGSMCN) {
		// Returns null only for an empty market unit, a case the caller already excludes by its
		// own check.
		String customerType = null;
		logger.debug("(+) determineCustomerType");
		logger.debug("Market Unit" + marketUnit);
		logger.debug("Market Unit Tier" + BGSMCN);
		// The tier is trimmed so padded values such as "M " still match.
		BGSMCN = BGSMCN != null ? BGSMCN.trim() : null;
		if (!MiscUtils.isStringNullOrEmpty(marketUnit)) {
			if (marketUnit.equalsIgnoreCase("H"))
				customerType = "CON";
			else if (marketUnit.equalsIgnoreCase("D") || marketUnit.equalsIgnoreCase("V") || marketUnit.equalsIgnoreCase("C")
					|| marketUnit.equalsIgnoreCase("O") || marketUnit.equalsIgnoreCase("P") || marketUnit.equalsIgnoreCase("R")
					|| marketUnit.equalsIgnoreCase("I") || marketUnit.equalsIgnoreCase("W"))
				customerType = "WBG";
			else if ((marketUnit.equalsIgnoreCase("F") || marketUnit.equalsIgnoreCase("L") || marketUnit.equalsIgnoreCase("G")
					|| marketUnit.equalsIgnoreCase("N") || marketUnit.equalsIgnoreCase("U")) || marketUnit.equalsIgnoreCase("S")
					&& ("K".equalsIgnoreCase(BGSMCN) || "M".equalsIgnoreCase(BGSMCN)))
				customerType = "BGS";
			else if (marketUnit.equalsIgnoreCase("S"))
				customerType = "SBG";
			else
				customerType = "BGS";
		}
		logger.debug("Customer Type" + customerType);
		logger.debug("(-) determineCustomerType");
		return customerType;
	}

	/**
	 * This method determines if ACH is Allowed or not
	 * 
	 * @param returnedCheckHistory
	 * @return
	 */
	private boolean isAchAllowed(String returnedCheckHistory) {
		logger.debug("(+)isAchAllowed(String returnedCheckHistory)");
		logger.debug("returnedCheckHistory :" + returnedCheckHistory);

		// A null or empty history allows ACH.
		if (MiscUtils.isStringNullOrEmpty(returnedCheckHistory)) {
			return true;
		}

		// Each digit of the history is added to a running count, and ACH is refused as soon as the
		// count reaches 2. A * refuses it at once, while spaces and other non-digits are skipped.
		// For example, "0100" totals 1 and allows ACH, "0101" reaches 2 at the fourth character
		// and refuses it, and "0 *" refuses at the star.
		StringBuffer buffer = new StringBuffer(returnedCheckHistory);
		int returnedChecksCountInYear = 0;
		boolean isAchAllowed = true;
		int retChecksInMonth;
		for (int i = 0; i < buffer.length(); i++) {
			String c = String.valueOf(buffer.charAt(i));
			try {
				// Non-digit characters make parseInt throw; the catch below is how they are told
				// apart from digits.
				retChecksInMonth = Integer.parseInt(c);
				returnedChecksCountInYear += retChecksInMonth;
				if (returnedChecksCountInYear >= 2) {
					isAchAllowed = false;
					break;
				}

			}
			catch (Exception e) {
				// A space is a no-op here, as is any other non-digit apart from *.
				if (c.equals(" "))
					;
				else if (c.equals("*")) {
					isAchAllowed = false;
					break;
				}
			}
		}
		logger.debug("(-)isAchAllowed(String returnedCheckHistory)");
		return isAchAllowed;
	}
}
