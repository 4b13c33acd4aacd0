/*
 * Adds a memo note to the account behind a payment through the ENS memo SOAP service.
 * getRequestData reads the payment whose id is the master request id and chooses the account
 * number to write to. It builds an AddNewMemoRequest with that account, the memo text from a
 * process parameter, and security values read from properties. openConnection makes a SOAP stub
 * for the configured WSDL URL with the TIMEOUT attribute, and invoke calls addNewMemo on it. The
 * payment and paymentId fields carry state from getRequestData to the two handlers, so
 * getRequestData must run before either handler.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurytel.www.MemoWS.AddNewMemoRequest;
import com.centurytel.www.MemoWS.MemoType;
import com.centurytel.www.MemoWS.MemoWS;
import com.centurytel.www.MemoWS.MemoWSServiceSoapBindingStub;
import com.centurytel.www.MemoWS.MemoWSV1ServiceLocator;
import com.centurytel.www.MemoWS.SecurityInfo;
import com.centurytel.www.MemoWS.ServiceResponse;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * This Adaptor call the ENS Web service.
 */

public class ENSPutNoteAdapterActivity extends MDWWebServiceAdapter {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ENSPutNoteAdapterActivity.class);
	protected ServiceLocator serviceLocator;
	/**
	 * Looked up from the ServiceLocator again on every getRequestData call and used only there.
	 */
	PaymentDao paymentDao = null;
	/**
	 * Loaded in getRequestData and read by handleAdapterSuccess, so that
	 * handler assumes the payment lookup succeeded.
	 */
	Payment payment = null;
	/**
	 * Name of the activity attribute that getTimeOut reads for the stub timeout.
	 */
	private final static String TIMEOUT = "TIMEOUT";
	/**
	 * Parsed from the master request id in getRequestData; the failure message in
	 * handleAdapterFailure reports it.
	 */
	Long paymentId = null;

	/**
	 * @see com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter#openConnection()
	 */
	@Override
	protected Object openConnection() throws ConnectionException {

		MemoWSServiceSoapBindingStub serviceStub = null;

		try {
			
			// A malformed URL, a failed port lookup or a bad timeout is caught as Throwable below
			// and rethrown as a ConnectionException with only the message text.
			URL endPoint = new URL(super.getWsdlUrl());
			MemoWSV1ServiceLocator serviceLocator = new MemoWSV1ServiceLocator();
			MemoWS memoWS = serviceLocator.getMemoWSV1Port(endPoint);
			serviceStub = (MemoWSServiceSoapBindingStub)memoWS;
			// The attribute must hold a decimal integer: "30000" becomes 30000, while null or
			// non-numeric text throws and ends up as a ConnectionException.
			serviceStub.setTimeout(Integer.valueOf(getTimeOut()));

		} catch (Throwable ex) 
		{
			ex.printStackTrace();
			logger.info("openConnection(-)");
			throw new ConnectionException(ex.getMessage());
		}
		return serviceStub;
	}

	protected Object getRequestData() throws ControlledActivityException {

		logger.debug(EPWFLogFormatter.formatStartMethod());
		String masterReqId = getMasterRequestId();
		// This parse runs before the try block, so a non-numeric master request id throws
		// NumberFormatException to the caller and is not wrapped as a ControlledActivityException.
		paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" + paymentId);
		
		// Form a request
		AddNewMemoRequest ensembleMemoReq = new AddNewMemoRequest();

		// May be null, in which case the memo text is left unset on the request (see the check
		// further down).
		String memoText = (String) super.getParameterValue("NotesSubProcess_ENSNotationText");
		MemoType memoType = MemoType.EPWF_GENERAL;
		try {
			
			String ban = null;
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			
			// Default account number, used when no posting allocation belongs to the ENS billing
			// application.
			ban = payment.getBillingApplicationAccntId(); 
			logger.info("ban from payment:"+ban);
			
		     Set<PostingAllocation> postingAllocationSet = payment.getPostingAllocations();
	        // An ENS allocation replaces the default: if the payment holds account A and one
	        // allocation is ENS with account B, the request uses B. When several allocations
	        // match, the one reached last in the set's iteration order wins.
	        if ((postingAllocationSet != null) && (!postingAllocationSet.isEmpty())){
	        	for(Iterator<PostingAllocation> postIterator = postingAllocationSet.iterator();postIterator.hasNext();){
	        		PostingAllocation postAllocationObj = postIterator.next();
	        		if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name()
							.equals(postAllocationObj.getBillingAppCd())) {
	        			ban=postAllocationObj.getBillingAppAcctId();
	        		}
	        	}
	        }
	        logger.info("setted ban:"+ban);	
			ensembleMemoReq.setBan(ban);
			ensembleMemoReq.setMemoType(memoType);

			// Security information			
			SecurityInfo securityInfo = new SecurityInfo();
			// All four security values come from the "ENSWebService" property group, one key each.
			securityInfo.setApplication(MiscUtils.getApplicationProperty("ENSWebService", "ens.APPLICATION"));
			securityInfo.setEnvironment(MiscUtils.getApplicationProperty("ENSWebService", "ens.ENVIRONMENT"));
			securityInfo.setOperatorId(MiscUtils.getApplicationProperty("ENSWebService", "ens.OPERATION_ID"));
			securityInfo.setPassword(MiscUtils.getApplicationProperty("ENSWebService", "ens.PASSWORD"));

			ensembleMemoReq.setSecurityInfo(securityInfo);

			if (memoText != null) {
				ensembleMemoReq.setMemoText(memoText);
			}	
			
			logger.info("ban"+ensembleMemoReq.getBan());
			logger.info("memoType"+ensembleMemoReq.getMemoType());
			logger.info("memoText"+ensembleMemoReq.getMemoText());
			logger.info("application"+ensembleMemoReq.getSecurityInfo().getApplication());
			logger.info("environment"+ensembleMemoReq.getSecurityInfo().getEnvironment());
			logger.info("operatorId"+ensembleMemoReq.getSecurityInfo().getOperatorId());
			// the password itself is never written to the log
			logger.info("password"+(ensembleMemoReq.getSecurityInfo().getPassword() != null ? "****" : null));
			
		}catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		 catch (Exception ex) 
		 {
			StringBuffer message = new StringBuffer();
			message.append("ENSWebService getRequestData exception: ").append(ex.getMessage());
			logger.fatal(message.toString());
			throw new ControlledActivityException(message.toString());
		 }
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return ensembleMemoReq;
	}

	/**
	 * @see com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter#invoke(java.lang.Object,
	 *      java.lang.Object)
	 */
	@Override
	public Object invoke(Object connection, Object requestData) throws AdapterException {
		logger.info("invoke(+)");
		MemoWSServiceSoapBindingStub serviceStub = null; 
		ServiceResponse resp = null;
		try {
			// The connection must be the stub returned by openConnection; a wrong type fails the
			// cast and is wrapped like any call failure.
			serviceStub = (MemoWSServiceSoapBindingStub) connection;
	 	    // A failed call is logged and thrown on to handleAdapterFailure.
	 	    resp = serviceStub.addNewMemo((AddNewMemoRequest)requestData);			
		} catch (Exception e) {
			logger.fatal(MiscUtils.printStackTraceToString(e));
			// The -1 error code and the cause are passed through unchanged.
			throw new AdapterException(-1, "ENSWebService addNewMemo failed", e);
		}
		logger.info("invoke(-)");
		return resp;
	}

	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {

		logger.info("ENSWebService::handleAdapterSuccess()(+)");
		if (response != null) {
			ServiceResponse serviceResponse = (ServiceResponse)response;
			// A return code of 0 means the memo was added. Any other code is only logged, with
			// error detail when present, and nothing is thrown, so the activity still completes.
			if(serviceResponse.getReturnCode()==0){
				logger.info("Success response from ENS:"+payment.getPaymentId());
			}else{
				logger.info("Failure response from ENS:"+payment.getPaymentId());
				logger.info("ReturnCOde:"+serviceResponse.getReturnCode());
				if(serviceResponse.getError() != null){
					logger.info("ErrorCode:"+serviceResponse.getError().getErrorCode());
					logger.info("ErrorMessage: "+serviceResponse.getError().getErrorMessage());
				}
			}
		}
		logger.info("ENSWebService::handleAdapterSuccess()(-)");
	}
	
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.info("ENSWebService::handleAdapterFailure()(+)");
		// Uses the paymentId parsed in getRequestData.
		String message = "ENSWebService Failed:"+paymentId;
		logger.fatal(message, errorCause);
		// The alarm goes out before the throw, and the thrown exception keeps the original error
		// code and cause.
		sendAlarm();
		logger.info("ENSWebService::handleAdapterFailure()(-)");
		throw new ControlledActivityException(errorCode, message, errorCause);
	}

	protected String getTimeOut() throws PropertyException {
		// Resolved through getAttributeValueSmart, not read as a raw attribute value.
		return super.getAttributeValueSmart(TIMEOUT);
	}

	/**
	 * Sends an Alarm/Alert notification.
	 */
	protected void sendAlarm() {
			AlarmLogger.sendMessage("6071"); 
	}

	
}
