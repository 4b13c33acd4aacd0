/*
 * Builds the outgoing session-start request for a hosted wallet session and turns the service's
 * reply into the workflow's sub-service data. getRequestData reads the wallet request document
 * and, when it has no wallet reference number, the account-management response, then looks up a
 * project code and serializes a TRX request. handleAdapterSuccess parses the reply as TRX, or as
 * ERR when TRX parsing fails. handleAdapterFailure records the adapter error code and message. All
 * three of these methods write only the WalletManagementServiceProcess_WalletMngSubSvcData
 * variable, and the null-reply and failure paths also raise alarm code 4000.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.ibm.xmlns.prod.ps.f1.schema.SES;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument;
import com.minozo.epwf.xmlSchema.WalletManagementSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.WalletManagementSubServiceDataDocument.WalletManagementSubServiceData;
import com.minozo.epwf.xmlSchema.WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.SessionDetail;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument;
import com.minozo.epwf.xmlSchema.WalletTypeDocument;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public class IBMInitiateWalletSessionAdapterActivity  extends IBMPaymentServcieAdapterActivityBase
{
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IBMInitiateWalletSessionAdapterActivity.class);
	
    /**
     * Delegates to the base class implementation
     * @return connection object
	 * @throws ConnectionException 
     */
    @Override
    protected Object openConnection()  throws ConnectionException 
	{
    	return super.openConnection();
	}
    
	/**
	 * Assembles the request XML from process variables. Only requests whose type is
	 * InitiateWalletSession get a TRX wrapper filled in.
	 */
	protected Object getRequestData() throws ControlledActivityException
	{
		logger.info("(+)getRequestData ");
		
//      Obtain WalletMegmtSvcRequest process variable value, and convert into usable object
		DocumentReference docref = (DocumentReference) super.getParameterValue("WalletManagementServiceProcess_WalletMngSvcReq");
		WalletMgmtSvcRequestDocument walletReqDoc = (WalletMgmtSvcRequestDocument) super.getDocument(docref);
		String walletReferenceNumber = null ;
		String invariantId = null;
		WalletManagementServiceRequestWrapper walletReqWrapper = new WalletManagementServiceRequestWrapper(walletReqDoc);
		// A non-empty wallet reference number takes precedence, and the account-management
		// response is then never read.
		if (!MiscUtils.isStringNullOrEmpty(walletReqWrapper.getWalletReferenceNumber())) {
			walletReferenceNumber = walletReqWrapper.getWalletReferenceNumber();
		}
		else {
			// Without a wallet reference number, the account-management response string is
			// required, and the activity fails when it is absent.
			String accountMngmtResp = (String)super.getParameterValue("WalletManagementServiceProcess_AcctMgmntResponseData");
			if (null == accountMngmtResp) {
		        	logger.error("Throwing Exception due to missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
						throw new ControlledActivityException("Failed with missing input process variable WalletManagementServiceProcess_WalletMngSvcReq");
			}
			// A parse failure here is only logged, so invariantId stays null and processing
			// continues.
			try {
				AccountManagementInvariantIdResponseWrapper accountMangeResponse = new AccountManagementInvariantIdResponseWrapper(accountMngmtResp);
				logger.info("AccountManagementInvariantIdResponseWrapper :  "+ accountMangeResponse.getXml());
				// The suffix is appended to the payment invariant ID, so an ID of 12345 becomes
				// 12345ACT.
				invariantId = accountMangeResponse.getPaymentInvariantID()+"ACT";
			} catch(Exception e) {
				logger.info("Unable to TypeCast the AccountManagementResponse ----> "+e);
			}
	        	
		}
		
//      Obtain values for datamapping operation
		String billingAccountId = walletReqWrapper.getBillingAccountId();
		// These getters are dereferenced with toString directly, so the wrapper must supply a
		// billing application ID, customer type, request type and both notification URLs.
		String billingApplicationId = walletReqWrapper.getBillingApplicationId().toString();
		String customerType = walletReqWrapper.getCustomerType().toString();
		String requestTyp = walletReqWrapper.getRequestType().toString();
		String successNotificationURL = walletReqWrapper.getSuccessNotificationURL().toString();
		String failureNotificationURL = walletReqWrapper.getFailureNotificationURL().toString();
		

		
//  	Obtain the project cd from ProjectCodeDefCache
		ProjectCodeDefCache projectCodeCache = ProjectCodeDefCache.getInstance();
        String prjCodeKey = null;
        String paymentScheduleCd = null;
		String walletType = walletReqWrapper.getWalletType().toString();
		// Wallet types are compared case-insensitively: ACT and PRF map to ONE_TIME, REC maps to
		// RECURRING, and any other type leaves paymentScheduleCd null.
		if(walletType!=null &&((WalletTypeDocument.WalletType.ACT.toString().equalsIgnoreCase(walletType)) || (WalletTypeDocument.WalletType.PRF.toString().equalsIgnoreCase(walletType)))){
			paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.ONE_TIME.toString();
		} else if (walletType!=null && WalletTypeDocument.WalletType.REC.toString().equalsIgnoreCase(walletType)) {
			paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.RECURRING.toString();
		}
		// The cache key combines five values: billing application, customer type, source
		// application, input channel and payment schedule code.
		prjCodeKey = projectCodeCache.buildKey(billingApplicationId, customerType, walletReqWrapper.getSrcApplicationId(), walletReqWrapper.getInputChannelId(), paymentScheduleCd );
		ProjectCodeDef prjCodeDef= null;
		// A lookup failure is only printed, leaving prjCodeDef null, so the request is then built
		// without a project code.
		try {
			prjCodeDef = projectCodeCache.getProjectCodeDef(prjCodeKey);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
//      Data Mapping, transform process variable data into datatypes required by IBM webservice interface
		IBMWebservicesTRXWrapper ibmTRXWrapper = null;
		if(!MiscUtils.isStringNullOrEmpty(requestTyp) && requestTyp.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateWalletSession.toString())){
			ibmTRXWrapper = new IBMWebservicesTRXWrapper();
			ibmTRXWrapper.setService("ProfileStartSession");
			if(prjCodeDef!=null){
				ibmTRXWrapper.setProjectCd(prjCodeDef.getProjectCode());
			}
			ibmTRXWrapper.setPRG("MINOZO");
			ibmTRXWrapper.setCounty("US");
			// The hosted-session block carries the success and failure URLs from the wallet
			// request.
			SES sessionInfo = SES.Factory.newInstance();
			sessionInfo.setSUU(successNotificationURL);
			sessionInfo.setFAU(failureNotificationURL);
			ibmTRXWrapper.setHostedSessionInfo(sessionInfo);
			// The profile reference is the wallet reference number when there is one, otherwise
			// the invariant ID when a billing account ID is present. If neither applies, no
			// reference is set and only a log line records it.
			if(!MiscUtils.isStringNullOrEmpty(walletReferenceNumber)){
			ibmTRXWrapper.setProfileReference(walletReferenceNumber);
			logger.info("Calling the IBM with Profile reference as walletReferenceNumber : "+walletReferenceNumber);
			} else if(!MiscUtils.isStringNullOrEmpty(billingAccountId)){
				ibmTRXWrapper.setProfileReference(invariantId);
				logger.info("Calling the IBM with Profile reference as invariantId : "+invariantId);
			} else {
				logger.info("WalletReferenceNumber or BillingAccountId is mandatory for retrying the Wallet Information");
			}
		}

//        Map XML namespaces into meaningful namespace, 
        XmlOptions options = ibmTRXWrapper.getXmlOptions();
        HashMap namespaceMap = new HashMap();
    	namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", ""); 
    	namespaceMap.put("http://www.w3.org/2001/XMLSchema", "");
    	namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
    	options.setLoadSubstituteNamespaces(namespaceMap);
        options.setUseDefaultNamespace();

//                Log the request xml
        super.loggerInfoRequest(ibmTRXWrapper.getXmlBean().xmlText(options));
        logger.info("Parsed IBMTRXWrapper : "+ibmTRXWrapper.getXmlBean().xmlText(options));
		logger.info("(-)getRequestData ");
		return ibmTRXWrapper.getXmlBean().xmlText(options);
	}


	/**
	 * Converts the raw reply into the sub-service data document. A null reply becomes a single
	 * error entry with an empty code. Any other reply is parsed as TRX, and if that parse throws
	 * XmlException it is parsed as ERR instead.
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException
	{
		logger.info("(+)handleAdapterSuccess ");

		IBMWebservicesTRXWrapper ibmTRXWrapper = null;
		IBMWebservicesERRWrapper errWrapper = null;
		WalletManagementSubServiceDataDocument walletManagementSubServiceDataDocument = WalletManagementSubServiceDataDocument.Factory.newInstance();
		WalletManagementSubServiceData walletManagementSubServiceData = WalletManagementSubServiceData.Factory.newInstance();

		try {
			if (null == response) {
				logger.info("Null Response From IBM");
				// The alarm fires before the error document is stored.
				sendAlarm();
				ErrorList[] errorList = new ErrorList[1];
				errorList[0] = ErrorList.Factory.newInstance();
				errorList[0].setErrorCode("");
				errorList[0].setErrorMessage("Null response from IBM");
				walletManagementSubServiceData.setErrorListArray(errorList);
				walletManagementSubServiceDataDocument.setWalletManagementSubServiceData(walletManagementSubServiceData);
				super.setParameterValueAsDocument("WalletManagementServiceProcess_WalletMngSubSvcData", XmlObject.class.getName(), walletManagementSubServiceDataDocument);
			} else {
				logger.info("Response From IBM : "+response.toString());
				// The namespace attribute goes in at character index 4, right after a
				// four-character opening tag, so "<TRX>" becomes "<TRX xmlns=...>" before parsing.
				ibmTRXWrapper = new IBMWebservicesTRXWrapper(new StringBuffer((String) response).insert(4, " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"".toCharArray()).toString());
				SessionDetail sessionDetail = SessionDetail.Factory.newInstance();

				// Each field is copied only when non-empty, so blank reply values leave the target
				// element unset.
				if (!MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getTransactionID())) {
					walletManagementSubServiceData.setSvcTransId(ibmTRXWrapper.getTransactionID());
				}
				if (!MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getReturnCd())) {
					walletManagementSubServiceData.setSvcResponseCode(ibmTRXWrapper.getReturnCd());
				}
				if (!MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getMessage())) {
					walletManagementSubServiceData.setSvcResponseDesc(ibmTRXWrapper.getMessage());
				}
				// This reads the hosted-session block directly, so the reply must contain one.
				if (!(MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getHostedSessionInfo().getSID()))) {
					sessionDetail.setSessionId(ibmTRXWrapper.getHostedSessionInfo().getSID());
				}
				if (!MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getHostedSessionInfo().getSEU())) {
					sessionDetail.setSessionURL(ibmTRXWrapper.getHostedSessionInfo().getSEU());
				}
				// The session detail is attached even when neither the session ID nor the session
				// URL was set.
				walletManagementSubServiceData.setSessionDetail(sessionDetail);			
				walletManagementSubServiceDataDocument.setWalletManagementSubServiceData(walletManagementSubServiceData);
				super.setParameterValueAsDocument("WalletManagementServiceProcess_WalletMngSubSvcData", XmlObject.class.getName(), walletManagementSubServiceDataDocument);
			}
		} catch (XmlException ex) {
			try {
				// On the ERR path the namespace goes in just after the "<ERR" tag wherever that
				// tag occurs, and the reply's return code and message become a single error entry.
				StringBuffer errRespBuffer = new StringBuffer((String) response);
				errWrapper = new IBMWebservicesERRWrapper(errRespBuffer.insert(errRespBuffer.indexOf("<ERR") + 4, " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"").toString());

				ErrorList[] errorList = new ErrorList[1];
				errorList[0] = ErrorList.Factory.newInstance();
				errorList[0].setErrorCode(errWrapper.getReturnCode());
				errorList[0].setErrorMessage(errWrapper.getErrorMessage());
				walletManagementSubServiceData.setErrorListArray(errorList);
				walletManagementSubServiceDataDocument.setWalletManagementSubServiceData(walletManagementSubServiceData);
				super.setParameterValueAsDocument("WalletManagementServiceProcess_WalletMngSubSvcData", XmlObject.class.getName(), walletManagementSubServiceDataDocument);
			} catch (XmlException e) {
				// Both inner handlers wrap the original TRX parse exception ex rather than the ERR
				// failure.
				throw new ControlledActivityException("Exception caught in IBMInitiateWalletSessionAdapterActivity - handleAdapterSuccess, while parsing the Error Response ", ex);
			} catch (Exception e) {
				throw new ControlledActivityException("Exception caught in IBMInitiateWalletSessionAdapterActivity - handleAdapterSuccess, while parsing the Error Response ", ex);
			}
		} catch (Exception e) {
			throw new ControlledActivityException("Exception caught in IBMInitiateWalletSessionAdapterActivity - handleAdapterSuccess: ", e);
		}
		logger.info("(-)handleAdapterSuccess ");
	}

	/**
	 * Records adapter failure as one error entry in which the numeric code is stringified, so 500
	 * becomes "500", and the message is taken from the cause. The alarm is raised before the
	 * document is written.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException
	{
		logger.info("(+)handleAdapterFailure ");
		WalletManagementSubServiceDataDocument walletManagementSubServiceDataDocument = WalletManagementSubServiceDataDocument.Factory.newInstance();
		WalletManagementSubServiceData walletManagementSubServiceData = WalletManagementSubServiceData.Factory.newInstance();
		sendAlarm();
		ErrorList[] errorList = new ErrorList[1];
		errorList[0] = ErrorList.Factory.newInstance();
		errorList[0].setErrorCode(String.valueOf(errorCode));
		errorList[0].setErrorMessage(errorCause.getMessage());

		walletManagementSubServiceData.setErrorListArray(errorList);
		walletManagementSubServiceDataDocument.setWalletManagementSubServiceData(walletManagementSubServiceData);

		super.setParameterValueAsDocument("WalletManagementServiceProcess_WalletMngSubSvcData", XmlObject.class.getName(), walletManagementSubServiceDataDocument);
		logger.info("(-)handleAdapterFailure ");
	}

	/**
	 * Reports resource type trx, matching the TRX request envelope built above.
	 */
	@Override
	public String getResourceType()
	{
		return "trx";
	}

	@Override
	protected void sendAlarm() {
		AlarmLogger.sendMessage("4000");
	}
}
