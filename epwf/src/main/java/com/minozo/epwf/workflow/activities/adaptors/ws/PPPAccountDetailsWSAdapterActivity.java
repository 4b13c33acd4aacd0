/*
 * Looks up an account's details from a prepaid account web service and publishes the next bill
 * date and account status to the workflow as a small XML document. openConnection builds a SOAP
 * binding stub for the configured URL with the TIMEOUT attribute applied. getRequestData builds a
 * request keyed on the master request id. invoke casts its two arguments back to that stub and
 * that request and sends them with a freshly built header, so it depends on both earlier results.
 * handleAdapterSuccess turns the reply into a workflow document, and errors while doing so are
 * only logged.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import account.prepay.ctl.com.XMLSchema.AccountDetailsResponse;
import account.prepay.ctl.com.XMLSchema.GetAccountDetailsRequest;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;
import com.minozo.www.XMLSchema.BIM.ARTISRequestHeader;
import com.minozo.www.XMLSchema.BIM.AuthenticationInfoT;

import common.prepay.ctl.com.XMLSchema.RequestHeader;
import common.prepay.ctl.com.XMLSchema.holders.ResponseHeaderHolder;

import java.io.StringReader;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webservice.account.prepay.ctl.com.AccountDetailsService;
import webservice.account.prepay.ctl.com.AccountDetailsServiceImplServiceLocator;
import webservice.account.prepay.ctl.com.AccountDetailsServiceImplServiceSoapBindingStub;

public class PPPAccountDetailsWSAdapterActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(PPPAccountDetailsWSAdapterActivity.class);

	PropertyManager propMgr = PropertyManagerImpl.getInstance();

	private static final String TIMEOUT = "TIMEOUT";
	/**
	 * Prefix shared by the ConnectionException from openConnection and the AdapterException from
	 * invoke, so both failures carry the same leading text.
	 */
	private String failureMessage = "PPP Get AccountDetails Service Failed -";

	@Override
	protected Object openConnection() throws ConnectionException {

		logger.info("PPPAccountDetailsWSAdapterActivity::openConnection(+)");
		
		String wsdlUrl = null;

		AccountDetailsServiceImplServiceSoapBindingStub serviceStub = null;

		try {

			wsdlUrl = getWsdlUrl();

			// The TIMEOUT attribute must parse as an integer; a non-numeric value throws
			// NumberFormatException, which the catch below rethrows as ConnectionException, as it
			// does for a malformed URL.
			int timeout = Integer.valueOf(getTimeOut());

			URL endPoint = new URL(wsdlUrl);
			logger.info("URL is " + endPoint);
			AccountDetailsServiceImplServiceLocator svcLocator = new AccountDetailsServiceImplServiceLocator();
			AccountDetailsService serviceSoap = svcLocator
					.getAccountDetailsServiceImplPort(endPoint);

			// If the locator hands back no port, serviceStub stays null and openConnection returns
			// null instead of throwing.
			if (serviceSoap != null) {

				// setTimeout lives on the concrete binding stub, so the port interface is cast to
				// that class before the timeout is applied.
				serviceStub = (AccountDetailsServiceImplServiceSoapBindingStub) serviceSoap;
				serviceStub.setTimeout(timeout);
			} else {
				logger.info("Service SOAP is NULL");
			}

		} catch (Exception ex) {
			StringBuffer message = new StringBuffer();
			message.append(this.failureMessage
					+ " PPP System is Not Avalible - " + ex.getMessage());

			logger.error("ERROR:\n" + message);
			throw new ConnectionException(message.toString());
		}
		logger.info("openConnection(-)");
		return serviceStub;
	}

	protected Object getRequestData() throws ControlledActivityException {
		
		logger.info("getRequestData(+)");

		GetAccountDetailsRequest accountDetailsRequest = new GetAccountDetailsRequest();
		// The lookup searches by BAID, using the workflow's master request id as the value to
		// match.
		accountDetailsRequest.setSearchCriteria("BAID");
		accountDetailsRequest.setValue(getMasterRequestId());
		
		logger.info("getRequestData(-)");
		
		return accountDetailsRequest;
	}

	@Override
	public Object invoke(Object connection, Object requestData)
			throws AdapterException, ConnectionException {
		
		logger.info("invoke(+)");
		AccountDetailsServiceImplServiceSoapBindingStub serviceStub = null;
		AccountDetailsResponse accountDetailsResponse = null;
		RequestHeader requestHeader = new RequestHeader();

		// The current time becomes an XMLGregorianCalendar whose string form is sent as the
		// header's send timestamp.
		Date date = Calendar.getInstance().getTime();
		GregorianCalendar gregory = new GregorianCalendar();
		gregory.setTime(date);
		XMLGregorianCalendar calendar = null;
		try {
			calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(
					gregory);
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}
		ARTISRequestHeader artisHdr = new ARTISRequestHeader();
		// The correlation id and the request id below each come from a separate reading of the
		// current timestamp formatted to hundredths, so they can differ if the clock ticks between
		// the two calls.
		artisHdr.setARTISCorrelationId(DateUtil
				.timeStampFormatToHundrethString(DateUtil.getCurrentTimeStamp()));
		artisHdr.setHierarchyCalloutFlag(false);
		requestHeader.setARTISRequestHeader(artisHdr);
		AuthenticationInfoT auth = new AuthenticationInfoT();

		// Credentials, source system and the header timeout are read from the PPPAccountLookUp
		// property group on every invoke, not cached.
		String username = MiscUtils.getApplicationProperty(
				"PPPAccountLookUp", "PPPServiceUsername");

		String password = MiscUtils.getApplicationProperty(
				"PPPAccountLookUp", "PPPServicePassword");

		String messageSrcSystem = MiscUtils.getApplicationProperty(
				"PPPAccountLookUp", "PPPServiceMessageSrcSystem");

		String timeout = MiscUtils.getApplicationProperty(
				"PPPAccountLookUp", "PPPServiceTimeout");

		auth.setAuthenticationId(username);
		auth.setAuthenticationPassword(password);
		requestHeader.setAuthenticationInfo(auth);
		String id = DateUtil.timeStampFormatToHundrethString(DateUtil.getCurrentTimeStamp());
		requestHeader.setRequestId(id);
		requestHeader.setMessageSrcSystem(messageSrcSystem);
		requestHeader.setSendTimeStamp(calendar.toString());
		// The header timeout is trimmed and parsed as seconds; it is separate from the stub
		// timeout set in openConnection. A missing or non-numeric value throws here, outside the
		// try, so it propagates unchecked rather than as an AdapterException.
		requestHeader.setTimeOutSecond(Integer.parseInt(timeout.trim()));
		// Holder that the service call fills with the response header as an out parameter.
		ResponseHeaderHolder responseHeaderHolder = new ResponseHeaderHolder();

		try {
			// Any failure in the cast or the remote call is rethrown as AdapterException with the
			// shared failure prefix and the cause's message.
			serviceStub = (AccountDetailsServiceImplServiceSoapBindingStub) connection;
			accountDetailsResponse = serviceStub.getAccountDetails(
					(GetAccountDetailsRequest) requestData, requestHeader,
					responseHeaderHolder);

		} catch (Exception e) {

			e.printStackTrace();
			throw new AdapterException(this.failureMessage + " " + e.getMessage());
		}
		logger.info("invoke(-)");
		return accountDetailsResponse;
	}

	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		
		logger.info("handleAdapterSuccess(+)");
		
		AccountDetailsResponse accountDetailsResponse = (AccountDetailsResponse) response;
		String dateString = null;
		String accountStatus = null;

		Date dateFromPPP = null;

		try {
			
			// A missing response or account skips extraction and leaves both dateString and
			// accountStatus null.
			if(accountDetailsResponse!=null && accountDetailsResponse.getAccount()!=null){
				
				dateFromPPP = accountDetailsResponse.getAccount().getAccountNextBillDate();
				
				accountStatus = accountDetailsResponse.getAccount().getAccountStatus();
				
				if (dateFromPPP != null) {
	
					// The date is converted only when present; otherwise dateString stays null.
					dateString = DateUtil.convertDateToString(dateFromPPP);
				}
				
				logger.info("Next bill date : " + dateString);
				logger.info("Account status : " + accountStatus);
			
			}else{
				
				// In this branch both values stay null, so string concatenation builds a document
				// whose text reads null|null.
				logger.info("No Account Details Returned From PPP For BTN: " + getMasterRequestId()+"  Retruning Null Values to the Job");
			}

			// Response document holds "<next bill date>|<account status>"
			String responseMessage = "<SendExpCardNotificationResponse>"
					+ dateString + "|" + accountStatus
					+ "</SendExpCardNotificationResponse>";

			javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory
					.newInstance();

			javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();

			org.w3c.dom.Document responseDocument = builder.parse(new org.xml.sax.InputSource(
					new StringReader(responseMessage)));

			// The parsed document is stored in the PPPAccountLookUpProcess_NextPaymentDate
			// parameter for later steps to read.
			setParameterValueAsDocument("PPPAccountLookUpProcess_NextPaymentDate",
					org.w3c.dom.Document.class.getName(), responseDocument);

		} catch (Exception ex) {

			// A date conversion, parse or parameter-setting error is logged and swallowed, so
			// handleAdapterSuccess returns normally and the parameter may be left unset.
			logger.error("Error occured while building error response:", ex);
		}
		logger.info("handleAdapterSuccess(-)");
	}

	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {

		logger.info("handleAdapterFailure(+)");
		// Failure handling only logs; the error code and cause are neither stored nor rethrown.
		logger.error("Error response received");

		logger.info("handleAdapterFailure(-)");

	}

	protected String getTimeOut() throws PropertyException {
		
		// The stub timeout comes from the activity's TIMEOUT attribute, resolved through
		// getAttributeValueSmart.
		return getAttributeValueSmart(TIMEOUT);
	}

	protected void sendAlarm(String alarmCode) {
		
		// Forwards the alarm code unchanged to AlarmLogger.
		AlarmLogger.sendMessage(alarmCode);
	}

}
