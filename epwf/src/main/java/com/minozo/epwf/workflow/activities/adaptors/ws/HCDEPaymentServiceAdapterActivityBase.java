/*
 * Base class for workflow activities that call a payment service over HTTP through
 * RestfulServiceAdapter. invoke sends the request as XML using the HTTP method from getHttpMethod
 * and any positive timeouts, and turns every failure into an AdapterException. Helpers read and
 * write XML process variables, with optional XSD validation, and look up the process name through
 * the ProcessManager EJB. Other helpers format error text tagged with the process instance and
 * master request id. The payment helpers parse the master request id as a payment id and use the
 * PaymentDao EJB to update its status or find its service transaction id. Subclasses must supply
 * sendAlarm.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.SubmitPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.SubmitPaymentRequestDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.HttpHelper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.process.ProcessVO;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.RestfulServiceAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Paymentservice adapter
 */
public abstract class HCDEPaymentServiceAdapterActivityBase extends
		RestfulServiceAdapter {

	
	private static final long serialVersionUID = 4989622553344458046L;


	private static Log logger = LogFactory
			.getLog(IBMPaymentServcieAdapterActivityBase.class);

	/**
	 * Simple name of the runtime subclass, not of this base class, so log lines and fallout
	 * messages name the concrete activity.
	 */
	private String className = this.getClass().getSimpleName();

	/**
	 * Shared locator for subclasses; the lookups in this class call ServiceLocator.getInstance()
	 * again rather than reading this field.
	 */
	protected final ServiceLocator serviceLocator = ServiceLocator
			.getInstance();

	/**
	 * Each subclass decides how an alarm is raised; nothing in this class calls it.
	 */
	protected abstract void sendAlarm(String message);

	@Override
	protected Object openConnection() throws ConnectionException {

		// Delegates to the RestfulServiceAdapter connection logic; invoke then casts the returned
		// object to HttpURLConnection.
		return super.openConnection();
	}

	public String getQueryString(){
		// Returns an empty string unless a subclass overrides it.
		return "";
	}

	protected void retryAdapterActivity(String retryMessage)
			throws ControlledActivityException {

		// The RETRY return code is set before the throw, because this method never returns
		// normally.
		super.setReturnCode("RETRY");
		throw new ControlledActivityException("RETRY: " + retryMessage);
	}

	public Object invoke(Object conn, Object requestData) throws AdapterException
	{

		HttpHelper httpHelper = null;

		try
		{
			// conn must be an HttpURLConnection; if it is not, the cast fails before httpHelper is
			// assigned, so the generic catch reports response code -1.
			httpHelper = new HttpHelper((HttpURLConnection) conn);
			int connectTimeout = getConnectTimeout();

			// A timeout of zero or less leaves the HttpHelper default in place; the same holds for
			// the read timeout below.
			if (connectTimeout > 0)
				httpHelper.setConnectTimeout(connectTimeout);

			int readTimeout = getReadTimeout();
			if (readTimeout > 0)
				httpHelper.setReadTimeout(readTimeout);


			// Only a Content-Type header is set, so POST and PUT bodies go out as application/xml.
			Map<String,String> headers = new HashMap<String,String>();
			System.out.println("Setting Header");
			headers.put("Content-Type", "application/xml");
			httpHelper.setHeaders(headers);

			String httpMethod = getHttpMethod();

			// The method name is matched case-sensitively, so "post" reaches the unsupported
			// branch. That AdapterException is caught by the generic catch below and rethrown with
			// the helper's response code. POST and PUT call toString on requestData, so it must be
			// non-null.
			if (httpMethod.equals("GET"))
				return httpHelper.get();

			else if (httpMethod.equals("POST"))

				return httpHelper.post(requestData.toString());

			else if (httpMethod.equals("PUT"))
				return httpHelper.put(requestData.toString());
			else if (httpMethod.equals("DELETE"))
				return httpHelper.delete();
			else
				throw new AdapterException("Unsupported HTTP Method: " + httpMethod);
		}
		catch (IOException ex)
		{
			// Transport failures get code -1. They are flagged retryable only when isRetryable
			// accepts the IOException.
			AdapterException adapEx = new AdapterException(-1, ex.getMessage(), ex) ;
			if (this.isRetryable(ex)){
				adapEx.setIsRetryableError(true);
			}
			throw adapEx;
		}
		catch (Exception ex)
		{


				// Any other failure carries the HTTP response code once the helper exists, and -1
				// otherwise.
				int responseCode = -1;
				if (httpHelper != null)
					responseCode = httpHelper.getResponseCode();
				throw new AdapterException(responseCode, ex.getMessage(), ex);

		}
	}


	protected XmlObject getXmlObjectByProcessVarName(String processVarName)
			throws ControlledActivityException {

		// The parameter is expected to hold a DocumentReference; an unset variable yields null
		// rather than an exception.
		DocumentReference ref = (DocumentReference) super
				.getParameterValue(processVarName);
		if (ref == null) {
			return null;
		}

		try {
			return (XmlObject) super.getDocument(ref);
		} catch (ControlledActivityException e) {
			// Rethrown with code -1 and a message naming the class, process instance and master
			// request id.
			String msg = EPWFLogFormatter.logStr(this.className, "ERROR",
					e.getMessage(), super.getProcessInstanceId().toString(),
					super.getMasterRequestId());
			logger.error(msg, e);
			throw new ControlledActivityException(-1, msg, e);
		}

	}

	/**
	 * Returns null when obj passes schema validation; otherwise it returns a fallout message
	 * listing each error's text and the XML at its cursor location.
	 */
	protected String getValidationError(XmlObject obj, String processVarName) {
		XmlOptions validateOptions = new XmlOptions();
		List<XmlError> errorList = new ArrayList<XmlError>();
		// XmlBeans adds every validation error to errorList through this listener.
		validateOptions.setErrorListener(errorList);

		boolean isValid = obj.validate(validateOptions);

		if (!isValid) {
			StringBuffer msg = new StringBuffer();
			msg.append("ProcessData with name " + processVarName
					+ " value does not match XSD defination." + "\n");
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				msg.append("Error Message: " + error.getMessage() + "\n");
				msg.append("Location of invalid XML: "
						+ error.getCursorLocation().xmlText() + "\n");
			}
			return getFalloutMessage(msg.toString());
		}
		return null;

	}

	protected void setXmlObjectByProcessVarName(String processVarName,
			XmlObject obj, boolean validationRequired)
			throws ControlledActivityException {
		// A null object is ignored and the variable keeps its old value.
		if (obj == null)
			return;
		try {
			if (validationRequired) {
				// A validation failure is thrown here, caught by the block below, logged again and
				// rethrown with code -1.
				String msg = this.getValidationError(obj, processVarName);
				if (!MiscUtils.isStringNullOrEmpty(msg)) {
					logger.error(msg.toString());
					throw new ControlledActivityException(msg);
				}
			}
			// Stored as a document typed by the XmlObject class name; the XML is logged only when
			// info logging is enabled.
			super.setParameterValueAsDocument(processVarName,
					XmlObject.class.getName(), obj);
			if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter.logStr(this.className,
						processVarName, obj.xmlText(), super
								.getProcessInstanceId().toString(),
						super.getMasterRequestId()));
			}
		} catch (ControlledActivityException e) {
			String msg = EPWFLogFormatter.logStr(this.className, "ERROR",
					e.getMessage(), super.getProcessInstanceId().toString(),
					super.getMasterRequestId());
			logger.error(msg, e);
			throw new ControlledActivityException(-1, msg, e);
		}

	}



	protected String getProcessName() throws ControlledActivityException {

		try {
			// The catch below wraps every exception, including the two thrown inside. So a missing
			// ProcessVO surfaces as "Exception getting processName: " followed by the already
			// formatted inner message.
			ProcessVO proc = this.getProcessManager().getProcessVO(
					this.getProcessId());

			if (proc == null) {
				String msg = getFalloutMessage("Run time ProcessVO is null ");
				logger.error(msg);
				throw new ControlledActivityException(msg);
			}
			String processName = proc.getProcessName();
			if (MiscUtils.isStringNullOrEmpty(processName)) {
				String msg = getFalloutMessage("Run time Process name is null ");
				logger.error(msg);
				throw new ControlledActivityException(msg);
			}
			return processName;
		} catch (Exception e) {
			String msg = getFalloutMessage("Exception getting processName: "
					+ e.getMessage());
			logger.error(msg);
			throw new ControlledActivityException(msg);
		}
	}

	protected void loggerInfoResponse(String resp) throws ControlledActivityException {
		if (logger.isInfoEnabled()) {
			// Formatting is skipped entirely unless info logging is on; loggerInfoRequest works
			// the same way with the REQUEST tag.
			logger.info(EPWFLogFormatter.logXmlStr(this.className, "RESPONSE", resp,
					String.valueOf(super.getProcessInstanceId()),
					super.getMasterRequestId()));
		}
	}

	protected void loggerInfoRequest(String reqt) throws ControlledActivityException {
		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(this.className, "REQUEST", reqt,
					String.valueOf(super.getProcessInstanceId()),
					super.getMasterRequestId()));
		}
	}



	/**
	 * Looks the EJB up on each call; on failure it logs at fatal level and rethrows with code -1.
	 */
	protected ProcessManager getProcessManager() throws ServiceLocatorException {

		try {
			ServiceLocator locator = ServiceLocator.getInstance();
			return (ProcessManager) locator
					.getEJB("com.minozo.mdw.services.process.ProcessManager");
		} catch (ServiceLocatorException ex) {
			logger.fatal(ex.getMessage(), ex);
			throw new ServiceLocatorException(-1, ex.getMessage(), ex);
		}
	}

	protected String getExceptionMessage(String exceptionMsg) {
		// Produces the same string as getFalloutMessage for the same input.
		String str = EPWFLogFormatter.logStr(this.className, "ERROR", exceptionMsg,
				super.getProcessInstanceId().toString(),
				super.getMasterRequestId());
		return str;
	}

	protected String getFalloutMessage(String msg) {
		String str = EPWFLogFormatter.logStr(this.className, "ERROR", msg, super
				.getProcessInstanceId().toString(), super.getMasterRequestId());
		return str;
	}

	protected SubmitPaymentRequestWrapper getSubmitPaymentRequestWrapperByDocumentId(
			String docId) throws ControlledActivityException {
		// Holds whichever of the two caught failures occurred, so one block below can log and wrap
		// it.
		Exception ex = null;
		if (docId == null) {
			return null;
		}
		try {
			// docId must parse as a long. For example, "123" loads document 123, while "abc"
			// raises NumberFormatException, which is wrapped with code -1. A document that is not
			// a SubmitPaymentRequestDocument fails the cast below, and that ClassCastException is
			// not caught here.
			DocumentReference docRef = new DocumentReference(Long
					.valueOf(docId), null);
			if (docRef == null) {
				return null;
			}
			XmlObject obj = (XmlObject) super.getDocument(docRef);

			return new SubmitPaymentRequestWrapper(
					(SubmitPaymentRequestDocument) obj);
		} catch (NumberFormatException e) {
			ex = e;
		} catch (ControlledActivityException e) {
			ex = e;
		}
		if (ex != null) {
			String msg = getExceptionMessage(
					"Exception: getSubmitPaymentRequestWrapperByDocumentId");
			logger.error(msg, ex);
			throw new ControlledActivityException(-1, msg, ex);
		}
		return null;
	}

	protected void updatePaymentStatus(String paymentStatus)
			throws ControlledActivityException {


		// The master request id doubles as the payment id; here a non-numeric id throws
		// NumberFormatException before the try and is not wrapped.
		String masterReqId = super.getMasterRequestId();
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" + paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;

		try {


			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");


			// The status is recorded as changed by "EPWF_APP". The returned status is compared
			// case-insensitively only to decide whether to log success, and a mismatch passes
			// silently.
			payment = paymentDao.updatePaymentStatus(paymentId,
					paymentStatus, "EPWF_APP");
			if (payment.getPaymentStatusCd()
					.equalsIgnoreCase(paymentStatus)) {
				logger.info("PaymentStatus successfully updated to "
						+ paymentStatus);
			}

		} catch (ServiceLocatorException e) {
			// All three handlers log at fatal level and rethrow only the message, dropping the
			// cause; a null payment reaches the last handler as a NullPointerException.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}

	}

	protected String retrieveServiceTransactionId(String serviceType)
			throws ControlledActivityException {


		String svcTransactionId = null;
		try {
			// Unlike updatePaymentStatus, parsing happens inside the try, so a non-numeric id is
			// wrapped as ControlledActivityException.
			String masterReqId = super.getMasterRequestId();
			Long paymentId = Long.valueOf(masterReqId);
			logger.info("PaymentId=" + paymentId);
			PaymentDao paymentDao = null;
			List<PaymentServiceMessage> paymentSvcMsgList = new ArrayList<PaymentServiceMessage>();

			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");

			paymentSvcMsgList = paymentDao

					.getPaymentServiceMessagesByPaymentAndType(paymentId, serviceType);

			// More than one message for this payment and type is treated as an error.
			if (paymentSvcMsgList != null && paymentSvcMsgList.size() > 1) {
				String msg = "For the PaymentId="
						+ paymentId
						+ " and ServiceType=Session, more than one PaymentServiceMessages exist. Throwing an exception.";

				logger.fatal(msg);
				throw new ControlledActivityException(msg);
			}
			// Exactly one message yields its service transaction id as a string; for example, a
			// stored id of 98765 returns "98765".
			if (paymentSvcMsgList != null && paymentSvcMsgList.size() == 1) {
				svcTransactionId = paymentSvcMsgList.get(0).getServiceTransactionId()
						.toString();
				logger.info("svcTransactionId=" + svcTransactionId);
			}
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}

		// Null when the DAO returns null or an empty list.
		return svcTransactionId;
	}

}
