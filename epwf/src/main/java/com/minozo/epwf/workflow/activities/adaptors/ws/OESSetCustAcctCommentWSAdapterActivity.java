/*
 * Sends one customer-account comment for a payment to a remote product-update web service through
 * an Apache Axis stub, as a workflow adapter activity. getRequestData reads the payment id from
 * the master request id and loads the full payment through the DAO. It then builds a
 * CustomerAccountCommentRequest from that payment and the notation parameters, and stores an XML
 * copy of it in a process variable. openConnection supplies the stub that invoke calls. invoke
 * also records an XML copy of the reply, and a failure reported to handleAdapterFailure sets the
 * RETRY return code.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.oes.BasicHttpBinding_IProdUpdateServicesStub;
import com.centurylink.oes.CustomerAccountCommentRequest;
import com.centurylink.oes.IProdUpdateServices;
import com.centurylink.oes.ProdUpdateServicesLocator;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;
import com.minozo.www.XMLSchema.BIM.ServiceResponse;

import java.net.URL;

import org.apache.axis.types.UnsignedLong;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a WS invoker class
 */
public class OESSetCustAcctCommentWSAdapterActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(OESSetCustAcctCommentWSAdapterActivity.class);
	/**
	 * Instance state filled by getRequestData: paymentId and paymentDao must be set before
	 * buildOESSetCustAcctCommentRequest runs, since it reads both.
	 */
	Payment payment = null;
	Long paymentId = null;
	private PaymentDao paymentDao = null;
	/**
	 * This field is the workflow's EJB lookup helper; the local of the same name in openConnection
	 * is a different type, the Axis service locator, and shadows it there.
	 */
	private final ServiceLocator serviceLocator = ServiceLocator.getInstance();

	private static final String TIMEOUT = "TIMEOUT";

	/**
	 * Returns the common WS Client Stub object
	 * 
	 */
	@Override
	protected Object openConnection() throws ConnectionException {

		IProdUpdateServices service = null;
		java.net.URL portAddress;
		try {

			ProdUpdateServicesLocator serviceLocator = new ProdUpdateServicesLocator();
			// The WSDL URL from the base class is used directly as the endpoint address of the
			// port.
			portAddress = new URL(super.getWsdlUrl());
			service = serviceLocator
					.getBasicHttpBinding_IProdUpdateServices(portAddress);

			// Setting the timeout for web service call
			BasicHttpBinding_IProdUpdateServicesStub stub = (BasicHttpBinding_IProdUpdateServicesStub) service;
			// The TIMEOUT attribute must hold an integer string, for example "30000" gives a 30000
			// ms stub timeout. A missing or non-numeric value makes Integer.valueOf throw, which
			// the catch below turns into an alarm and a ConnectionException.
			stub.setTimeout(Integer.valueOf(getTimeOut()));
	
			return service;
		} catch (Throwable ex) {
			sendAlarm();
			throw new ConnectionException(-1, ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the request data
	 * 
	 */
	protected Object getRequestData() throws ControlledActivityException {
		CustomerAccountCommentRequest acctReq = new CustomerAccountCommentRequest();

		//Setting Payment Id
		paymentId = Long
				.parseLong(this.getMasterRequestId());

		logger.info("paymentId :::" + paymentId);
		try {
			// The DAO is looked up again on every call and must be set before the build step,
			// which uses it.
			paymentDao = (PaymentDao) serviceLocator.getEJB(PaymentDao.class
					.getName());
			buildOESSetCustAcctCommentRequest(acctReq);
		} catch (Exception e) {
			logger.error("Exception in getRequestData: ", e);
			throw new ControlledActivityException(
					"Exception in getRequestData: ", e);
		}

		return acctReq;

	}

	/**
	 * Invokes the client method
	 * 
	 */
	@Override
	public Object invoke(Object connection, Object requestData)
			throws AdapterException, ConnectionException {
		IProdUpdateServices service = null;
		ServiceResponse svcResp = null;

		String response = null;

		try {
			service = (IProdUpdateServices) connection;
			CustomerAccountCommentRequest req = (CustomerAccountCommentRequest) requestData;
			// The connection and request are cast back to the types built by openConnection and
			// getRequestData; a different type fails the cast and ends in the AdapterException
			// path.
			svcResp = service.setCustomerAcctComment(req);

			// The reply is turned into an XML string, which also stores it in a process variable;
			// that string, not the ServiceResponse object, is what this method returns.
			response = buildServiceResponse(svcResp);

			if (logger.isDebugEnabled()) {
				logger.debug("RESPONSE: " + response);
			}

		} catch (Exception e) {
			logger.error("Error occurred when executing invoke method", e);
			// Any failure, including a null reply reaching buildServiceResponse, raises the alarm
			// before the AdapterException is thrown.
			sendAlarm();
			throw new AdapterException(-1,
					"Error occurred when executing invoke method", e, false);

		}
		return response;
	}

	/**
	 * Handles the success response from Adapter
	 * 
	 */
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		logger.info("Response from OES:" + response);

	}

	/**
	 * Handles the failure response from Adapter
	 * 
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		String message = "OESSetCustAcctCommentWSAdapterActivity Failed.";
		logger.error(message, errorCause);
		// retryAdapterActivity always throws, so this method never returns normally.
		retryAdapterActivity(message);
	}

	
	/**
	 * Sends an alarm when an error occurs in stub creation or invocation
	 */
	protected void sendAlarm() {
		AlarmLogger.sendMessage("5067");
	}

	/**
	 * Builds OES notes Request Object
	 * 
	 * @param acctReq
	 *            CustomerAccountCommentRequest object
	 * @throws EPWFDAOException
	 * @throws ControlledActivityException
	 */
	private void buildOESSetCustAcctCommentRequest(
			CustomerAccountCommentRequest acctReq) throws EPWFDAOException,
			ControlledActivityException {
		logger.info("buildOESSetCustAcctCommentRequest(+)");
		try {
			String notationType = null;
			String notationText = null;
			// A payment with a null billing account id or a failed lookup throws here or in the
			// UnsignedLong constructor, and the catch below wraps it.
			payment = paymentDao
					.getCompletePayment(paymentId);

			acctReq.setCustomerAcctId(new UnsignedLong(payment
					.getBillingApplicationAccntId()));

			AuditingFields auditFields = payment
					.getAuditFields();

			// The user id is set only when the payment has audit fields with a creator, otherwise
			// it stays unset and appears as an empty element in the logged XML.
			if (auditFields != null && auditFields.getCreatedBy() != null) {
				acctReq.setUserID(auditFields.getCreatedBy());
			}

			if (super.getParameterValue("NotesSubProcess_NotationType") != null) {
				notationType = (String) super
						.getParameterValue("NotesSubProcess_NotationType");
			}
			if (super.getParameterValue("NotesSubProcess_NotationText") != null) {
				notationText = (String) super
						.getParameterValue("NotesSubProcess_NotationText");
			}

			// Program id depends on the notation type, ignoring case: "pay" or "PAY" takes the
			// payment's source application code, while null or any other type, for example "ADJ",
			// gives "EPWF".
			if (notationType != null && notationType.equalsIgnoreCase("PAY")) {
				acctReq.setProgramId(payment.getSourceApplicationCd());
			} else {
				acctReq.setProgramId("EPWF");
			}
			
			acctReq.setCommentTypeCd(notationType);
			acctReq.setCommentTxt(notationText);

			// The payment id, already parsed as a long, is sent again as the first subsystem level
			// number.
			acctReq.setSubSystemLvl1No(new UnsignedLong(paymentId));

			// Runs last so the logged XML shows every field set above.
			buildOesRequestXml(acctReq);
			
		} catch (Exception e) {
			logger.error("Exception in buildOESSetCustAcctCommentRequest", e);
			throw new ControlledActivityException(
					"Exception in buildOESSetCustAcctCommentRequest: ", e);
		}
		logger.info("buildOESSetCustAcctCommentRequest(-)");
	}

	
	/**
	 * Builds the request in xml format for logging the request
	 * @param acctReq
	 * @throws ControlledActivityException
	 */
	private void buildOesRequestXml(CustomerAccountCommentRequest acctReq) throws ControlledActivityException{
		StringBuffer requestBuffer = new StringBuffer();
		try {
			logger.info("buildOesRequest(+)");
			
			// Fields are appended as raw text with no escaping; a null field leaves its element
			// empty.
			requestBuffer.append("<?xml version=\"1.0\" encoding=\"utf-16\"?>");
			requestBuffer
					.append("<CustomerAccountCommentRequest xmlns:qb=\"http://www.minozo.com/XMLSchema/BIM\">");
			requestBuffer.append("<CustomerAcctId>");

			if (acctReq.getCustomerAcctId() != null) {
				requestBuffer.append(acctReq.getCustomerAcctId());
			}
			requestBuffer.append("</CustomerAcctId>");
			
			requestBuffer.append("<UserID>");
			if (acctReq.getUserID() != null) {
				requestBuffer.append(acctReq.getUserID());
			}
			requestBuffer.append("</UserID>");
			
			requestBuffer.append("<ProgramId>");
			if (acctReq.getProgramId() != null) {
				requestBuffer.append(acctReq.getProgramId());
			}
			requestBuffer.append("</ProgramId>");
			
			requestBuffer.append("<CommentTypeCd>");
			
			if (acctReq.getCommentTypeCd() != null) {
				requestBuffer.append(acctReq.getCommentTypeCd());
			}
			requestBuffer.append("</CommentTypeCd>");
			
			requestBuffer.append("<CommentTxt>");
			if (acctReq.getCommentTxt() != null) {
				requestBuffer.append(acctReq.getCommentTxt());
			}
			requestBuffer.append("</CommentTxt>");
			
			requestBuffer.append("<SubSystemLvl1No>");
			if (acctReq.getSubSystemLvl1No() != null) {
				requestBuffer.append(acctReq.getSubSystemLvl1No());
			}
			requestBuffer.append("</SubSystemLvl1No>");

			requestBuffer.append("</CustomerAccountCommentRequest>");

			if (logger.isDebugEnabled()) {
				logger.debug("Oes Request::: " + requestBuffer);
			}  

			// Saved in a process variable so the request text stays with the workflow instance.
			super.setParameterValue("OESProdUpdateService_Request",
					(requestBuffer.toString()));
			logger.info("buildOesRequest(-)");

		} catch (Exception e) {
			logger.error("Exception in buildOesRequest", e);
			throw new ControlledActivityException(
					"Exception in buildOesRequest: ", e);
		}

	}

	/**
	 * Builds the service response in xml format for logging the response
	 * @param svcResp
	 * @return the response xml
	 * @throws ControlledActivityException
	 */
	private String buildServiceResponse(ServiceResponse svcResp) throws ControlledActivityException {
		StringBuffer responseXML = new StringBuffer();

		
		try {
			logger.info("buildServiceResponse(+)");

			responseXML.append("<?xml version=\"1.0\" encoding=\"utf-16\"?>");
			responseXML
					.append("<qb:ServiceResponse xmlns:qb=\"http://www.minozo.com/XMLSchema/BIM\">");
			responseXML.append("<qb:ErrorCode>");
			// StringBuffer.append of a null value writes the text "null", so missing reply fields
			// appear that way rather than as empty elements.
			responseXML.append(svcResp.getErrorCode());
			responseXML.append("</qb:ErrorCode>");
			
			responseXML.append("<qb:UserMessage>");
			responseXML.append(svcResp.getUserMessage());
			responseXML.append("</qb:UserMessage>");
			
			responseXML.append("<qb:SrcSystem>");
			responseXML.append(svcResp.getSrcSystem());
			responseXML.append("</qb:SrcSystem>");
			
			responseXML.append("<qb:SeverityLevel>");
			responseXML.append(svcResp.getSeverityLevel());
			responseXML.append("</qb:SeverityLevel>");
			
			responseXML.append("<qb:TransactionStatus>");
			responseXML.append(svcResp.getTransactionStatus());
			responseXML.append("</qb:TransactionStatus>");

			responseXML.append("</qb:ServiceResponse>");

			if (logger.isDebugEnabled()) {
				logger.debug("oes response xml::: " + responseXML);
			}

			logger.info("buildServiceResponse(-)");

			// Stored before returning, so the process variable holds the same text that invoke
			// returns.
			super.setParameterValue("OESProdUpdateService_Response",
					(responseXML.toString()));
		} catch (Exception e) {
			logger.error("Exception in buildServiceResponse", e);
			throw new ControlledActivityException(
					"Exception in buildServiceResponse: ", e);
		}

		
		return responseXML.toString();
	}

	/**
	 * Gets the timeout in milliseconds Property value from the attributes
	 * 
	 * @return Timeout value in milliseconds
	 * @throws PropertyException
	 */
	protected String getTimeOut() throws PropertyException {
		// The TIMEOUT attribute is returned as a string; openConnection parses it as milliseconds.
		return getAttributeValueSmart(TIMEOUT);
	}

	/**
	 * Update the adapter activity instance to retry on any failures
	 * 
	 * @param retryMessage
	 *            message for retry attempt
	 * @throws ControlledActivityException
	 */
	protected void retryAdapterActivity(String retryMessage)
			throws ControlledActivityException {
		// The return code is set before throwing so the RETRY outcome is recorded even though the
		// activity ends with an exception.
		super.setReturnCode("RETRY");
		throw new ControlledActivityException("RETRY: " + retryMessage);

	}

}
