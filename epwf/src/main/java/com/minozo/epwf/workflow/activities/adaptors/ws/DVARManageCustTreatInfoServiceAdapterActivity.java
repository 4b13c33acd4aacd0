/*
 * Sends a pending-payment treatment request for one payment to the DVAR customer-management web
 * service and checks DVAR's reply. openConnection builds a SOAP binding stub from the WSDL URL and
 * the TIMEOUT attribute. getRequestData loads the payment and its entity allocations through DAOs
 * from the service locator, builds the request XML and wraps it in a DvarWebServiceRequest. invoke
 * passes that request to the stub, and handleAdapterSuccess parses the returned XML and accepts
 * only a transaction status of "S". The static fields paymentAmt, billingAppAcctId and
 * allNotations are written by getRequestData and read by sendEmailNotification, so failure emails
 * carry whatever values the last request build stored.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.dvar.dvar.AuthenticationInfo;
import com.centurylink.dvar.dvar.CharacteristicValue;
import com.centurylink.dvar.dvar.CharacteristicValueList;
import com.centurylink.dvar.dvar.InputData;
import com.centurylink.dvar.dvar.ManageCustomerTreatmentInfoRequest;
import com.centurylink.dvar.dvar.ManageCustomerTreatmentInfoRequestDetails;
import com.centurylink.dvar.dvar.ManageCustomerTreatmentInfoRequestDocument;
import com.centurylink.dvar.dvar.ManageCustomerTreatmentInfoResponse;
import com.centurylink.dvar.dvar.ManageCustomerTreatmentInfoResponseDocument;
import com.centurylink.dvar.dvar.MessageInfo;
import com.centurylink.dvar.dvar.MessageStatus;
import com.centurylink.dvar.dvar.PaymentEntityListType;
import com.centurylink.dvar.dvar.PaymentEntityType;
import com.centurylink.dvar.webservice.customermgmt.serviceTypes.DvarWebServiceRequest;
import com.centurylink.dvar.webservice.customermgmt.serviceTypes.DvarWebServiceResponse;
import com.minozo.dvar.acctlookup.DVARCustomerMgmtWSSoapBindingStub;
import com.minozo.dvar.acctlookup.DVARCustomerMgmtWS_PortType;
import com.minozo.dvar.acctlookup.DVARCustomerMgmtWS_ServiceLocator;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.EntityCdDef;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.SystemEntityAllocation;
import com.minozo.epwf.services.cache.EntityCdDefCache;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.SystemEntityAllocationDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.net.URL;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class DVARManageCustTreatInfoServiceAdapterActivity extends MDWWebServiceAdapter
{
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(DVARManageCustTreatInfoServiceAdapterActivity.class);
	private static final String SERVICENAME = "ManageCustomerTreatmentInfoService";
	private static final String TIMEOUT = "TIMEOUT";
	/**
	 * These three fields are static, so they belong to the class and not to one activity instance.
	 * They stay null until getRequestData reaches the lines that set them, and
	 * sendEmailNotification passes them into the email body as they are.
	 */
	private static String paymentAmt = null;
	private static String billingAppAcctId = null;
	private static String allNotations = null;

	/**
	 * Common prefix for the error messages built in getRequestData, handleAdapterSuccess and the
	 * connection failure path.
	 */
	private String failureMessage = "DVAR Management Customer Treatment Info Service Failed -";
	
	@Override
	protected Object openConnection() throws ConnectionException
	{

		logger.info("DVARManageCustTreatInfoServiceAdapterActivity::openConnection(+)");

		DVARCustomerMgmtWSSoapBindingStub serviceStub = null;
		String wsdlUrl = null;

		try
		{

			wsdlUrl = getWsdlUrl();
			// A missing or non-numeric TIMEOUT attribute makes Integer.valueOf throw
			// NumberFormatException. The catch below turns it into a ConnectionException, as it
			// does for a malformed URL.
			int timeout = Integer.valueOf(getTimeOut()).intValue();
			URL endPoint = new URL(wsdlUrl);
			logger.info("URL is " + endPoint);
			DVARCustomerMgmtWS_ServiceLocator svcLocator = new DVARCustomerMgmtWS_ServiceLocator();
			DVARCustomerMgmtWS_PortType serviceSoap = svcLocator.getDVARCustomerMgmtWSPort(endPoint);

			// When the locator returns null, serviceStub stays null and the method returns null.
			// invoke then rejects the null connection.
			if (serviceSoap != null)
			{
				// The cast assumes the locator hands back the concrete binding stub. A
				// ClassCastException is reported as a ConnectionException like any other failure
				// here.
				serviceStub = (DVARCustomerMgmtWSSoapBindingStub) serviceSoap;
				serviceStub.setTimeout(timeout);
			}
			else
			{
				logger.info("Service SOAP is NULL");
			}
		}

		catch (Exception ex)
		{
			StringBuffer message = new StringBuffer();
			message.append(failureMessage + " DVAR System is Not Avalible - " + ex.getMessage());
			logger.error("ERROR:\n" + message);
			throw new ConnectionException(message.toString());
		}

		logger.info("openConnection(-)");
		return serviceStub;
	}

	protected Object getRequestData() throws ControlledActivityException
	{

		logger.info("getRequestData()(+)");
		DvarWebServiceRequest request = new DvarWebServiceRequest();
		PaymentDao paymentDao = null;
		SystemEntityAllocationDao systemEntityAllocationDao = null;

		List<SystemEntityAllocation> systemEntityAllctnDetails = null;
		Payment payment = null;

		// The master request id serves as the payment id. A non-numeric id fails in Long.parseLong
		// below, and the generic catch wraps that failure without sending an email.
		String paymentId = getMasterRequestId();

		String message = null;
		logger.info("MasterRequest id = " + paymentId);

		StringBuffer notations = new StringBuffer("");
		String entityName = null;
		int counter = 0;

		String errorMsgHeader = failureMessage + " <b> Error In Forming DVAR Request- </b> ";

		try
		{

			// Each missing prerequisite is raised as a plain Exception with a bold HTML message.
			// These are only logged and wrapped by the last catch, so no email is sent for them.
			if (MiscUtils.isStringNullOrEmpty(paymentId))
			{
				message = "<b> PaymentId is Blank </b>";
				throw new Exception(message);
			}

			ServiceLocator serviceLocator = ServiceLocator.getInstance();

			if (serviceLocator == null)
			{
				message = "<b> serviceLocator is Blank </b>";
				throw new Exception(message);
			}

			systemEntityAllocationDao = (SystemEntityAllocationDao) serviceLocator
					.getEJB(SystemEntityAllocationDao.class.getName());

			if (systemEntityAllocationDao == null)
			{
				message = "<b> systemEntityAllocationDao is Blank </b>";
				throw new Exception(message);
			}

			paymentDao = (PaymentDao) serviceLocator.getEJB(PaymentDao.class.getName());

			if (paymentDao == null)
			{
				message = "<b> paymentDao is Blank </b>";
				throw new Exception(message);
			}

			payment = paymentDao.findEntityById(Long.parseLong(paymentId));
			// billingAppAcctId is stored in the static field before it is validated, so a later
			// email shows it even when the request build fails afterwards.
			billingAppAcctId = payment == null ? null : payment.getBillingApplicationAccntId();

			if (payment == null || MiscUtils.isStringNullOrEmpty(billingAppAcctId))
			{
				message = "<b> Payment Entity is Blank </b>";
				throw new Exception(message);
			}

			paymentAmt = String.valueOf(payment.getPaymentAmt());

			systemEntityAllctnDetails = systemEntityAllocationDao.getSystemEntityAllocationsForPmtId(new Long(paymentId));

			// This check throws ControlledActivityException instead of a plain Exception, so it
			// goes to the first catch block, which also sends a failure email.
			if (systemEntityAllctnDetails == null || systemEntityAllctnDetails.isEmpty())
			{
				message = "<b> Entity allocation details are not available with EPWF </b>";
				throw new ControlledActivityException(message);
			}

			ManageCustomerTreatmentInfoRequestDocument mctiRequestDocument = ManageCustomerTreatmentInfoRequestDocument.Factory
					.newInstance();

			if (mctiRequestDocument == null)
			{
				message = " mctiRequestDocument is Blank";
				throw new Exception(message);
			}

			ManageCustomerTreatmentInfoRequest mctInfoRequest = mctiRequestDocument.addNewManageCustomerTreatmentInfoRequest();
			MessageInfo msgInfo = mctInfoRequest.addNewMessageInfo();
			// The payment id doubles as the correlation id, so DVAR traffic can be matched to the
			// payment.
			msgInfo.addNewARTISRequestHeader().setARTISCorrelationId(paymentId);
			msgInfo.setMessageSrcSystem("MCTI");
			AuthenticationInfo authInfo = msgInfo.addNewAuthenticationInfo();
			// Credentials come from the LDAP application properties. Every log line that prints
			// the request goes through maskPassword so the password is not written out.
			authInfo.setAuthenticationId(MiscUtils.getApplicationProperty("LDAP", "AppCUID"));
			authInfo.setAuthenticationPassword(MiscUtils.getApplicationProperty("LDAP", "AppPassword"));
			ManageCustomerTreatmentInfoRequestDetails requestDetails = mctInfoRequest
					.addNewManageCustomerTreatmentInfoRequestDetails();

			// This request should contain different fields such as 1. BTN or CustomerCode
			// 2. Payment Details
			// 3. Entity Details (in a for loop because they are multiple entities allocated to 1 payment)
			InputData inputData = null;
			
			// The account id is split by position: characters 0–9 form the BTN and characters
			// 10–12 form the customer code. For example, "1234567890ABC" gives BTN "1234567890"
			// and CustomerCode "ABC", and anything past 13 characters is ignored. An id of 10 to
			// 12 characters passes this check but fails the next one, so the request is abandoned.
			if (billingAppAcctId.length() < 10)
			{
				message = "Unable to set BTN as the length of BillingApplicationAccountId is less than 10 digits in length";
				logger.info(message);
				throw new Exception(message);
			}
			// InputData can be of BTN or Customer Code.
			inputData = requestDetails.addNewInputData();
			inputData.setCodeType("BTN");
			inputData.setCode(billingAppAcctId.substring(0, 10));
			if (billingAppAcctId.length() < 13)
			{
				message = "Unable to set CUSTOMER_CODE as the length of BillingApplicationAccountId is less than 13 digits in length";
				logger.info(message);
				throw new Exception(message);
			}
			inputData = requestDetails.addNewInputData();
			inputData.setCodeType("CustomerCode");
			inputData.setCode(billingAppAcctId.substring(10, 13));

			CharacteristicValueList characteristicValueList = requestDetails.addNewCharacteristicValueList();

			// Each call appends one name/value characteristic in call order. String.valueOf turns
			// a null date or amount into the text "null" rather than failing.
			setCharacteristicSpecification("PaymentSource", payment.getSourceApplicationCd(), characteristicValueList);
			setCharacteristicSpecification("TransactionId", paymentId, characteristicValueList);
			setCharacteristicSpecification("PaymentDate", String.valueOf(payment.getPaymentProcDt()), characteristicValueList);
			setCharacteristicSpecification("PaymentAmount", String.valueOf(payment.getPaymentAmt()), characteristicValueList);
			setCharacteristicSpecification("RequestType", "PENDING_PAYMENT", characteristicValueList);

			PaymentEntityListType paymentEntityList = requestDetails.addNewPaymentEntityList();
			PaymentEntityType paymentEntity = null;

			for (SystemEntityAllocation seaObj : systemEntityAllctnDetails)
			{
				counter++;
				entityName = seaObj.getEntityCd();
				logger.info("Entity Name " + entityName);
				logger.info("Entity amount " + seaObj.getAllocationAmt());

				/*
				 * For entities billed by ENS, the leading prefix character of the
				 * entity code is dropped before it is sent to DVAR
				 */
				EntityCdDef entityCdDef = EntityCdDefCache.getInstance().getEntityCdDef(entityName);

				// For example, an ENS-billed entity code "X123" is sent as "123". Codes with no
				// cache entry, or a different billing app, are sent unchanged.
				if (entityCdDef != null && EPWFReferenceDataConstants.Billing_App_Cd.ENS.toString().equalsIgnoreCase(
						entityCdDef.getBillingAppCd()))
				{
					entityName = entityName.substring(1, entityName.length());
				}

				paymentEntity = paymentEntityList.addNewPaymentEntity();
				paymentEntity.setEntityName(entityName);
				paymentEntity.setEntityAmount(String.valueOf(seaObj.getAllocationAmt()));
				notations.append(entityName);

				// A comma goes after every entity except the last, so entities A, B and C give
				// "A,B,C". The list holds the names as sent, after any ENS prefix is dropped.
				if (counter < systemEntityAllctnDetails.size())
				{
					notations.append(",");
				}
			}

			allNotations = notations.toString();
			logger.info("Notations on this account are : " + allNotations);

			logger.info("Actual DVAR Manage Customer Treatment Info Service Adapter Request :::" + maskPassword(mctInfoRequest.xmlText()));

			// xmlText on a child XMLBeans object wraps its content in an xml-fragment element.
			// That wrapper is swapped for the namespaced ManageCustomerTreatmentInfoRequest
			// element, so the service detail is a complete request element.
			String mctInfoRequestXmlStr = mctInfoRequest.xmlText();
			String requestOpenTag = "<dvar:ManageCustomerTreatmentInfoRequest xmlns:dvar=\"http://DVAR.centurylink.com/DVAR.xsd\">";
			mctInfoRequestXmlStr = mctInfoRequestXmlStr.replace("<xml-fragment>", requestOpenTag);
			String requestCloseTag = "</dvar:ManageCustomerTreatmentInfoRequest>";
			mctInfoRequestXmlStr = mctInfoRequestXmlStr.replace("</xml-fragment>", requestCloseTag);
			logger.info("Modified DVAR Manage Customer Treatment Info Service Adapter Request :::" + maskPassword(mctInfoRequestXmlStr));

			request.setServiceName(SERVICENAME);
			request.setServiceDetail(mctInfoRequestXmlStr);

		}
		catch (ControlledActivityException ex){
			
			logger.error(errorMsgHeader + ex.getMessage());
			message = errorMsgHeader + ex.getMessage();
			sendEmailNotification(message);
			throw new ControlledActivityException(-1, message, ex);
		}
		catch (XmlException xe)
		{
			logger.error(errorMsgHeader + "XmlException :" + xe.getMessage());
			message = errorMsgHeader + xe.getMessage();
			throw new ControlledActivityException(-1, message, xe);
		}
		catch (Exception ex)
		{
			message = errorMsgHeader + ex.getMessage();
			logger.error(message);
			throw new ControlledActivityException(-1, message, ex);
		}

		logger.info("DVAR Manage Customer Treat Info Request Sent:" + maskPassword(request.getServiceDetail()));
		logger.info("getRequestData()(-)");

		return request;
		
	}

	/**
	 * Expects the stub from openConnection and the request from getRequestData. A wrong object
	 * type, a null stub, a remote failure or a null response (through resp.getResponse()) all end
	 * in a ConnectionException with the invoke prefix.
	 */
	public Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException
	{

		logger.info("invoke(+)");
		DVARCustomerMgmtWSSoapBindingStub serviceStub = null;
		DvarWebServiceRequest reqt = new DvarWebServiceRequest();
		DvarWebServiceResponse resp = null;

		try
		{

			serviceStub = (DVARCustomerMgmtWSSoapBindingStub) connection;
			if (serviceStub == null)
			{
				String message = "DVARManageCustTreatInfoServiceAdapterActivity::invoke errorMessage: Service stub is null";
				logger.error("ERROR:\n" + message);
				throw new ConnectionException(message);
			}
			reqt = (DvarWebServiceRequest) requestData;

			resp = serviceStub.invokeWebService(reqt);
			logger.info("DVAR Manage Customer Treat Info Response Received:" + resp.getResponse());

		}
		catch (Exception ex)
		{
			String message = "DVARManageCustTreatInfoServiceAdapterActivity::invoke errorMessage: " + ex.getMessage();
			logger.error("ERROR:\n" + message);
			throw new ConnectionException(message);
		}

		logger.info("invoke(-)");
		return resp;
	}

	/**
	 * evaluate the response
	 */
	@Override
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException
	{
		logger.info("handleAdapterSuccess()(+)");
		ManageCustomerTreatmentInfoResponse mctInfoResponse = null;

		try
		{
			// String.valueOf is null-safe, so logging the response happens before the null check
			// without failing.
			String resp = String.valueOf(response);
			logger.info("Response is " + resp);
			if (response == null)
			{
				String message = "<b> Blank Response From DVAR </b>";
				throw new ControlledActivityException(message);
			}

			DvarWebServiceResponse dvarResponse = (DvarWebServiceResponse) response;
			// Malformed response XML raises XmlException, which is wrapped without an email. A
			// null status element or missing response element ends in the generic branch instead.
			ManageCustomerTreatmentInfoResponseDocument mctiResponseDoc = ManageCustomerTreatmentInfoResponseDocument.Factory
					.parse(dvarResponse.getResponse());
			mctInfoResponse = mctiResponseDoc.getManageCustomerTreatmentInfoResponse();
			MessageStatus msgStatus = mctInfoResponse.getMessageStatus();
			String transactionStatus = msgStatus.getTransactionStatus();

			// Any status other than exactly "S", including null, counts as a failure. DVAR's own
			// error message is embedded, and the ControlledActivityException catch sends the
			// notification email.
			if (!"S".equals(transactionStatus))
			{
				String message = msgStatus.getErrorMessage();
				throw new ControlledActivityException("<b>" + message + "-Error Response From DVAR </b>");
			}
			
			logger.info("Received Success Reponse from DVAR..");

		}
		catch (ControlledActivityException ce)
		{
			String message = failureMessage + ce.getMessage();
			logger.error(message);
			sendEmailNotification(message);
			throw new ControlledActivityException(-1, message, ce);
		}
		catch (XmlException xe)
		{
			String message = xe.getMessage();
			logger.error(message);
			message = failureMessage + message;
			throw new ControlledActivityException(-1, message, xe);
		}
		catch (Exception ex)
		{
			String message = failureMessage + ex.getMessage();
			logger.error(message);
			throw new ControlledActivityException(-1, message.toString(), ex);
		}

		logger.info("handleAdapterSuccess()(-)");
	}

	/**
	 * Always throws: it first raises the alarm code, then rethrows with the caller's error code
	 * and cause under a fixed message.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException
	{
		logger.info("handleAdapterFailure()(+)");
		String message = "DVARManageCustTreatInfoService Failed.";
		AlarmLogger.sendMessage("6102");
		throw new ControlledActivityException(errorCode, message, errorCause);
	}

	protected String getTimeOut() throws PropertyException
	{
		// Resolves the TIMEOUT activity attribute. openConnection parses the result as an int and
		// passes it to the stub's setTimeout.
		return getAttributeValueSmart(TIMEOUT);
	}

	/**
	 * Adds one CharacteristicValue to the given list per call. Any failure sends its own email and
	 * is rethrown as ControlledActivityException with code -1.
	 */
	private void setCharacteristicSpecification(String name, String value, CharacteristicValueList characteristicValueList)
			throws ControlledActivityException
	{
		try
		{
			CharacteristicValue charValue = characteristicValueList.addNewCharacteristicValue();
			charValue.addNewCharacteristicSpecification().setName(name);
			charValue.setValue(value);

		}
		catch (Exception ex)
		{
			String message = "DVARManageCustTreatInfoServiceAdapterActivity::setCharacteristicSpecification errorMessage: "
					+ ex.getMessage();
			logger.error(message);
			sendEmailNotification(message);
			throw new ControlledActivityException(-1, message, ex);
		}

	}

	/**
	 * Hides the authentication password in request XML before it is logged
	 */
	private static String maskPassword(String requestXml)
	{
		if (requestXml == null)
		{
			return null;
		}
		// Group 1 keeps the opening AuthenticationPassword tag, with any namespace prefix and
		// attributes. The text up to the next '<' becomes eight asterisks, so
		// "<dvar:AuthenticationPassword>abc</dvar:AuthenticationPassword>" becomes
		// "<dvar:AuthenticationPassword>********</dvar:AuthenticationPassword>".
		return requestXml.replaceAll("(<(?:[\\w.-]+:)?AuthenticationPassword(?:\\s[^>]*)?>)[^<]*", "$1********");
	}
	
	/**
	 * This method sends email notification for exception cases
	 * @param errormessage
	 * @throws ControlledActivityException
	 */
	private void sendEmailNotification(String errormessage) throws ControlledActivityException
	{
		String accountStatus = null;
		String cajInd = null;

		try
		{
			logger.info("sendEmailNotification()(+)");

			// Account status and the treatment indicator come from process variables and are cast
			// to String. A non-String value fails the cast and lands in the catch below.
			accountStatus = (String) super.getParameterValue("VCSRAccountStatus");
			logger.info("Account Status = " + accountStatus);
			cajInd = (String) super.getParameterValue("CajunTreatmentInd");
			logger.info("Cajoun Indicator = " + cajInd);
			String paymentId = getMasterRequestId();
			NotificationProcessHelper.invokeTreatmentFailureNotice(NotificationProcessHelper.setEmailBody(errormessage, paymentId, paymentAmt, billingAppAcctId, accountStatus,
			cajInd,allNotations,""),"Treatment Process Failed :" + paymentId);
		}
		catch (Exception e)
		{
			// Any failure here, including one from the notification helper, becomes a new
			// ControlledActivityException. When this runs inside a caller's catch block, that
			// exception replaces the one the caller was about to throw.
			String message = "DVARManageCustTreatInfoServiceAdapterActivity::sendEmailNotification" + e.getMessage();
			logger.error(message);
			throw new ControlledActivityException(message);
		}

		logger.info("sendEmailNotification()(-)");
	}

	
}
