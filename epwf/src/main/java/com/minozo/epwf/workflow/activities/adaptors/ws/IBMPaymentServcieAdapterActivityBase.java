/*
 * Abstract workflow adapter activity that calls a REST payment service over HTTPS and offers
 * shared helpers for process documents and payment records. openConnection builds the request URI
 * and reads keystore settings from application properties into an HttpsConnectionManager; invoke
 * then dispatches on the HTTP method through that manager, and closeConnection disconnects it. The
 * helpers read and write XML process variables with optional schema validation, and format log and
 * error messages with the process instance id and master request id. The payment helpers treat the
 * master request id as the numeric payment id.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.HttpsConnectionManager;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.SubmitPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.SubmitPaymentRequestDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.process.ProcessVO;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.RestfulServiceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * This class provides basic functionalities for IBM Payment Service REST API adapters. 
 * Concrete subclasses have to implement the abstract getResourceType() and sendAlarm() methods.
 *
 */
public abstract class IBMPaymentServcieAdapterActivityBase extends RestfulServiceAdapter {

	private static final long serialVersionUID = 4989622553344458046L;
	private static Log logger = LogFactory.getLog(IBMPaymentServcieAdapterActivityBase.class);
	/**
	 * Simple name of the runtime subclass, used as the source label in every formatted log and
	 * error message built here.
	 */
	private String className = this.getClass().getSimpleName();
	/**
	 * Names of activity attributes read in invoke; their values must parse as integers.
	 */
	private static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";
	private static final String READ_TIMEOUT = "READ_TIMEOUT";
	/**
	 * Property group and keys that openConnection reads to configure the client keystore.
	 */
	private static final String PROP_GRP_IBMPaymentServiceKeyStore = "IBMPaymentServiceKeyStore";
	private static final String PROP_KEY_KEYSTORE ="keyStore";
	private static final String PROP_KEY_PRIVATEKEY = "privateKey";
	private static final String PROP_KEY_PRIVATEKEYPASSPHRASE = "privateKeyPassPhrase"; 
	
	protected final ServiceLocator serviceLocator =ServiceLocator.getInstance();

	/**
	 * openConnection keystore parameters are populated from the application properties with the supplied names. See <code>PROP_KEY_KEYSTORE</code>,
	 * <code>PROP_KEY_PRIVATEKEY</code>, <code>PROP_KEY_PRIVATEKEYPASSPHRASE</code>
	 */
	@Override
	protected Object openConnection() throws ConnectionException{
		Object conn=null;
		try {
			// Endpoint E and resource type R give "E/R". For GET the query string is appended as
			// one more path segment, so the default empty query string leaves a trailing slash.
			String uri = getEndpointUri() + "/" + getResourceType();
			// The method name is compared case-sensitively, so only upper-case "GET" adds the
			// query segment.
			if (getHttpMethod().equals("GET")) {
				uri += "/" + getQueryString();
			}
			String keyStore = MiscUtils.getApplicationProperty(PROP_GRP_IBMPaymentServiceKeyStore, PROP_KEY_KEYSTORE);
			String privateKey = MiscUtils.getApplicationProperty(PROP_GRP_IBMPaymentServiceKeyStore, PROP_KEY_PRIVATEKEY);
			String privateKeyPassPhrase = MiscUtils.getApplicationProperty(PROP_GRP_IBMPaymentServiceKeyStore, PROP_KEY_PRIVATEKEYPASSPHRASE);
			conn = new HttpsConnectionManager(uri, keyStore, privateKey, privateKeyPassPhrase); 
		} catch (Throwable ex) { 
			logger.error(getExceptionMessage("Exception occurred while openConnection(), throw ConnectionException."), ex);
			this.sendAlarm();
			throw new ConnectionException(-1, ex.getMessage(), ex);
		}
		return conn;
	}
	
	/**
	 * The sendAlarm() is invoked if opening the connection fails
	 */
	abstract protected void sendAlarm();
	
	/**
	 * This method returns the type of resource to be accessed.
	 */
	public abstract String getResourceType();

	/**
	 * Default returns no extra path; subclasses override it to add the path segment that GET
	 * requests need.
	 */
	public String getQueryString(){
		return "";
	}

	@Override
	protected void closeConnection(Object conn) {
		// The argument must be the HttpsConnectionManager returned by openConnection; any other
		// object fails the cast.
		HttpsConnectionManager connMgr = (HttpsConnectionManager) conn;
		connMgr.getConnection().disconnect();
	}

	/**
	 * Sets the return code to RETRY and then always throws, so a call to this method never returns
	 * normally.
	 */
	protected void retryAdapterActivity(String retryMessage) throws ControlledActivityException {
	    super.setReturnCode("RETRY");
	    throw new ControlledActivityException("RETRY: "+retryMessage);
	}

	@Override
	public Object invoke(Object conn, Object requestData)
			throws AdapterException {
		HttpsConnectionManager httpsConnectionManager = null;
		// The timeouts are parsed for every method but only passed to POST and POSTFILE. A missing
		// or non-numeric attribute throws NumberFormatException, which reaches the last catch
		// below.
		int connectTimeout = -1;
		int readTimeout = -1;

		try {
			httpsConnectionManager = (HttpsConnectionManager)conn;
			connectTimeout = Integer.parseInt(getAttributeValueSmart(CONNECT_TIMEOUT));
			readTimeout = Integer.parseInt(getAttributeValueSmart(READ_TIMEOUT));
	 
			String httpMethod = getHttpMethod();
			if (httpMethod.equals("GET")) {
				// GET is sent without the configured timeouts.
				String resp = httpsConnectionManager.get();
				
				// A null or empty body counts as failure rather than a valid empty result.
				if(MiscUtils.isStringNullOrEmpty(resp)){
					throw new AdapterException(-1, "IBM PS GET request returned an empty string.");
				}else{
					return resp;
				}
				
	      } else if (httpMethod.equals("POST")) { 
	    	  String resp = httpsConnectionManager.post(requestData.toString(),connectTimeout,readTimeout);
	    	  
	    	  if(MiscUtils.isStringNullOrEmpty(resp)){
	    		  throw new AdapterException(-1, "IBM PS POST request returned an empty string.");
	    	  }else{
	    		  return resp;
	    	  }
	    	  
	      } else if (httpMethod.equals("POSTFILE")) {
			  // postFile returns an int. Zero means no response and is an error; any other value
			  // is returned boxed as an Integer.
			  int resp = httpsConnectionManager.postFile(requestData.toString(),connectTimeout,readTimeout);

			  if(resp == 0){
				  throw new AdapterException(-1, "IBM PS POST File returned an no response.");
			  }else{
				  return resp;
			  }
	      } else if (httpMethod.equals("PUT")) {
	    	  // PUT and DELETE results are returned as-is, without the empty-response check.
	    	  return httpsConnectionManager.put(requestData.toString());
	      } else if (httpMethod.equals("DELETE")) {
	    	  return httpsConnectionManager.delete();
	      } else {
		    	throw new AdapterException("Unsupported HTTP Method: " + httpMethod);
		      }
		} catch (IOException ex) {
			// I/O failures are wrapped with code -1.
			throw new AdapterException(-1, ex.getMessage(), ex);
		} catch (AdapterException ae) {
			// Rethrown unchanged so the empty-response errors above keep their message; this catch
			// must stay ahead of the generic Exception catch.
			throw ae;
	    } catch (Exception ex) { 
	    	// Once the cast has succeeded, the manager's HTTP response code is reported; otherwise
	    	// the code stays -1.
	    	int responseCode = -1;
	    	if (httpsConnectionManager!=null) responseCode = httpsConnectionManager.getResponseCode();
	        throw new AdapterException(responseCode, "IBM PS Error: " + ex.getMessage(), ex);
	    }
	}
	
	/******
	 *                                Begin Shared Methods
	 ******/
	
	protected XmlObject getXmlObjectByProcessVarName(final String processVarName) throws ControlledActivityException{
		// Returns null when the variable is unset. Otherwise the variable must hold a
		// DocumentReference whose document is an XmlObject. A retrieval failure is logged and
		// rethrown with code -1 and a formatted message.
		XmlObject obj = null;
		DocumentReference ref = (DocumentReference) super.getParameterValue(processVarName);
		if (ref == null) {
			return null;
		}
		try {
			obj = (XmlObject)super.getDocument(ref);
		} catch (ControlledActivityException e) {
			String msg =EPWFLogFormatter.logStr(className, "ERROR", e.getMessage(), super.getProcessInstanceId().toString(), super.getMasterRequestId());

			logger.error(msg, e);
			throw new ControlledActivityException(-1, msg, e);
		}
		return obj;
	}
	
	protected String getValidationError(XmlObject obj, String processVarName) {
		// The error listener collects every schema violation, so the message lists all of them,
		// not just the first.
		XmlOptions validateOptions = new XmlOptions();
		List<XmlError> errorList = new ArrayList<XmlError>();
		validateOptions.setErrorListener(errorList);

		// Valid objects yield null. Invalid ones yield one message and one location line per
		// error, wrapped as a fallout message.
		if (!obj.validate(validateOptions)) {
			StringBuffer msg = new StringBuffer();
			msg.append("ProcessData with name " + processVarName + " value does not match XSD defination." +"\n");
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				msg.append("Error Message: " + error.getMessage() + "\n");
				msg.append("Location of invalid XML: " + error.getCursorLocation().xmlText()+ "\n");
			}
			return getFalloutMessage(msg.toString());
		}
		return null;
	}
	
	protected void setXmlObjectByProcessVarName(final String processVarName, final XmlObject obj, final boolean validationRequired) throws ControlledActivityException {
		// A null object is silently ignored, so the variable keeps its previous value.
		if (obj == null){
			return;
		}

		try {
			if(validationRequired) {
				// A validation failure thrown here is caught by the catch below, so it is logged
				// twice and rethrown wrapped with code -1.
				String msg = getValidationError(obj, processVarName);
				if (!MiscUtils.isStringNullOrEmpty(msg)) {
					logger.error(msg.toString());
					throw new ControlledActivityException(msg);
				}
			}
			// Stored as a document of type XmlObject, which getXmlObjectByProcessVarName later
			// reads back.
			super.setParameterValueAsDocument(processVarName, XmlObject.class.getName(), obj);

			if (logger.isInfoEnabled()){
				logger.info(EPWFLogFormatter.logStr(className, processVarName, obj.xmlText(), super.getProcessInstanceId().toString(), super.getMasterRequestId()));
			}
		} catch (ControlledActivityException e) {
			String msg = EPWFLogFormatter.logStr(className, "ERROR", e.getMessage(), super.getProcessInstanceId().toString(), super.getMasterRequestId());

			logger.error(msg, e);
			throw new ControlledActivityException(-1, msg, e);
		}
	}
	
	protected String getProcessName() throws ControlledActivityException {
		String processName = null;
		try{
			// The two null checks below throw inside the try, so the catch rewraps them as well.
			// Every failure therefore reaches the caller prefixed with "Exception getting
			// processName:".
			ProcessVO proc = getProcessManager().getProcessVO(getProcessId());

			if( proc == null ){
				String msg =   getFalloutMessage("Run time ProcessVO is null ");
				logger.error(msg);
				throw new ControlledActivityException(msg);
			} else {
				processName = proc.getProcessName();
			}
			if(MiscUtils.isStringNullOrEmpty( processName ) ){
				String msg =  getFalloutMessage("Run time Process name is null ");
				logger.error(msg);
				throw new ControlledActivityException(msg);
			}
		} catch(Exception e){
			String msg =  getFalloutMessage("Exception getting processName: "+e.getMessage());
			logger.error(msg);
			throw new ControlledActivityException(msg);
		}
		return processName;	}
		
	protected void loggerInfoResponse(String resp) throws ControlledActivityException {
		// The XML is formatted only when info logging is on, which avoids the formatting cost
		// otherwise.
		if (logger.isInfoEnabled()){
			logger.info(EPWFLogFormatter.logXmlStr(className,"RESPONSE", resp, String.valueOf(getProcessInstanceId()), getMasterRequestId()) );
		}
	}
	
	protected void loggerInfoRequest(String reqt) throws ControlledActivityException {
		if (logger.isInfoEnabled()){
			logger.info(EPWFLogFormatter.logXmlStr(className, "REQUEST", reqt, String.valueOf(getProcessInstanceId()), getMasterRequestId()));
		}
	}
	
	protected ProcessManager getProcessManager() throws ServiceLocatorException {
		ProcessManager procMgr = null;
		try{
			ServiceLocator locator = ServiceLocator.getInstance();
			// Looks up the process manager EJB by its class name. A lookup failure is logged as
			// fatal and rethrown with code -1.
			procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		} catch(ServiceLocatorException ex) {
			logger.fatal( ex.getMessage(), ex);
			throw new ServiceLocatorException(-1, ex.getMessage(), ex);
		}
		return procMgr;
	}
	
	protected String getExceptionMessage(String exceptionMsg){
		// Both message helpers produce the same ERROR-tagged text with the process instance id and
		// master request id.
		return EPWFLogFormatter.logStr(className, "ERROR", exceptionMsg, super.getProcessInstanceId().toString(), super.getMasterRequestId());
	}
	
	protected String getFalloutMessage(String msg){
		return EPWFLogFormatter.logStr(className, "ERROR", msg, super.getProcessInstanceId().toString(), super.getMasterRequestId());
	}
	
	protected SubmitPaymentRequestWrapper getSubmitPaymentRequestWrapperByDocumentId(final String docId)throws ControlledActivityException{
		Exception ex = null;

		// A null id yields null.
		if(docId == null) { return null; }
		try{
			// A non-numeric id throws NumberFormatException, which is wrapped below. A document
			// that is not a SubmitPaymentRequestDocument fails the cast, and that exception
			// propagates unwrapped.
			DocumentReference docRef = new DocumentReference(Long.valueOf(docId), null);
			if (docRef == null) return null;

			XmlObject obj = (XmlObject)(super.getDocument(docRef));
			return new SubmitPaymentRequestWrapper((SubmitPaymentRequestDocument) obj);
		}catch(NumberFormatException e){
			ex =e;
		} catch (ControlledActivityException e) {
			ex =e;
		}
		if (ex != null){
			String msg = getExceptionMessage("Exception: getSubmitPaymentRequestWrapperByDocumentId");

			logger.error(msg, ex);
			throw new ControlledActivityException(-1, msg, ex);
		}
		return null;
	}
	
	protected void updatePaymentStatus(String paymentStatus) throws ControlledActivityException{
		String masterReqId = super.getMasterRequestId();
		// The parse sits outside the try, so a non-numeric master request id escapes as a raw
		// NumberFormatException.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" + paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;
		try{
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// The update is recorded as made by "EPWF_APP".
			payment = paymentDao.updatePaymentStatus(paymentId, paymentStatus, "EPWF_APP");
			// Success is only logged; a status that does not match, compared ignoring case, passes
			// without error.
			if(payment.getPaymentStatusCd().equalsIgnoreCase(paymentStatus)){
				logger.info("PaymentStatus successfully updated to " + paymentStatus);
			}
		} catch(ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch(EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch(Exception e) {
			// Every failure, including a null payment returned by the DAO, becomes a
			// ControlledActivityException carrying only the message.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
	}
	
	protected String retrieveServiceTransactionId(String serviceType) throws	ControlledActivityException{
		String svcTransactionId = null;
		try{
			String masterReqId = super.getMasterRequestId();
			Long paymentId = Long.valueOf(masterReqId);
			logger.info("PaymentId=" + paymentId);
			PaymentDao paymentDao = null;
			List<PaymentServiceMessage> paymentSvcMsgList = new ArrayList<PaymentServiceMessage>();

			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentSvcMsgList = paymentDao.getPaymentServiceMessagesByPaymentAndType(paymentId, serviceType);

			// Zero messages return null, exactly one returns its transaction id, and more than one
			// is an error. The exception thrown here passes through the generic catch below and is
			// rethrown with the same message.
			if((paymentSvcMsgList != null) && (paymentSvcMsgList.size() > 1)) {
				String msg = "For the PaymentId=" +paymentId + " and ServiceType=Session, more than one PaymentServiceMessages exist. Throwing an exception.";

				logger.fatal(msg);
				throw new ControlledActivityException(msg);
			}
			if((paymentSvcMsgList != null) && (paymentSvcMsgList.size() == 1)) {
				// Example: a single message with transaction id 42 makes the method return "42".
				svcTransactionId = paymentSvcMsgList.get(0).getServiceTransactionId().toString();
				logger.info("svcTransactionId=" + svcTransactionId);
			}
		} catch(ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch(EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch(Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		return svcTransactionId;
	}

	protected void addNameSpaceToRequestXML(XmlOptions options) {
		HashMap<String, String> namespaceMap = new HashMap<String, String>();

		// Mapping each namespace URI to "" makes loading put those elements in no namespace.
		namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
		namespaceMap.put("http://www.w3.org/2001/XMLSchema", "");
		namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		// On save, the default namespace is used instead of a prefix.
		options.setUseDefaultNamespace();
	}
	/******
	 * End Shared Methods
	 ******/
	
}
