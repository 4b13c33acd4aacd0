/*
 * Workflow activity that merges account data retriever results and two cash-system inquiry
 * responses into one account lookup document, then stores it in a process variable. execute reads
 * the retriever document and stops early with an error-only document when the first retriever
 * error is INVALID_BAN. Otherwise it collects errors from the cash and multiple inquiry responses
 * into the consolidatedErrors field. It reads the lookup request, copies raw request and response
 * XML for the EPP_ADM channel, and fills the response through buildAccountLookupSubServiceData or
 * buildXmlResponse, depending on the two return statuses.
 */
package com.minozo.epwf.workflow.activities.general.xcash;

import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.StateProvinceDocument.StateProvince;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.INPUT_CHANNEL_CD;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.workflow.activities.general.acctlookup.AccountLookupSvcHelper;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashAccountInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashCashInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashTreatmentDataInqResponseWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CustomerAddress;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument.AccountLookupSubServiceData;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.ErrorSource;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList.Status;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument.AcctLookupResponse;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument.AcctLookupResponse.AcctStatusCode;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument.AcctLookupResponse.CreditClass;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument.AcctLookupResponse.EntityFinalCode;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument.AcctLookupResponse.PaymentMethod;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument.AcctLookupResponse.WholesaleRetailCode;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument.BillingAcctRegion;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument.BillingApplicationId;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument.CustomerType;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument.EPWFAddressT;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument.EPWFAddressT.AddressType;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Process activity whose entry point is execute; the helper methods only build error entries or
 * response XML for it and read no process variables themselves.
 */
public class BuildConsolidatedXcashResponse extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(BuildConsolidatedXcashResponse.class);

	// To build a appropriate error document
	List<ErrorList> consolidatedErrors = new ArrayList<ErrorList>();

	/**
	 * This is the main method in the class, responsible for building a
	 * consolidated response xml to send to its calling process.
	 * 
	 * @throws ControlledActivityException
	 */
	public void execute() throws ControlledActivityException {

		// Everything below runs inside this try, so any failure reaches the catch at the end and
		// is rethrown as a ControlledActivityException.
		try {
			logger.debug(EPWFLogFormatter
					.formatStartMethod());

			AccountDataRetrieverWrapper acctDataRetrieveWraper = null;

			// The variable holds a document reference, not the document itself; getDocument
			// resolves it to the retriever subservice data.
			DocumentReference docref = (DocumentReference) super
					.getParameterValue("EPWFAccountLookupProcess_AcctDataRetrievalSubSvcData");
			AccountDataRetrieverSubServiceDataDocument doc = (AccountDataRetrieverSubServiceDataDocument) super
					.getDocument(docref);

			acctDataRetrieveWraper = new AccountDataRetrieverWrapper(doc);

			// Only the first retriever error is checked, so an INVALID_BAN entry at any later
			// position does not trigger the early exit.
			if (acctDataRetrieveWraper != null
					&& acctDataRetrieveWraper.getErrorlist() != null
					&& acctDataRetrieveWraper.getErrorlist().size() > 0
					&& (acctDataRetrieveWraper
							.getErrorlist().get(0))
							.getErrorCode().equalsIgnoreCase(EPWFCommonErrorCodes.INVALID_BAN)) {

				// Early-exit output: the document carries only the error list and has no
				// AcctLookupResponse string.
				AccountLookupSubServiceDataDocument accountLookupSubServiceDataDocument = AccountLookupSubServiceDataDocument.Factory
						.newInstance();

				// Adds the single INVALID_BAN entry built by
				// getErrorsFromSetBillingAcctIdForXCash.
				consolidatedErrors.addAll(getErrorsFromSetBillingAcctIdForXCash());

				accountLookupSubServiceDataDocument
						.addNewAccountLookupSubServiceData().setErrorListArray(
								consolidatedErrors.toArray(new ErrorList[consolidatedErrors.size()]));
				super.setParameterValueAsDocument(
						"EPWFAccountLookupProcess_AccountLookupSubSvcData",
						XmlObject.class.getName(),
						accountLookupSubServiceDataDocument);

				// Returning here skips the end-of-method debug log, which runs only on the normal
				// path.
				return;

			}

			// Initializing the XCASH response and AMWS response
			AccountManagementInvariantIdResponseWrapper amwsResponseWrapper = new AccountManagementInvariantIdResponseWrapper();
			XcashAccountInquiryResponseWrapper xcashAcctInqRespWrapper = null;

			XcashTreatmentDataInqResponseWrapper xcashTreatDataInqRespWrapper = null;
			// These default wrappers are replaced a few lines below by wrappers built from the
			// retriever's stored responses.
			XcashCashInquiryResponseWrapper xcashCashInqRespWrapper = new XcashCashInquiryResponseWrapper();
			XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper = new XcashMultipleInquiryResponseWrapper();

			AccountLookUpRequestWrapper accountLookUpRequestWrapper = new AccountLookUpRequestWrapper();

			AcctLookupResponse acctLookupResponse = AcctLookupResponseDocument.AcctLookupResponse.Factory
					.newInstance();

			AccountLookupSubServiceDataDocument accountLookupSubServiceDataDocument = AccountLookupSubServiceDataDocument.Factory
					.newInstance();

			// When the retriever has no AMWS response, the empty default wrapper is kept, and its
			// getXml result is checked again in the EPP_ADM block.
			if (acctDataRetrieveWraper.getAMWSResponse() != null) {
				amwsResponseWrapper = new AccountManagementInvariantIdResponseWrapper(acctDataRetrieveWraper.getAMWSResponse());
			}

			xcashTreatDataInqRespWrapper = new XcashTreatmentDataInqResponseWrapper(acctDataRetrieveWraper.getXCASHTreatmentInqResponse());
			xcashCashInqRespWrapper = new XcashCashInquiryResponseWrapper(acctDataRetrieveWraper.getXCASHCashInqResponse());

			xcashMultiInqRespWrapper = new XcashMultipleInquiryResponseWrapper(acctDataRetrieveWraper.getXCASHMultiInqResponse());

			// build the errors list for XCASH Cash Data Inquiry Response
			consolidatedErrors.addAll(getErrorsFromXcashCashDataInqResponse(xcashCashInqRespWrapper));

			// addNew creates the AccountLookupSubServiceData element that buildXmlResponse and the
			// success branch later read back through getAccountLookupSubServiceData. Without it
			// those calls would get no element.
			accountLookupSubServiceDataDocument
					.addNewAccountLookupSubServiceData().setErrorListArray(
							consolidatedErrors
									.toArray(new ErrorList[consolidatedErrors
											.size()]));

			// build the errors list for XCASH Multiple Data Inquiry Response
			consolidatedErrors.addAll(getErrorsFromXcashMultiInqResponse(xcashMultiInqRespWrapper));

			// setErrorListArray replaces the whole array, so the final list holds the cash errors
			// followed by the multiple-inquiry errors. Example: cash status FAILURE and no multi
			// status give two entries, CASHDATA FAILURE then MULTIDATA NO_RESPONSE.
			accountLookupSubServiceDataDocument.getAccountLookupSubServiceData().setErrorListArray(
					consolidatedErrors.toArray(new ErrorList[consolidatedErrors.size()]));

			// A failure to read the request variable is only logged. The empty default request
			// wrapper stays in use, so the input channel code may be null and the EPP_ADM block is
			// skipped.
			try {
				DocumentReference acctLookupReqDocRef = (DocumentReference) super
						.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");

				AcctLookupRequestDocument acctReqDoc = (AcctLookupRequestDocument) super
						.getDocument(acctLookupReqDocRef);

				accountLookUpRequestWrapper = new AccountLookUpRequestWrapper(
						acctReqDoc);

			} catch (Exception e) {

				logger.error("Exception Occured while reading the process variable :EPWFAccountLookupProcess_AcctLookupSvcReq"
						+ e.getMessage());
			}

			// Only the EPP_ADM input channel gets copies of the raw inquiry and AMWS request and
			// response XML on the lookup response.
			if (accountLookUpRequestWrapper.getInputChannelCode() != null
					&& accountLookUpRequestWrapper
							.getInputChannelCode()
							.equalsIgnoreCase(
									INPUT_CHANNEL_CD.EPP_ADM
											.name())) {

				if (acctDataRetrieveWraper.getXCASHCashInqRequest() != null) {

					acctLookupResponse.setXCASHCashInqRequest(acctDataRetrieveWraper.getXCASHCashInqRequest());

				}
					
				// A response is copied only when its status was parsed, which keeps unparsed
				// response XML off the output.
				if (xcashCashInqRespWrapper.getXml() != null
						&& xcashCashInqRespWrapper.getResponseStatus() != null) {
					acctLookupResponse.setXCASHCashInqResponse(xcashCashInqRespWrapper.getXml());
					logger.debug("cashInqRes sets");

				}

				if (acctDataRetrieveWraper.getXCASHMultiInqRequest() != null) {

					acctLookupResponse.setXCASHMultiInqRequest(acctDataRetrieveWraper.getXCASHMultiInqRequest());
				}


				if (xcashMultiInqRespWrapper.getXml() != null
						&& xcashMultiInqRespWrapper.getResponseStatus() != null) {

					acctLookupResponse.setXCASHMultiInqResponse(xcashMultiInqRespWrapper.getXml());
					logger.debug("multiInqRes set");

				}
				if (acctDataRetrieveWraper.getAMWSRequest() != null) {

					acctLookupResponse.setAMWSRequest(acctDataRetrieveWraper.getAMWSRequest());
				}

				// AMWS response XML containing the text XMLSchema"/> is not copied.
				if (amwsResponseWrapper.getXml() != null
						&& !amwsResponseWrapper.getXml().contains(
								"XMLSchema\"/>")) {

					acctLookupResponse.setAMWSResponse(amwsResponseWrapper
							.getXml());
					logger.debug("rcrRes set");

				}

			}


			/**
			 * Both XCASH responses returned a status
			 */
			if (xcashMultiInqRespWrapper.getResponseStatus() != null
					&& xcashCashInqRespWrapper.getResponseStatus() != null) {

				// If either status is FAILURE, only the partly filled response is serialized. Any
				// other status, such as a warning, goes to the full build. So a cash SUCCESS with
				// return code 0100 adds a FAILURE error entry but still gets full account data.
				if (xcashCashInqRespWrapper.getResponseStatus().getReturnStatus().equalsIgnoreCase("FAILURE")
								|| xcashMultiInqRespWrapper.getResponseStatus().getReturnStatus().equalsIgnoreCase("FAILURE")) {
							buildXmlResponse(
									accountLookupSubServiceDataDocument,
									acctLookupResponse);
				} else {

					logger.debug("All success");
					// The builder fills acctLookupResponse itself, so fields already copied for
					// EPP_ADM stay on it. If either response has no data, the returned object has
					// no response string, and null is set here.
					AccountLookupSubServiceData accountLookupSubServiceData = buildAccountLookupSubServiceData(
							amwsResponseWrapper, xcashCashInqRespWrapper,
							xcashMultiInqRespWrapper, xcashAcctInqRespWrapper,
							accountLookUpRequestWrapper, acctLookupResponse,
					acctDataRetrieveWraper);

					accountLookupSubServiceDataDocument
							.getAccountLookupSubServiceData()
							.setAcctLookupResponse(
									accountLookupSubServiceData
											.getAcctLookupResponse());
				}

				/**
				 * At least one of the XCASH responses returned no status
				 */
			} else {

				logger.debug("Error response from XCash calls");

				buildXmlResponse(accountLookupSubServiceDataDocument,
						acctLookupResponse);
			}
			// Logs the whole output document at info level, error list and response string
			// included.
			logger.info("Final Response Wrapper"
					+ accountLookupSubServiceDataDocument);
			// Same output variable as the INVALID_BAN early exit, so callers read one variable on
			// every path.
			super.setParameterValueAsDocument(
					"EPWFAccountLookupProcess_AccountLookupSubSvcData",
					XmlObject.class.getName(),
					accountLookupSubServiceDataDocument);

		} catch (Exception e) {
			// Exceptions that are already ControlledActivityException pass through unchanged;
			// others are wrapped with their message and cause.
			logger.error(e.getMessage());
			if (e instanceof ControlledActivityException)
				throw (ControlledActivityException) e;
			throw new ControlledActivityException(e.getMessage(), e);
		}
		logger.debug(EPWFLogFormatter
				.formatEndMethod());
	}

	/**
	 * Fills the shared acctLookupResponse from the retriever wrapper and the request wrapper, then
	 * serializes it into a new AccountLookupSubServiceData. Fields are set only when both cash and
	 * multiple inquiries returned response data; otherwise the returned object is empty.
	 */
	private AccountLookupSubServiceData buildAccountLookupSubServiceData(
			AccountManagementInvariantIdResponseWrapper amwsResponseWrapper,
			XcashCashInquiryResponseWrapper xcashCashInqRespWrapper,
			XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper,
			XcashAccountInquiryResponseWrapper xcashAcctInqRespWrapper,
			AccountLookUpRequestWrapper accountLookUpRequestWrapper,
			AcctLookupResponse acctLookupResponse,
			AccountDataRetrieverWrapper adrWrapper) {

		logger.debug(" + buildAccountLookupSubServiceData");
		AccountLookupSubServiceData accountLookupSubServiceData = AccountLookupSubServiceData.Factory
				.newInstance();

		if (xcashCashInqRespWrapper.getResponseData() != null
				&& xcashMultiInqRespWrapper.getResponseData() != null) {

			// Each optional retriever field is copied only when present, so missing values leave
			// the response element unset rather than empty.
			if (adrWrapper.getLastBillCurrentChargesAmt() != null)
				acctLookupResponse.setLastBillCurrentChargesAmt(adrWrapper
						.getLastBillCurrentChargesAmt());

			if (adrWrapper.getActualDueAmt() != null)
				acctLookupResponse.setActualDueAmt(adrWrapper
						.getActualDueAmt());

			// Schema enums are converted through their string form, so the retriever and response
			// enum types must spell their values the same way.
			if (adrWrapper.getBillingApplicationId() != null) {

				acctLookupResponse
						.setBillingApplicationId(BillingApplicationId.Enum
								.forString(adrWrapper
										.getBillingApplicationId().toString()));
			}

			if (adrWrapper.getAccountStatusCode() != null) {
				acctLookupResponse
						.setAcctStatusCode(AcctStatusCode.Enum.forString(adrWrapper
								.getAccountStatusCode().toString()));
			}


			if (adrWrapper.getEntityFinalCode() != null) {

				acctLookupResponse.setEntityFinalCode(EntityFinalCode.Enum
						.forString(adrWrapper.getEntityFinalCode().toString()));
			}

			if (adrWrapper.getWholesaleRetailCode() != null) {

				acctLookupResponse.setWholesaleRetailCode(WholesaleRetailCode.Enum
						.forString(adrWrapper.getWholesaleRetailCode().toString()));
			}

			if (!MiscUtils.isStringNullOrEmpty(adrWrapper.getCustomerName())) {
				acctLookupResponse.setCustomerName(adrWrapper.getCustomerName());

			}
			
			if (adrWrapper.getCustomerAddress() != null) {

				// The retriever address is mapped to the EPWF address type and marked as a billing
				// address.
				EPWFAddressT billingAddress = convertBillingAddress(adrWrapper
						.getCustomerAddress());

				
				acctLookupResponse
						.setEPWFAddressT(billingAddress);
			}
			
			if (adrWrapper.getCustomerType() != null) {
				acctLookupResponse
						.setCustomerType(CustomerType.Enum
								.forString(adrWrapper.getCustomerType()
										.toString()));
			}

			// Billing account region is set to IR on every full build, whatever the retriever
			// returned.
			acctLookupResponse
					.setBillingAcctRegion(BillingAcctRegion.IR);

			
			// Customer types CON and BGS, compared by string against the AMWS schema enum, get a
			// looked-up fee. All other present types get a fixed fee of 0 USD. With no customer
			// type, no fee is set here.
			if (acctLookupResponse.getCustomerType() != null) {
				if (!(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.CON.toString()
						.equalsIgnoreCase(acctLookupResponse
								.getCustomerType().toString()) || (com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.BGS.toString()
						.equalsIgnoreCase(acctLookupResponse
								.getCustomerType().toString())))) {
					logger.debug("Non-Consumer:"
							+ acctLookupResponse.getCustomerType());

					MonetaryT convFee = MonetaryT.Factory.newInstance();
					convFee.setCurrency("USD");
					convFee.setBigDecimalValue(new BigDecimal(0));
					acctLookupResponse.setConvenienceFeeAmt(convFee);

				} else {
					// The fee lookup uses the service state from the cash inquiry's location state
					// code, not from the billing address.
					String serviceStateCode = null;
					if (!MiscUtils.isStringNullOrEmpty(xcashCashInqRespWrapper
							.getResponseData().getLocStateCode())) {

						serviceStateCode = xcashCashInqRespWrapper
								.getResponseData().getLocStateCode();

					}

					String inputChannelCode = accountLookUpRequestWrapper
							.getInputChannelCode();
					try {
						// If the state or the input channel is missing, no fee is set here; the
						// retriever's own fee below may still supply one.
						if (!MiscUtils.isStringNullOrEmpty(serviceStateCode)
								&& !MiscUtils
								.isStringNullOrEmpty(inputChannelCode)) {
							// Fee comes from the helper keyed by state, channel and customer type.
							// Example: a CON customer with a state code and channel gets the
							// helper's amount, or 0 when it returns null.
							BigDecimal convFeeD = AccountLookupSvcHelper
									.getConvenienceFeeAmount(serviceStateCode,
											inputChannelCode,
											acctLookupResponse
													.getCustomerType().toString());

							MonetaryT convFee = MonetaryT.Factory.newInstance();
							if (convFeeD != null) {
								logger.debug("convFeeD" + convFeeD);
								convFee.setBigDecimalValue(convFeeD);
								convFee.setCurrency("USD");
								acctLookupResponse.setConvenienceFeeAmt(convFee);
							} else {
								logger.debug("No convenience fee defined for state cd"
										+ serviceStateCode
										+ "Input channel type"
										+ inputChannelCode);
								convFee.setBigDecimalValue(new BigDecimal(0));
								acctLookupResponse.setConvenienceFeeAmt(convFee);
							}
						}
					} catch (Exception e) {
						MonetaryT convFee = MonetaryT.Factory.newInstance();
						convFee.setCurrency("USD");
						convFee.setBigDecimalValue(new BigDecimal(0));
						acctLookupResponse.setConvenienceFeeAmt(convFee);
						logger.error(
								"Exception caught while setting the Convenience Fee Amount",
								e);

					}

				}
			}
			// Transaction id, channel and source application are echoed from the request wrapper;
			// if the request could not be read, these come from the empty default wrapper.
			acctLookupResponse.setSrcSystemTranId(accountLookUpRequestWrapper
					.getSrcSystemTranId());
			acctLookupResponse.setInputChannelId(accountLookUpRequestWrapper
					.getInputChannelCode());

			String sourceApplicationCode = accountLookUpRequestWrapper
					.getSourceApplicationCode();
			acctLookupResponse.setSrcApplicationId(sourceApplicationCode);

			if (adrWrapper.getAdjustedDueAmt() != null) {
				acctLookupResponse.setAdjustedDueAmt(adrWrapper
						.getAdjustedDueAmt());
			}

			if (!MiscUtils.isStringNullOrEmpty(adrWrapper
					.getVendorCustomerId())) {
				acctLookupResponse.setVendorCustomerId(adrWrapper
						.getVendorCustomerId());
			}

			if (!MiscUtils.isStringNullOrEmpty(adrWrapper.getEmail())) {
				acctLookupResponse.setEmail(adrWrapper.getEmail());

			}

			if (adrWrapper.getACHAllowedFlag() != null) {
				acctLookupResponse.setACHAllowedFlag(adrWrapper
						.getACHAllowedFlag());
			}
			
			// Set after the computed fee, so a retriever-supplied convenience fee overwrites the
			// value chosen above.
			if (adrWrapper.getConvenienceFeeAmt() != null) {
				acctLookupResponse.setConvenienceFeeAmt(adrWrapper
						.getConvenienceFeeAmt());
			}

			if (adrWrapper.getPaymentMethod() != null) {

				acctLookupResponse.setPaymentMethod(PaymentMethod.Enum.forString(adrWrapper.getPaymentMethod()
								.toString()));
			
			}
		

			if (adrWrapper.getCreditClass() != null) {
				acctLookupResponse.setCreditClass(CreditClass.Enum.forString(adrWrapper.getCreditClass()
								.toString()));
			}

			// The retriever's pending due amount fills the response's pending payment amount
			// field.
			if (adrWrapper.getPedingDueAmt() != null) {
				acctLookupResponse.setPendingPmtAmt(adrWrapper
						.getPedingDueAmt());
			}

			if (adrWrapper.getUnpaidBalanceAmt() != null) {
				acctLookupResponse.setUnpaidBalanceAmt(adrWrapper
						.getUnpaidBalanceAmt());
			}

			// Wrapping in the document type makes xmlText emit the AcctLookupResponse element
			// itself; the subservice data stores that as a string, not as nested XML.
			AcctLookupResponseDocument acctLookupResponseDocument = AcctLookupResponseDocument.Factory
					.newInstance();

			acctLookupResponseDocument.setAcctLookupResponse(acctLookupResponse);
			accountLookupSubServiceData
					.setAcctLookupResponse(acctLookupResponseDocument.xmlText());

		}

		logger.debug(" - buildAccountLookupSubServiceData");
		return accountLookupSubServiceData;
	}

	

	/**
	 * This method converts the customer address from the account data retriever response to a EPWFAddressT object
	 * 
	 * @param addr
	 *            - of type CustomerAddress
	 * @return EPWFAddressT
	 */
	private EPWFAddressT convertBillingAddress(CustomerAddress addr) {
		logger.debug("(+)convertBillingAddress(BillingAddress addr)");

		// A null address gives null. The only caller already checks for null, so this guards only
		// direct calls.
		if (addr == null)
			return null;

		EPWFAddressT billingAddr = null;
		try {
			billingAddr = EPWFAddressTDocument.EPWFAddressT.Factory
					.newInstance();
			// Address type is always BLG, whatever kind of address the retriever supplied.
			billingAddr.setAddressType(AddressType.BLG);
			if (addr.getStreetAddress1() != null) {

				billingAddr.setStreetAddress1(addr.getStreetAddress1());

			}
			if (addr.getStreetAddress2() != null) {

				billingAddr.setStreetAddress2(addr.getStreetAddress2());

			}

			if (addr.getCity() != null) {

				billingAddr.setCity(addr.getCity());

			}

			// State is converted by string value between the two schema enum types.
			if (addr.getStateProvince() != null) {

				billingAddr.setStateProvince(StateProvince.Enum
								.forString(addr.getStateProvince().toString()));
			}

			if (addr.getPostalCode() != null) {
				billingAddr.setPostalCode(addr.getPostalCode());
			}
			
		} catch (Exception e) {
			// On an exception, the partly filled address is still returned, with the fields set
			// before the failure.
			logger.error("Exception caught while parsing the Billing Address from XCASH response: \n"
					+ e);
		}
		logger.debug("(-)convertBillingAddress(BillingAddress addr)");
		return billingAddr;
	}

	

	/**
	 * Returns at most one MULTIDATA entry. A null wrapper gives an empty list and no status gives
	 * NO_RESPONSE FAILURE. A status other than SUCCESS gives FAILURE when it is FAILURE and
	 * WARNING otherwise. SUCCESS with return code 0100 gives FAILURE, and any other SUCCESS gives
	 * nothing.
	 */
	private List<ErrorList> getErrorsFromXcashMultiInqResponse(
			XcashMultipleInquiryResponseWrapper multiInqResponseWrapper) {
		logger.debug("(+) getErrorsFromXcashMultiInqResponse");
		List<ErrorList> errorCodesList = new ArrayList<ErrorList>();
		ErrorList error = null;
		if (multiInqResponseWrapper != null) {
			error = ErrorList.Factory.newInstance();
			if (multiInqResponseWrapper.getResponseStatus() != null) {												
				// The status comparison ignores case, so success in lower case also counts as
				// SUCCESS.
				if (!"SUCCESS".equalsIgnoreCase(multiInqResponseWrapper.getResponseStatus().getReturnStatus())) {
					error.setErrorCode(multiInqResponseWrapper.getResponseStatus().getReturnCode());
					error.setErrorMessage(multiInqResponseWrapper.getResponseStatus().getReturnStatusMessage());
					error.setErrorSource(ErrorSource.MULTIDATA);

					if ("FAILURE".equalsIgnoreCase(multiInqResponseWrapper.getResponseStatus().getReturnStatus())) {
						error.setStatus(Status.FAILURE);
					} else {
						error.setStatus(Status.WARNING);
					}
					errorCodesList.add(error);
				} else if("0100".equalsIgnoreCase(multiInqResponseWrapper
						.getResponseStatus().getReturnCode())){
						// return code 0100 is treated as a failure
						error.setErrorCode(multiInqResponseWrapper.getResponseStatus().getReturnCode());
						error.setErrorMessage(multiInqResponseWrapper.getResponseStatus().getReturnStatusMessage());
						error.setErrorSource(ErrorSource.MULTIDATA);
						error.setStatus(Status.FAILURE);
						errorCodesList.add(error);
					
				}
			}
			else {
				// The no-status branch builds its own fresh entry with a fixed code and message,
				// since the response supplies none.
				error = ErrorList.Factory.newInstance();
				error.setErrorCode(EPWFCommonErrorCodes.NO_RESPONSE_FROM_XCASH_MULTI_DATA);
				error.setErrorMessage("NO RESPONSE FROM XCASH MULTIPLE DATA INQUIRY");
				error.setErrorSource(ErrorSource.MULTIDATA);
				error.setStatus(Status.FAILURE);
				errorCodesList.add(error);
			}

		}
		logger.debug("Error list from XcashMultipleInquiry ::" + errorCodesList);
		logger.debug("(-) getErrorsFromXcashMultiInqResponse");
		return errorCodesList;
	}

	/**
	 * Same decision table as the multiple-inquiry method, tagged CASHDATA and using the cash
	 * no-response code. Example: status WARNING with code 0200 gives one WARNING entry with code
	 * 0200.
	 */
	private List<ErrorList> getErrorsFromXcashCashDataInqResponse(
			XcashCashInquiryResponseWrapper cashInqResponsewrapper) {
		logger.debug(" (+) getErrorsFromXcashCashDataInqResponse");
		List<ErrorList> errorCodesList = new ArrayList<ErrorList>();
		ErrorList error = null;
		if (cashInqResponsewrapper != null) {
			error = ErrorList.Factory.newInstance();
			if (cashInqResponsewrapper.getResponseStatus() != null) {
				
				// Any status other than SUCCESS produces an entry here; only FAILURE is marked
				// FAILURE, every other value WARNING.
				if (!"SUCCESS".equalsIgnoreCase(cashInqResponsewrapper.getResponseStatus().getReturnStatus())) {
					error.setErrorCode(cashInqResponsewrapper.getResponseStatus().getReturnCode());
					error.setErrorMessage(cashInqResponsewrapper.getResponseStatus().getReturnStatusMessage());
					error.setErrorSource(ErrorSource.CASHDATA);

					if ("FAILURE".equalsIgnoreCase(cashInqResponsewrapper.getResponseStatus().getReturnStatus())) {
						error.setStatus(Status.FAILURE);
					} else {
						error.setStatus(Status.WARNING);
					}
					errorCodesList.add(error);
				} else if("0100".equalsIgnoreCase(cashInqResponsewrapper
						.getResponseStatus().getReturnCode())){
						// return code 0100 is treated as a failure
						error.setErrorCode(cashInqResponsewrapper.getResponseStatus().getReturnCode());
						error.setErrorMessage(cashInqResponsewrapper.getResponseStatus().getReturnStatusMessage());
						error.setErrorSource(ErrorSource.CASHDATA);
						error.setStatus(Status.FAILURE);
						errorCodesList.add(error);
				}
			} else {
				// Entry for a missing status, which execute later also treats as a failed call.
				error = ErrorList.Factory.newInstance();
				error.setErrorCode(EPWFCommonErrorCodes.NO_RESPONSE_FROM_XCASH_CASH_DATA);
				error.setErrorMessage("NO RESPONSE FROM XCASH CASH DATA INQUIRY");
				error.setErrorSource(ErrorSource.CASHDATA);
				error.setStatus(Status.FAILURE);
				errorCodesList.add(error);
			}
		}
		logger.debug("Error list from XcashashInquiry ::" + errorCodesList);
		logger.debug(" (-) getErrorsFromXcashCashDataInqResponse");
		return errorCodesList;
	}

	/**
	 * Serializes the given response as it stands into the document's response string. It needs the
	 * AccountLookupSubServiceData element to exist already, as execute creates it before calling.
	 */
	private void buildXmlResponse(
			AccountLookupSubServiceDataDocument accountLookupSubServiceDataDocument,
			AcctLookupResponse acctLookupResponse) {
		logger.debug("(+)buildXmlResponse");
		AccountLookupSubServiceData accountLookupSubServiceData = AccountLookupSubServiceData.Factory
				.newInstance();

		AcctLookupResponseDocument acctLookupResponseDocument = AcctLookupResponseDocument.Factory
				.newInstance();

		// The response is wrapped and serialized the same way as in the full build, so both paths
		// produce the same string format.
		acctLookupResponseDocument.setAcctLookupResponse(acctLookupResponse);
		accountLookupSubServiceData
				.setAcctLookupResponse(acctLookupResponseDocument.xmlText());

		accountLookupSubServiceDataDocument
				.getAccountLookupSubServiceData().setAcctLookupResponse(
						accountLookupSubServiceData.getAcctLookupResponse());
		logger.debug("(-)buildXmlResponse");
	}

	/**
	 * Builds the one INVALID_BAN entry for the early exit; unlike the inquiry entries, it sets no
	 * error source.
	 */
	private List<ErrorList> getErrorsFromSetBillingAcctIdForXCash() {
		logger.debug(" (+) getErrorsFromSetBillingAcctIdForXCash");
		List<ErrorList> errorCodesList = new ArrayList<ErrorList>();
		ErrorList error = null;

		error = ErrorList.Factory.newInstance();
		error.setErrorCode(EPWFCommonErrorCodes.INVALID_BAN);
		error.setErrorMessage("Invalid BAN");
		error.setStatus(Status.FAILURE);
		errorCodesList.add(error);

		logger.debug("Error list from setBillingAcctIdForXCash ::" + errorCodesList);
		logger.debug(" (-) getErrorsFromSetBillingAcctIdForXCash");
		return errorCodesList;
	}
}
