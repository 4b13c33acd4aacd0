/*
 * Sends a payment's order activation request to the DVAR service over HTTP and turns the reply
 * into the activity's return code. getRequestData builds the request XML from the
 * DvarOrderActivationService application properties and from the Payment found for the master
 * request id. invoke sends that XML on the HTTP connection. handleAdapterSuccess and
 * handleAdapterFailure map the outcome to CONTINUE or FAILED. On failure, updateErrorCode stores
 * an error document in the UpdatePaymentService_UpdatePmtSubSvcData variable.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.dvar.orderActivation.xmlSchema.OrderActivationResponse;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.dvar.DVAROrderActivationRequestWrapper;
import com.minozo.epwf.wrappers.dvar.DVAROrderActivationResponseWrapper;
import com.minozo.epwf.xmlSchema.UpdatePaymentSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.UpdatePaymentSubServiceDataDocument.UpdatePaymentSubServiceData;
import com.minozo.epwf.xmlSchema.UpdatePaymentSubServiceDataDocument.UpdatePaymentSubServiceData.ErrorList;
import com.minozo.mdw.common.utilities.HttpHelper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.RestfulServiceAdapter;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.util.DateUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Calls the DVAR Order Activation service for a payment and records the
 * outcome as the activity's return code.
 */

public class DvarServiceWSAdapterActivity extends RestfulServiceAdapter {

	private static final long serialVersionUID = 0x01;
	private static Log logger = LogFactory
			.getLog(DvarServiceWSAdapterActivity.class);

	@Override
	protected Object openConnection() throws ConnectionException {

		return super.openConnection();
	}

	/**
	 * Sends the request with the configured HTTP method on the connection passed in, which must be
	 * an HttpURLConnection. POST and PUT send requestData's string form as the body, while GET and
	 * DELETE ignore it. handleAdapterSuccess later casts the returned object to String.
	 */
	@Override
	public Object invoke(Object conn, Object requestData)
			throws AdapterException {
		Object response = null;
		HttpHelper httpHelper = null;
		try {
			httpHelper = new HttpHelper((HttpURLConnection) conn);
			
			// set timeouts
            int connectTimeout = getConnectTimeout();
            // A timeout of zero or less leaves the connection's own setting in place.
            if (connectTimeout > 0) httpHelper.setConnectTimeout(connectTimeout);
            int readTimeout = getReadTimeout();
            if (readTimeout > 0) httpHelper.setReadTimeout(readTimeout);
            
          // set headers
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/xml");
            httpHelper.setHeaders(headers);
			
			// invoke according to specified method
			String method = getHttpMethod();
			if (method.equals("GET")) {
	            response = httpHelper.get();
			} else if (method.equals("POST")) {
	            response = httpHelper.post(requestData.toString());
	        } else if (method.equals("PUT")) {
	            response = httpHelper.put(requestData.toString());
	        } else if (method.equals("DELETE")) {
	            response = httpHelper.delete();
	        } else {
	            // This is thrown inside the try, so one of the handlers below catches it and
	            // rethrows it as a new AdapterException.
	            throw new AdapterException("Unsupported HTTP Method: " + method);
	        }
		} catch (IOException ex) {
		    // possibly retryable error
            AdapterException adapEx = new AdapterException(-1/*code*/,ex.getMessage(), ex);
            // I/O failures always carry code -1, and only those that isRetryable accepts are
            // flagged for retry.
            if (isRetryable(ex)) adapEx.setIsRetryableError(true);
            throw adapEx;
        } catch (Exception ex) {
            // probably not retryable
            int code = -1;
            // Once the helper exists, the HTTP response code replaces -1 as the exception's code.
            if (httpHelper != null) code = httpHelper.getResponseCode();
            throw new AdapterException(code/*code*/,ex.getMessage(), ex);
        }
		return response;
		
	}

	@Override
	protected Object getRequestData() throws ControlledActivityException {
		// Every property below is read from the DvarOrderActivationService group and passed
		// through replaceEmptyTagValueFromProp, so a property set to EMPTY_TAG becomes an empty
		// element rather than that literal text.
		DVAROrderActivationRequestWrapper dvarRequestWrapper = new DVAROrderActivationRequestWrapper();
		//get the securityInfo from property	
			String app = MiscUtils.getApplicationProperty("DvarOrderActivationService", "SecurityInfoApp");
			String env = MiscUtils.getApplicationProperty("DvarOrderActivationService", "SecurityInfoEnv");
			String opId = MiscUtils.getApplicationProperty("DvarOrderActivationService", "SecurityInfoOperatorId");
			String pwd = MiscUtils.getApplicationProperty("DvarOrderActivationService", "SecurityInfoPassword");
			String un = MiscUtils.getApplicationProperty("DvarOrderActivationService", "SecurityInfoUserName");
			app = replaceEmptyTagValueFromProp(app);
			env = replaceEmptyTagValueFromProp(env);
			opId = replaceEmptyTagValueFromProp(opId);
			pwd = replaceEmptyTagValueFromProp(pwd);
			un = replaceEmptyTagValueFromProp(un);
	        // The security date is the current date as eight digits: year, then month, then day.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	        dvarRequestWrapper.setSecurityInfo(app, env, sdf.format(new Date()), opId, pwd, un);
	        //get the MessageAddressing from property	
	        String sourceSystem= MiscUtils.getApplicationProperty("DvarOrderActivationService", "MessageAddressingSrcSystem");
            String tranId = MiscUtils.getApplicationProperty("DvarOrderActivationService", "MessageAddressingTranId");
            sourceSystem =  replaceEmptyTagValueFromProp(sourceSystem);
            tranId = replaceEmptyTagValueFromProp(tranId);
	         
	        // sourceSystem and tranId are reused in setOrderActivation below, so both sections
	        // carry the same values.
	        dvarRequestWrapper.setMessageAddressing(sourceSystem, Calendar.getInstance(), tranId);
	        //get the OrgId from property	
	        String orgId = MiscUtils.getApplicationProperty("DvarOrderActivationService", "OrgId");
	        orgId = replaceEmptyTagValueFromProp(orgId);
	        dvarRequestWrapper.setOrgId(orgId);
	        
	        String orderAction = MiscUtils.getApplicationProperty("DvarOrderActivationService", "OrderActivationOrderAction");
	        String dealerCode = MiscUtils.getApplicationProperty("DvarOrderActivationService", "OrderActivationDealerCode");
	        String holdInd = MiscUtils.getApplicationProperty("DvarOrderActivationService", "OrderActivationHoldInd");
	        String orderReleaseTime = MiscUtils.getApplicationProperty("DvarOrderActivationService", "OrderActivationOrderReleaseTime");
	        
	        orderAction = replaceEmptyTagValueFromProp(orderAction);
	        dealerCode = replaceEmptyTagValueFromProp(dealerCode);
	        holdInd = replaceEmptyTagValueFromProp(holdInd);
            orderReleaseTime = replaceEmptyTagValueFromProp(orderReleaseTime);
	        String subscriptionType = MiscUtils.getApplicationProperty("DvarOrderActivationService", "SubscriptionType");
	        String subscriptionIntervalType = MiscUtils.getApplicationProperty("DvarOrderActivationService", "SubscriptionIntervalType");
	        subscriptionType = replaceEmptyTagValueFromProp(subscriptionType);
	        subscriptionIntervalType = replaceEmptyTagValueFromProp(subscriptionIntervalType);

	        PaymentDao payDao = null;
	        Payment payment = null;
			String orderNumber = null;
	        // Anything thrown from here on is logged as fatal and rethrown as
	        // ControlledActivityException. That includes a non-numeric master request id, no
	        // payment for that id (orderNumber stays null and BigInteger rejects it) and an order
	        // number that BigInteger cannot parse.
	        try {
				payDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
				// The payment is looked up by the workflow's master request id, which must parse
				// as a long.
				payment = payDao.findEntityById(Long.valueOf(getMasterRequestId()));
				if(payment != null){
					orderNumber = payment.getOrderNo();
				}
		        dvarRequestWrapper.setOrderActivation(sourceSystem, Calendar.getInstance(), tranId, 
		        		dealerCode, holdInd, orderAction, new BigInteger(orderNumber), orderReleaseTime);
		            
		        dvarRequestWrapper.setOfferId("");        
		        dvarRequestWrapper.setBillingAccountId(payment.getBillingApplicationAccntId());
		        dvarRequestWrapper.setPaymentAmount(payment.getPaymentAmt().toString());
		        // The payment date is the current time, formatted as month-day-year with 24-hour
		        // time.
		        dvarRequestWrapper.setPaymentDate(DateUtil.formatDate(new Date(), "MM-dd-yyyy HH:mm:ss"));
		        dvarRequestWrapper.setAutoPayInd("Y");
	        
		        dvarRequestWrapper.setSubscriptionType(subscriptionType);
		        dvarRequestWrapper.setSubscriptionIntervalType(subscriptionIntervalType);
		       
		        String cardTypeCode =  payment.getCardTypeCd();
		        // A null or empty card type code falls back to the payment type CARD; any other
		        // value is sent as it is.
		        if (cardTypeCode == null || "".equals(cardTypeCode))	{
		        	dvarRequestWrapper.setPaymentType("CARD");
		        }else{		        	
		        	dvarRequestWrapper.setPaymentType(cardTypeCode);
		        }
		        // The confirmation number sent to DVAR is the payment's id in string form.
		        dvarRequestWrapper.setPaymentConfNo(payment.getPaymentId().toString());
	        } catch (Exception ex) {
	        	logger.fatal(ex.getMessage(), ex);
				throw new ControlledActivityException(ex.getMessage(),ex);
			} 
	
	        // the request XML carries the security credentials, so it is not logged
	        logger.info("Request XML Formed");
	        return dvarRequestWrapper.getXml();
	    }
	 
	 
	/**
	 * Casts the response to String, parses it with the DVAR response wrapper and branches on the
	 * return code. A code of -1 records the DVAR error and sets FAILED; any other value sets
	 * CONTINUE. A response that is not a String, or XML the wrapper cannot parse, ends in
	 * ControlledActivityException instead of a return code.
	 */
	@Override
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		logger.info(" (+) handleAdapterSuccess");
		logger.info("Received response from DVAR Order Activation Service for PPP");
		int retCode = 0;
		
		try {
			DVAROrderActivationResponseWrapper responseWrapper = new DVAROrderActivationResponseWrapper(
					(String) response);
			if (responseWrapper != null) {
				OrderActivationResponse orderActivationResp = responseWrapper.getOrderActivationResponseDocument().
						getOrderActivationResponse();
				retCode = orderActivationResp.getReturnCode();
				if (retCode == -1) {
					logger.info("Received Error Respose from DVAR" + orderActivationResp);
					updateErrorCode(EPWFCommonErrorCodes.ERROR_RESPONSE_FROM_DVAR,EPWFCommonErrorCodes.ERROR_RESPONSE_FROM_DVAR_MSG);
					setReturnCode("FAILED");
				} else {
					logger.info("Recevied Success Response from DVAR");
					logger.info("Response code received is: "+responseWrapper.getResponseCode());
					logger.info("Response message received is: "+responseWrapper.getResponseMessage());
					setReturnCode("CONTINUE");
				}
			} else {
				AlarmLogger
						.sendMessage("4037");
				updateErrorCode(EPWFCommonErrorCodes.NULL_RESPONSE_FROM_DVAR,EPWFCommonErrorCodes.NULL_RESPONSE_FROM_DVAR_MSG);
				setReturnCode("FAILED");
			}
		} catch (XmlException e) {
			throw new ControlledActivityException(
					"Failed to parse response from DVAR for Order Activation");
		} catch (Exception e) {
			// This also catches a ControlledActivityException from updateErrorCode and rewraps it
			// with the original message appended.
			throw new ControlledActivityException(
					"Failed Response From DVAR for Order Activation"
							+ e.getMessage());
		}
		logger.info(" (-) handleAdapterSuccess (-)");
	}

	/**
	 * The error code and cause are not used: every transport failure is recorded as a DVAR connect
	 * error, raises the same alarm message as the other failure path and sets FAILED.
	 */
	@Override
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		updateErrorCode(EPWFCommonErrorCodes.CONNECT_ERROR_FROM_DVAR,EPWFCommonErrorCodes.CONNECT_ERROR_FROM_DVAR_MSG);
		AlarmLogger.sendMessage("4037");
		setReturnCode("FAILED");
	}
	
	/**
	 * Maps the sentinel property value EMPTY_TAG to an empty string; null and every other value
	 * come back unchanged. For example, EMPTY_TAG gives an empty string and ABC gives ABC.
	 */
	private String replaceEmptyTagValueFromProp(String propVar) {
		final String EMPTY_TAG = "EMPTY_TAG";
		String retVal = propVar;
		if (EMPTY_TAG.equals(propVar)) {
			retVal = "";
		}
		return retVal;
	}
	
	 /**
	  * Builds an UpdatePaymentSubServiceData document with one error entry carrying the given code
	  * and message. It stores the document in the UpdatePaymentService_UpdatePmtSubSvcData
	  * variable under the XmlObject type.
	  */
	 private void updateErrorCode(String errorCode,String errorMessage) throws ControlledActivityException{
		 	
			UpdatePaymentSubServiceDataDocument updatePaymentSubServiceDataDocument = UpdatePaymentSubServiceDataDocument.Factory.newInstance();
			UpdatePaymentSubServiceData  subServicedata = UpdatePaymentSubServiceDataDocument.UpdatePaymentSubServiceData.Factory.newInstance();
			ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
			com.minozo.epwf.xmlSchema.UpdatePaymentSubServiceDataDocument.UpdatePaymentSubServiceData.ErrorList error = UpdatePaymentSubServiceDataDocument.UpdatePaymentSubServiceData.ErrorList.Factory.newInstance();
			error.setErrorCode(errorCode);
			error.setErrorMessage(errorMessage);
			errorArrayList.add(error);
        
			// The list only ever holds the one error built above, so the resulting array has
			// length one.
			subServicedata.setErrorListArray(errorArrayList.toArray(new ErrorList[errorArrayList.size()]));
			
			updatePaymentSubServiceDataDocument.setUpdatePaymentSubServiceData(subServicedata);
			super.setParameterValueAsDocument("UpdatePaymentService_UpdatePmtSubSvcData",XmlObject.class.getName(), updatePaymentSubServiceDataDocument);
		}
}
