/*
 * Builds and sends an email notification request for an autopay enrollment through a web-service
 * port, then logs the reply. openConnection makes a port stub from the WSDL URL and the TIMEOUT
 * attribute. getRequestData loads the enrollment request named by the master request id, fills in
 * the header, credentials and name/value pairs, and returns the request as XML text. invoke casts
 * its arguments back to that stub and that text, rewrites the root name and prefixes, and sends
 * it. handleAdapterSuccess parses and logs the reply status, and handleAdapterFailure turns an
 * adapter failure into a ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.listener.webservice.MDWWebServiceLocator;
import com.minozo.mdw.listener.webservice.MDWWebServicePort;
import com.minozo.mdw.listener.webservice.MDWWebServicePortStub;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;
import com.minozo.ntfwf.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.ntfwf.bim.xmlSchema.NameValuePairT;
import com.minozo.ntfwf.xmlSchema.NotificationWFServiceRequestDocument;
import com.minozo.ntfwf.xmlSchema.NotificationWFServiceResponseDocument;

import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class NTFWFNotificationWSAdapterActivity extends MDWWebServiceAdapter {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(NTFWFNotificationWSAdapterActivity.class);
	/**
	 * Name of the activity attribute that getTimeOut reads to get the stub timeout.
	 */
	private static final String TIMEOUT = "TIMEOUT";
	private static final String SRC_APP_NAME = "EPWF";
	private static final String AUTHENTICATION_PWD = "CHANGE_ME";
	/**
	 * Names of the name/value pairs sent in the request; the service sees these exact strings.
	 */
	private static final String BILLING_ACCOUNT_IDENTIFIER = "BillingAccountIdentifier";
	private static final String CREDIT_CARD_TYPE = "CreditCardType";
	private static final String TRANSACTION_DATE = "TransactionDate";	
	private static final String CONFIRMATION_NUMBER = "ConfirmationNumber";	
	private static final String CREDIT_CARD_NUMBER = "CreditCardNumber";
	private static final String NEXT_PMT_DATE = "NextPaymentDate";
	private static final String TEMPLATE = "Template";
	/**
	 * Template values and notification reasons, chosen by the enrollment's service action code in
	 * getRequestData.
	 */
	private static final String PREPAID_AUTOPAY_ENROLL = "PrePaid.AutoPayEnroll";
	private static final String EPWF_AUTOPAY_ENROLL = "EPWF.AutoPayEnroll";
	private static final String PREPAID_CC_UPDATE = "PrePaid.CreditCardUpdate";
	private static final String EPWF_CC_UPDATE = "EPWF.CreditCardUpdate";
	
	@SuppressWarnings("deprecation")
	@Override
	protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)");

		MDWWebServicePortStub serviceStub = null;
		String wsdlUrl = null;

		try {

			wsdlUrl = getWsdlUrl();
			// A missing or non-numeric TIMEOUT attribute makes Integer.valueOf throw, and the
			// catch below reports it as a ConnectionException, as it does for a malformed URL.
			int timeout = Integer.valueOf(getTimeOut());
			URL endPoint = new URL(wsdlUrl);
			logger.info("URL is " + endPoint);

			MDWWebServiceLocator mdwWebServiceLocator = new MDWWebServiceLocator();
			MDWWebServicePort webService = mdwWebServiceLocator
					.getMDWWebServicePort(endPoint);
			// The cast ties invoke to this stub type, since invoke casts its connection argument
			// back to MDWWebServicePortStub.
			serviceStub = (MDWWebServicePortStub) webService;
			serviceStub.setTimeout(timeout);
			
		} catch (Throwable ex) {
			logger.info("Caught exception in NTFWFNotificationWSAdapterActivity: ", ex);
			logger.info("openConnection(-)");
			throw new ConnectionException(
					-1,
					"Caught exception in NTFWFNotificationWSAdapterActivity", ex);
		}
		logger.info("openConnection(-)");
		return serviceStub;
	}
	
	@SuppressWarnings("unchecked")
	protected Object getRequestData() throws ControlledActivityException {
		
		logger.info("getRequestData(+)");
		NotificationWFServiceRequestDocument.NotificationWFServiceRequest request = null;
		NotificationWFServiceRequestDocument notificationWFServiceRequestDocument = null;
		XmlOptions options = null;
		try{
			String maskedAccountNumber = null;
			// The master request id must be a numeric enrollment request id. A non-numeric value
			// throws, and the catch below rethrows it as a ControlledActivityException.
			Long enrollmentRequestId = Long.parseLong(this.getMasterRequestId());
			logger.info("enrollment request id :"+enrollmentRequestId);

			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
				    .getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			EnrollmentRequest enrollmentDetail = enrollmentRequestDao
				    .findEntityById(enrollmentRequestId);
			notificationWFServiceRequestDocument = NotificationWFServiceRequestDocument.Factory.newInstance();
			request = notificationWFServiceRequestDocument.addNewNotificationWFServiceRequest();
			
			HashMap<String, String> namespaceMap = new HashMap<String, String>();
			// Pretty-printed output with a two-space indent. Aggressive namespaces lets
			// declarations move up to the outermost element when the request is saved.
			options = new XmlOptions().setSavePrettyPrint()
					.setSaveAggressiveNamespaces()
					.setSavePrettyPrintIndent(2);
			// When a document is loaded with these options, elements in this schema namespace are
			// read as having no namespace. setUseDefaultNamespace makes saved output declare a
			// default namespace rather than a prefix.
			namespaceMap.put("http://www.centurylink.com/XMLSchema", "");
			options.setLoadSubstituteNamespaces(namespaceMap);
			options.setUseDefaultNamespace();

			// The request id is the application name plus the enrollment id, so enrollment 1234
			// gives "EPWF_1234".
			request.setRequestId(SRC_APP_NAME+"_"+enrollmentRequestId);
			request.setSendTimeStamp(Calendar.getInstance());
			
			//Setting AuthenticationInfo Data
			AuthenticationInfoT authenticationInfoT =AuthenticationInfoT.Factory.newInstance();
			// All three values come from the NTFWFEmailNotification property group. A missing
			// username or password makes trim throw, and the catch fails the activity.
			String username = MiscUtils.getApplicationProperty("NTFWFEmailNotification", "ServiceUsername"); 
			String password = MiscUtils.getApplicationProperty("NTFWFEmailNotification", "ServicePwd");
			String msgSrcSystem = MiscUtils.getApplicationProperty("NTFWFEmailNotification", "MessageSrcSystem");
			authenticationInfoT.setAuthenticationId(username.trim());
			authenticationInfoT.setAuthenticationPassword(password.trim());
			request.setAuthenticationInfo(authenticationInfoT);
			request.setMessageSrcSystem(msgSrcSystem);
		
			//NamedvaluePairs
			List<NameValuePairT> nameValuePairList=new ArrayList();
			if(enrollmentDetail !=null){
				//BILLING_ACCOUNT_IDENTIFIER
				if(enrollmentDetail.getBillingAppAccntId()!=null){
					NameValuePairT nameValuePairT =NameValuePairT.Factory.newInstance();
					nameValuePairT.setName(BILLING_ACCOUNT_IDENTIFIER);
					nameValuePairT.setValue(enrollmentDetail.getBillingAppAccntId());
					nameValuePairList.add(nameValuePairT);				
				}
				//CREDIT_CARD_TYPE
				if(enrollmentDetail.getCardType()!=null){
					NameValuePairT nameValuePairT =NameValuePairT.Factory.newInstance();
					nameValuePairT.setName(CREDIT_CARD_TYPE);
					nameValuePairT.setValue(enrollmentDetail.getCardType());
					nameValuePairList.add(nameValuePairT);				
				}
				//TRANSACTION_DATE
				if(enrollmentDetail.getAuditFields()!=null && enrollmentDetail.getAuditFields().getCreationDate()!=null 
						&& EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString().equalsIgnoreCase(enrollmentDetail.getServiceActionCd())){
					NameValuePairT nameValuePairT =NameValuePairT.Factory.newInstance();
					nameValuePairT.setName(TRANSACTION_DATE);
					// The date is written as two-digit month, two-digit day and four-digit year
					// with no separators, eight characters in all.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyyyy");				
					String currentDate = simpleDateFormat.format(enrollmentDetail.getAuditFields().getCreationDate());
					nameValuePairT.setValue(currentDate);
					System.out.println("currentDate: "+currentDate);
					nameValuePairList.add(nameValuePairT);				
				}
				//CONFIRMATION_NUMBER
				if(String.valueOf(enrollmentDetail.getEnrollmentRequetId())!=null){
					NameValuePairT nameValuePairT =NameValuePairT.Factory.newInstance();
					nameValuePairT.setName(CONFIRMATION_NUMBER);
					nameValuePairT.setValue(String.valueOf(enrollmentDetail.getEnrollmentRequetId()));
					nameValuePairList.add(nameValuePairT);				
				}
				
				
				//CREDIT_CARD_NUMBER
				if(enrollmentDetail.getMaskedAccountNumber()!=null){
					NameValuePairT nameValuePairT =NameValuePairT.Factory.newInstance();
					nameValuePairT.setName(CREDIT_CARD_NUMBER);
					int length = enrollmentDetail.getMaskedAccountNumber().length();
					// Keeps only the last four characters, so "XXXXXXXXXXXX1234" becomes "1234". A
					// masked number shorter than four characters throws here; the catch below then
					// fails the activity.
					maskedAccountNumber = enrollmentDetail.getMaskedAccountNumber().substring(length-4, length);
					nameValuePairT.setValue(maskedAccountNumber);
					nameValuePairList.add(nameValuePairT);				
				}
				
				//NEXT_PMT_DATE, looked up through the PPP account lookup process
				DocumentBuilderFactory factory;
				DocumentBuilder builder;
				Document document;
				String procname = "PPPAccountLookUpProcess";
				String resp = null;
				String pppResponseValue =null;
				String nextPaymentDate=null;
				ServiceLocator locator = null;
				ProcessManager procMgr;
				Long processId;

				locator = ServiceLocator.getInstance();
				procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
				// Finds the lookup process by name, then runs it synchronously with the billing
				// account id as input; the reply comes back as a single string.
				processId = procMgr.findProcessId(procname, 0);
				resp = procMgr.executeSynchronousProcess(processId, 0L, enrollmentDetail.getBillingAppAccntId(), null, "PPPAccountLookUpProcess_NextPaymentDate", 1);

				factory = DocumentBuilderFactory.newInstance();
				// External entities and external DTD loading are turned off, and entity references
				// are not expanded, so the reply is parsed from its own text alone.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				builder = factory.newDocumentBuilder();
				// A null reply gives no document, and then no next payment date is sent.
				document = resp == null ? null : builder.parse(new InputSource(new StringReader(resp)));

				// Only a first child that carries a node value, such as a text node, is read. An
				// element as the first child has a null value, and it is skipped.
				if(null != document && null != document.getDocumentElement() && null != document.getDocumentElement().getChildNodes().item(0) && null != document.getDocumentElement().getChildNodes().item(0).getNodeValue()) {
					pppResponseValue = document.getDocumentElement().getChildNodes().item(0).getNodeValue();
					
					// The reply text holds pipe-separated fields, and the date is the first. A
					// reply of the form "MM/DD/YYYY|rest" gives "MM/DD/YYYY" here.
					String[] values = pppResponseValue.split("\\|");
					if (0 != values.length && null != values[0]) {
						nextPaymentDate = values[0];
					}
				}
				
				
				// The lookup may return no reply or the literal text "null". Either is treated as
				// no date, and the pair is left out.
				if(nextPaymentDate!=null && !"null".equalsIgnoreCase(nextPaymentDate)){
					
					NameValuePairT nameValuePairT =NameValuePairT.Factory.newInstance();
					nameValuePairT.setName(NEXT_PMT_DATE);
					// Slashes are removed, so "MM/DD/YYYY" is sent as "MMDDYYYY".
					nextPaymentDate = nextPaymentDate.replaceAll("/", "");
					nameValuePairT.setValue(nextPaymentDate);
					nameValuePairList.add(nameValuePairT);				
				}
			}
			
			//TEMPLATE
			NameValuePairT nameValuePairT =NameValuePairT.Factory.newInstance();
			nameValuePairT.setName(TEMPLATE);
			
			// The enrollment action picks the template and the notification reason together.
			// EnrollAutopay maps to the autopay-enroll pair, and ModifyEnrollAutoPay maps to the
			// credit-card-update pair.
			if(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString().equalsIgnoreCase(enrollmentDetail.getServiceActionCd())){
				nameValuePairT.setValue(PREPAID_AUTOPAY_ENROLL);
				request.setNotificationReason(EPWF_AUTOPAY_ENROLL);
				
			}else if(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString().equalsIgnoreCase(enrollmentDetail.getServiceActionCd())){
				nameValuePairT.setValue(PREPAID_CC_UPDATE);			
				request.setNotificationReason(EPWF_CC_UPDATE);
				
			}			
			nameValuePairList.add(nameValuePairT);	
			
			if(nameValuePairList.size()!=0){			
				// Pairs go into the request in the order they were added: account, card type,
				// transaction date, confirmation number, card digits, next payment date, then
				// template.
				request.setNameValuePairArray(nameValuePairList.toArray(new NameValuePairT[nameValuePairList.size()]));
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new ControlledActivityException(-1, "Failed to build notification request in NTFWFNotificationWSAdapterActivity", e);
		}
		logger.info("getRequestData(-)");
		// Saving the inner request element rather than the document gives an XMLBeans xml-fragment
		// root, which invoke renames to NotificationWFServiceRequest.
		return request.xmlText(options);
		
	}

	@Override
	public Object invoke(Object connection, Object requestData)
			throws AdapterException, ConnectionException {

		logger.info("invoke(++++++++++)");
		String response = null;
		String requestXml;
		
		

		try {
			MDWWebServicePortStub serviceStub = null;
			serviceStub = (MDWWebServicePortStub) connection;
			// The requestData must be the XML text built by getRequestData. Every xml-fragment tag
			// is renamed to the request element name.
			requestXml = requestData.toString().replaceAll("xml-fragment","NotificationWFServiceRequest");
			// Strips each "xs:" prefix and turns the "xmlns:xs" declaration into a default
			// "xmlns", so the elements are unprefixed yet keep their namespace.
			requestXml=requestXml.replace("xs:","");
			requestXml=requestXml.replace("xmlns:xs","xmlns");
			logger.info("After replacement of xml-fragment.");
			// Sends the request text to the port operation "MDWWebService" and returns the reply
			// text as it arrives. Any failure, including a wrong connection type, is rethrown as a
			// ConnectionException.
			response = serviceStub.invokeWebService("MDWWebService", requestXml);
			logger.info("response: " + response);

		} catch (Exception e) {
			logger.error("Caught exception in NTFWFNotificationWSAdapterActivity", e);
			throw new ConnectionException(-1,"Caught exception in NTFWFNotificationWSAdapterActivity", e);
		}

		logger.info("invoke(-)");
		return response;
	}

	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		logger.info("handleAdapterSuccess123(+)");
		NotificationWFServiceResponseDocument responseDocument = null;
		try {
			// A parse failure is logged here and fails the activity.
			responseDocument = NotificationWFServiceResponseDocument.Factory.parse(String.valueOf(response));
		} catch (XmlException e) {
			logger.error("Exception occured while parsing response object to document type",e);
			e.printStackTrace();
			throw new ControlledActivityException(-1, "Exception occured while parsing response object to document type", e);
		}
		NotificationWFServiceResponseDocument.NotificationWFServiceResponse serviceResponse=responseDocument.getNotificationWFServiceResponse();
		logger.info("Service Response: "+serviceResponse);
		// The activity succeeds whatever the return status is. A status other than "S" (in any
		// case) is only logged with its error code and message, and nothing is thrown.
		if(serviceResponse!=null){
			logger.info("Return Status: "+serviceResponse.getReturnStatus());
			if("S".equalsIgnoreCase(serviceResponse.getReturnStatus())){			
				logger.info("ErrorCode :"+serviceResponse.getErrorCode());
				logger.info("ErrorMsg :"+serviceResponse.getErrorMessage());			
				logger.info("Success response received");
			}else{
				logger.info("ErrorCode :"+serviceResponse.getErrorCode());
				logger.info("ErrorMsg :"+serviceResponse.getErrorMessage());
			}
		}
		
		logger.info("handleAdapterSuccess(-)");

	}

	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.info("handleAdapterFailure(+)");

		// Always throws, keeping the caller's error code and cause, so any adapter failure fails
		// the activity.
		String message = "NTFWFNotificationWSAdapterActivity Failed.";
		logger.error(message, errorCause);
		
		logger.info("handleAdapterFailure(-)");
		throw new ControlledActivityException(errorCode, message, errorCause);
	}
	

	protected String getTimeOut() throws PropertyException {

		// The value is returned as text, and openConnection parses it as an int.
		return getAttributeValueSmart(TIMEOUT);

	}

}
