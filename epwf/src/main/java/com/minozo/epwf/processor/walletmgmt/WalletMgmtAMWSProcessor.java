/*
 * Fetches payment information for a billing account from the AMWS service. process builds an
 * AccountManagementInvariantIdRequestWrapper from an RCRRequestHelper, then sends its XML through
 * AxisWebServiceManager and returns the response values joined into one string. Credentials,
 * service URL, timeout and function name all come from the EPWF.AMWSAdapters property group.
 * Failures surface as EPWFProcessorException carrying an error-code list, and property and
 * connection failures also raise alarm messages.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.amws.bim.xmlSchema.ARTISRequestHeaderDocument;
import com.minozo.amws.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.amws.xmlSchema.ActionDocument;
import com.minozo.amws.xmlSchema.BillingApplicationNameDocument;
import com.minozo.amws.xmlSchema.BillingIdInfoDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.AxisWebServiceManager;
import com.minozo.epwf.processor.EPWFProcessorErrorCode;
import com.minozo.epwf.processor.EPWFProcessorException;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdRequestWrapper;
import com.minozo.epwf.wrappers.amws.RCRRequestHelper;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the processor for handling the wallet management service in AMWS.
 * 
 */
public class WalletMgmtAMWSProcessor {

	private static Log logger = LogFactory.getLog(WalletMgmtAMWSProcessor.class);

	/**
	 * Credentials and endpoint properties are looked up on each call, not cached in this class.
	 */
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	/**
	 * The build must succeed before any network call. Each step's EPWFProcessorException is
	 * rethrown as a new exception with the same error-code list and message, so callers see the
	 * same codes whichever step failed.
	 */
	public String process(RCRRequestHelper request) throws EPWFProcessorException {

		logger.info("process (+)");
		AccountManagementInvariantIdRequestWrapper amwsRequest = null;
		String amwsResponse = null;
		try {
			amwsRequest = buildAMWSRequest(request);
		} catch (EPWFProcessorException e) {
			throw new EPWFProcessorException(e.getErrorCodeList(), e.getMessage());
		}
		try {

			amwsResponse = invokeAMWSGetPaymentInformation(amwsRequest);

		} catch (EPWFProcessorException e) {
			throw new EPWFProcessorException(e.getErrorCodeList(), e.getMessage());
		}

		logger.info("process (-)");
		return amwsResponse;
	}

	/**
	 * @param amwsRequest
	 *            the request data.
	 * @return AccountManagementInvariantIdRequestWrapper
	 */
	private AccountManagementInvariantIdRequestWrapper buildAMWSRequest(RCRRequestHelper amwsRequest)
			throws EPWFProcessorException {

		logger.info("buildAMWSRequest (+)");
		// Each schema part is created from its Factory, filled in below, then attached to the
		// wrapper at the end.
		AccountManagementInvariantIdRequestWrapper amwsReq = new AccountManagementInvariantIdRequestWrapper();

		ARTISRequestHeaderDocument.ARTISRequestHeader header = ARTISRequestHeaderDocument.ARTISRequestHeader.Factory.newInstance();
		AuthenticationInfoT authInfo = AuthenticationInfoT.Factory.newInstance();
		BillingIdInfoDocument.BillingIdInfo billingIdInfo = BillingIdInfoDocument.BillingIdInfo.Factory.newInstance();
		TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchema = TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory.newInstance();

		header.setHierarchyCalloutFlag(false);
		header.setARTISCorrelationId("EPWF");

		// The request declares version 1.0 of the named XSD.
		targetSchema.setTargetXSDName("PaymentIdInfoRequest_v02_00.xsd");
		targetSchema.setMajorVersionNumber(new BigDecimal(1));
		targetSchema.setMinorVersionNumber(new BigDecimal(0));

		try {
			// A failed property read raises alarm 5006 and throws with error code 5006, so no
			// request is built without credentials.
			authInfo.setAuthenticationId(propertyManager.getStringProperty("EPWF.AMWSAdapters",
					"amws.UserName"));
			authInfo.setAuthenticationPassword(propertyManager.getStringProperty("EPWF.AMWSAdapters",
					"amws.Password"));
		} catch (PropertyException pe) {
			AlarmLogger.sendMessage("5006");
			logger.debug("Exception occured while reading AMWS authentication info from the properties", pe);
			EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode("5006");
			epwfErrorCode
					.setErrorMessage("Exception occured while reading AMWS authentication info from the properties");
			List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			throw new EPWFProcessorException(processorErrorCodeList, pe.getMessage());
		}

		// The four CRIS billing application ids all map to the single CRIS name; any other id is
		// looked up by its own string in the AMWS enum.
		if (amwsRequest.getBillingApplicationId().toString()
				.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS.toString())
				|| amwsRequest.getBillingApplicationId().toString()
						.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_C.toString())
				|| amwsRequest.getBillingApplicationId().toString()
						.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_E.toString())
				|| amwsRequest.getBillingApplicationId().toString()
						.equalsIgnoreCase(BillingApplicationIdDocument.BillingApplicationId.CRIS_W.toString())) {
			billingIdInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.CRIS);
		} else {
			billingIdInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.Enum
					.forString(amwsRequest.getBillingApplicationId().toString()));
		}
		billingIdInfo.setBillingAcctId(amwsRequest.getBillingAccountId());

		amwsReq.setARTISReqHeaderInfo(header);
		amwsReq.setTargetSchemaVersionUsed(targetSchema);
		amwsReq.setAuthenticationInfo(authInfo);
		amwsReq.setAction(ActionDocument.Action.GETCREATE);
		amwsReq.setBillingIdInfo(billingIdInfo);
		// For AMWS - SBG is the valid 'CustomerType' and so passing that value
		// for BLS.
		try {
			// Any exception here, including one from a null customer type, is logged at debug and
			// leaves the customer type unset; the request is still built.
			if (CustomerTypeDocument.CustomerType.BLS.toString().equals(amwsRequest.getCustomerType().toString())) {
				amwsReq.setCustomerType(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.SBG);
			} else {
				amwsReq.setCustomerType(com.minozo.amws.xmlSchema.CustomerTypeDocument.CustomerType.Enum
						.forString(amwsRequest.getCustomerType().toString()));
			}
		} catch (Exception e) {
			// swallow the invalid customer type exception.
			logger.debug("Invalid Customer Type For AMWS request. Customer Type in DB =  "
					+ amwsRequest.getCustomerType());
		}

		// The message source system is copied from the incoming EPWF header; a missing header
		// raises a runtime exception that process does not catch.
		amwsReq.setMessageSrcSystem(amwsRequest.getEPWFHeaderInfo().getMessageSrcSystem());

		// The request XML carries the AMWS credentials, so it is not logged.
		logger.info("AWMS Request built.");
		logger.info("buildAMWSRequest (-)");
		return amwsReq;
	}

	public String invokeAMWSGetPaymentInformation(AccountManagementInvariantIdRequestWrapper amwsReq)
			throws EPWFProcessorException {

		logger.info("invokeAMWSGetPaymentInformation(+)");
		try {
			String wsdlLocation = propertyManager.getStringProperty("EPWF.AMWSAdapters",
					"amws.WSURL");
			// The operation name is fixed, and the timeout is passed on as the property's string
			// value.
			String operationName = "process";
			String timeOut = propertyManager.getStringProperty("EPWF.AMWSAdapters",
					"WalletMgmt.TimeOutInMilliSec");
			// The invocation receives the request XML first and the configured function name
			// second.
			List<String> requestList = new ArrayList<String>();
			requestList.add(amwsReq.getXml());
			String functionName = propertyManager.getStringProperty("EPWF.AMWSAdapters",
					"amws.FunctionName");
			requestList.add(functionName);
			// The request XML carries the AMWS credentials, so it is not logged.
			logger.info("REQUEST: sending AMWS request.");
			StringBuffer resp = new StringBuffer();
			Map<String, Object> map = null;
			try {

				AxisWebServiceManager wsMgr = new AxisWebServiceManager(wsdlLocation, operationName, timeOut);
				map = wsMgr.invoke(requestList);

			} catch (Exception e) {
				// Any connection or invocation failure raises alarm 4002 and is reported with
				// error code 10002.
				AlarmLogger.sendMessage("4002");
				logger.error("Exception occurred while connecting to AMWS(RCR) service.");
				EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
				epwfErrorCode.setErrorCode("10002");
				epwfErrorCode.setErrorMessage("No Response from AMWS.");
				List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
				processorErrorCodeList.add(epwfErrorCode);
				throw new EPWFProcessorException(processorErrorCodeList, e.getMessage());
			}

			// The response is all returned map values concatenated in the map's key iteration
			// order; a single-entry map yields just that value. A null map fails here and is
			// reported through the generic catch.
			for (String key : map.keySet()) {
				resp.append(map.get(key));
			}
			logger.info("\n ******************\n AMWS RESPONSE \n ********************* \n" + resp);
			logger.debug("invokeAMWSGetPaymentInformation(+)");

			return resp.toString();
		} catch (EPWFProcessorException e) {
			// This catch sits before the generic one, so the 10002 error list thrown above keeps
			// its codes instead of being replaced by a null list.
			throw new EPWFProcessorException(e.getErrorCodeList(), e.getMessage());

		} catch (PropertyException e) {
			// A failed read of the URL, timeout or function name raises alarm 5006 and error code
			// 5006.
			AlarmLogger.sendMessage("5006");
			logger.error("Exception occured while reading AMWS WSURL info from the properties", e);
			EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode("5006");
			epwfErrorCode.setErrorMessage("Exception occured while reading AMWS WSURL info from the properties");
			List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			logger.info("invokeAMWSGetPaymentInformation(-)");
			throw new EPWFProcessorException(processorErrorCodeList, e.getMessage());
		} catch (Exception e) {
			logger.info("invokeAMWSGetPaymentInformation(-)");
			// Any other failure is thrown with a null error-code list, so callers cannot rely on
			// the list being present.
			throw new EPWFProcessorException(null, e.getMessage());
		}

	}

}
