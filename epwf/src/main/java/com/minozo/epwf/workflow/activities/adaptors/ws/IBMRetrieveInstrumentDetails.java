/*
 * Checks, as one step of a payment workflow, whether the card behind a stored payment has a brand
 * allowed by cached rule data, and records the outcome as workflow data. getRequestData runs
 * first: it turns the master request id into a payment id, loads the Payment through the DAO and
 * builds the request path from its wallet reference. handleAdapterSuccess parses the raw XML reply
 * as a card list, finds the card matching the payment's instrument reference and compares its
 * brand against the allowed list. handleAdapterFailure and a null reply both record a session
 * error, raise an alarm and deny the payment. Both handlers read state kept in instance fields, so
 * getRequestData must have run on the same instance before them.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.ibm.xmlns.prod.ps.f1.schema.CRD;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesPROWrapper;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class IBMRetrieveInstrumentDetails extends IBMPaymentServcieAdapterActivityBase
{

	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(IBMRetrieveInstrumentDetails.class);
	/**
	 * Request path built by getRequestData and returned by getQueryString; stays null until a
	 * non-empty wallet reference has been found.
	 */
	String requestURL = null;
	/**
	 * Payment loaded by retreiveWalletReferenceNumber. When no payment is found it stays null, and
	 * handleAdapterSuccess with a non-null reply then fails with a NullPointerException, which is
	 * wrapped in a ControlledActivityException.
	 */
	Payment payment = null;

	@Override
	protected Object openConnection() throws ConnectionException {
		return super.openConnection();
	}
	 
	/**
	 * Returns a path of the form "MINOZO/<walletReferenceNumber>", also exposed through
	 * getQueryString.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.info("(+)getRequestData ");
		Long paymentId = null;
		String masterReqId=getMasterRequestId();
		String walletReferenceNumber = null;
		try {
			// A non-numeric master request id throws NumberFormatException. It is logged and
			// rethrown below as a ControlledActivityException, like any other exception here.
			paymentId = Long.valueOf(masterReqId);
			logger.info("PaymentId=" + paymentId);
			// Also stores the loaded Payment in the payment field as a side effect, which
			// handleAdapterSuccess relies on later.
			walletReferenceNumber = retreiveWalletReferenceNumber(paymentId);
			if(!MiscUtils.isStringNullOrEmpty(walletReferenceNumber)){
				// The path is set only when the wallet reference is non-empty. Otherwise
				// requestURL keeps its previous value, null on a fresh instance, and that value is
				// returned.
				requestURL = "MINOZO".trim()+ "/" +walletReferenceNumber;
				logger.info("requestURL : "+requestURL);
			}else{
				logger.debug("WalletReferenceNumber is mandatory for retrying the Wallet Information");
			}
		}catch(Exception e){
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		}
		logger.info("(-)getRequestData ");
		return requestURL;
	}
	
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		logger.info("(+)handleAdapterSuccess ");
		boolean isValidCardType = true;
		IBMWebservicesPROWrapper proRespWrapper = null;
		IBMWebservicesERRWrapper errWrapper = null;
		AuthorizePaymentSubServiceDataDocument authPmtSubSvcDataDocument = AuthorizePaymentSubServiceDataDocument.Factory.newInstance();
        AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData authPmtSubSvcData=
            AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.Factory.newInstance();
        try{
	        // A null reply gets the same treatment as handleAdapterFailure: Session_Error status,
	        // a Denied response, the alarm and error code 10002 in the output document.
	        if(null == response) {
	        	try {
					logger.info("No Response from IBM/Connection timeout");
					updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString());
					authPmtSubSvcData.setAuthorizePaymentResponse(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.name());
		        	sendAlarm();		          
		            AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList errorList = authPmtSubSvcData.addNewErrorList();
		            errorList.setErrorCode("10002");
		            errorList.setErrorMessage("Received an Error/Timeout while calling IBM, the order was not processed.");
		            authPmtSubSvcDataDocument.setAuthorizePaymentSubServiceData(authPmtSubSvcData);
		            super.setParameterValueAsDocument("AuthorizePaymentSubProcess_SubSvcData", XmlObject.class.getName(), authPmtSubSvcDataDocument);		            
				} catch(Exception e) {
					logger.fatal(e.getMessage(),e);
					throw new ControlledActivityException("Exception caught in IBMRetrieveInstrumentDetails - handleAdapterFailure, while updating payment status ",e);
				}
			} else {
				logger.info("Response From IBM : "+response.toString());
				String cardTypeDef = null;
				List<String> cardList=null;
				PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();								
				// The rule row is keyed by the payment's input channel and source application plus
				// a fixed rule name.
				String key = cache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(), "IBM_APM_Values");
				PaymentProcessRuleRef ruleRef = cache.getPaymentProcRule(key);				
				// Brand filtering applies only when a rule exists and the payment method equals
				// the rule's additional text, ignoring case. Otherwise cardTypeDef stays null,
				// cardList stays null, and every card passes the brand check.
				if(ruleRef!=null && payment.getPaymentMethodCd()!=null && payment.getPaymentMethodCd().equalsIgnoreCase(ruleRef.getAdditionalRuleTxt())){
					// RuleTxt holds '^'-separated 'method:brands' entries. For example,
					// 'CARD:VISA,MC^ACH:X' with additional text 'CARD' yields cardTypeDef
					// 'VISA,MC'. When several entries match, the last one wins, and an entry
					// without ':' is ignored.
					String[] cardAndACHvalueArr = ruleRef.getRuleTxt().split("\\^");					
					if(cardAndACHvalueArr!=null && cardAndACHvalueArr.length > 0){
						for(int i=0;i<cardAndACHvalueArr.length;i++){
							String[] cardAndACHvalArr = cardAndACHvalueArr[i].split(":");
							if(cardAndACHvalArr.length > 1 && (cardAndACHvalArr[0].equalsIgnoreCase(ruleRef.getAdditionalRuleTxt()))){
								cardTypeDef = cardAndACHvalArr[1];
							}
						}
					}					
				}
				if(cardTypeDef!=null){
					String[] cardType = cardTypeDef.split(",");				
					// The split values are kept exactly as written, with no trimming or case
					// change. Because the brand check below uppercases only the reply side,
					// entries must be uppercase and free of spaces to match; 'VISA, MC' gives '
					// MC', which never matches.
					cardList = Arrays.asList(cardType);
					logger.info("Card type def:"+Arrays.toString(cardType));
				}
				
				// Insert the schema namespace into the root element so the response can be parsed
				StringBuffer respBuffer = new StringBuffer((String)response);
			    // The namespace goes just after "<PRO" wherever it stands. Without "<PRO" parsing
			    // throws XmlException, and the response is handled as an error document below.
			    proRespWrapper = new IBMWebservicesPROWrapper(respBuffer.insert(respBuffer.indexOf("<PRO") + 4, " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"".toCharArray()).toString());
			    // An absent or empty card list is not treated as a brand failure. It produces
			    // error 10002 without a Denied response and without setting a return code.
			    if(proRespWrapper.getCRDList()!=null && !proRespWrapper.getCRDList().isEmpty()){			    	
			    	List<CRD> subCardDtlsList = proRespWrapper.getCRDList();
			    	for(int i=0;i<subCardDtlsList.size();i++){
			    		if(cardList!=null){
			    			// Only cards whose IID equals the payment's instrument reference,
			    			// ignoring case, are checked. The first such card whose brand is
			    			// outside cardList stops the loop and marks the payment invalid.
			    			if(subCardDtlsList.get(i).getIID().equalsIgnoreCase(payment.getPaymentInstrumentRefVal())){
			    				if(!cardList.contains(subCardDtlsList.get(i).getCBR().toUpperCase())){
			    					isValidCardType = false;
			    					break;
			    				}else{			    					
			    					continue;
			    				}
			    			}			    				
			    		}		    		
			    	}	
			    	// isValidCardType stays true when no card matches the instrument reference, so
			    	// a reply lacking that instrument still takes the valid branch.
			    	if(isValidCardType){			    		
			    		logger.info("Valid Card type. BAU Flow.");
			    		// The valid branch writes no output document; only the return code is set.
			    		setReturnCode("Card_Valid");						    		
			    	}else{			    		
			    		logger.info("Invalid Card type. No further processing required.");
			    		authPmtSubSvcData.setAuthorizePaymentResponse(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.name());
			    		AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList errorList = authPmtSubSvcData.addNewErrorList();
			            errorList.setErrorCode("10003");
			            errorList.setErrorMessage("Card type not supported");
			            authPmtSubSvcDataDocument.setAuthorizePaymentSubServiceData(authPmtSubSvcData);
			            logger.info(authPmtSubSvcDataDocument);
			            super.setParameterValueAsDocument("AuthorizePaymentSubProcess_SubSvcData", XmlObject.class.getName(), authPmtSubSvcDataDocument);
			            setReturnCode("Card_Invalid");
				    }			    
				}else{
					AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList errorList = authPmtSubSvcData.addNewErrorList();
		            errorList.setErrorCode("10002");
		            errorList.setErrorMessage("Error while retreiving instrument details from IBM, the order was not processed");
		            authPmtSubSvcDataDocument.setAuthorizePaymentSubServiceData(authPmtSubSvcData);
		            super.setParameterValueAsDocument("AuthorizePaymentSubProcess_SubSvcData", XmlObject.class.getName(), authPmtSubSvcDataDocument);
				}
			}
        } catch (XmlException e) {  
		    try{
			    StringBuffer errRespBuffer = new StringBuffer((String)response);
			    // Reached when the reply does not parse as a card document. The namespace is
			    // inserted after '<ERR'; if that tag is missing, indexOf gives -1 and the
			    // insertion lands at offset 3. The error code is copied from the error document,
			    // and unlike the other failure paths, no Denied response is set.
			    errWrapper = new IBMWebservicesERRWrapper(errRespBuffer.insert(errRespBuffer.indexOf("<ERR")+4, " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"").toString());
		    	 AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList errorList = authPmtSubSvcData.addNewErrorList();
		            errorList.setErrorCode(errWrapper.getReturnCode());
		            errorList.setErrorMessage("Error response while retreiving instrument details from IBM, the order was not processed");
		            authPmtSubSvcDataDocument.setAuthorizePaymentSubServiceData(authPmtSubSvcData);
		            super.setParameterValueAsDocument("AuthorizePaymentSubProcess_SubSvcData", XmlObject.class.getName(), authPmtSubSvcDataDocument);
			    }catch(XmlException ex){			    	
			    	// Exceptions thrown inside this handler are not caught by the sibling catch
			    	// below, so they propagate without the fatal log entry.
			    	throw new ControlledActivityException("Exception caught in IBMRetrieveInstrumentDetails - handleAdapterSuccess, while parsing the Error Response ",ex);
			    }catch(Exception ex){
			    	throw new ControlledActivityException("Exception caught in IBMRetrieveInstrumentDetails - handleAdapterSuccess, while parsing the Error Response ",ex);
			    }			
        }catch(Exception e) {
        	logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException("Exception caught in IBMRetrieveInstrumentDetails - handleAdapterSuccess, while updating payment status ",e);
		}
        logger.info("(-)handleAdapterSuccess ");
	}

	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException
	{
		logger.info("(+)handleAdapterFailure ");
        try {
			logger.info("No Response from IBM/Connection timeout");
			// Runs the same way whatever errorCode and errorCause are. It produces the same
			// status, Denied response, alarm and error 10002 as a null reply in
			// handleAdapterSuccess.
			updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString());
			AuthorizePaymentSubServiceDataDocument authPmtSubSvcDataDocument = AuthorizePaymentSubServiceDataDocument.Factory.newInstance();
	        AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData authPmtSubSvcData=
	            AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.Factory.newInstance();
			authPmtSubSvcData.setAuthorizePaymentResponse(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.name());
        	sendAlarm();		          
            AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList errorList = authPmtSubSvcData.addNewErrorList();
            errorList.setErrorCode("10002");
            errorList.setErrorMessage("Received an Error/Timeout while calling IBM, the order was not processed.");
            authPmtSubSvcDataDocument.setAuthorizePaymentSubServiceData(authPmtSubSvcData);
            super.setParameterValueAsDocument("AuthorizePaymentSubProcess_SubSvcData", XmlObject.class.getName(), authPmtSubSvcDataDocument);		            
		} catch(Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException("Exception caught in IBMRetrieveInstrumentDetails - handleAdapterFailure, while updating payment status ",e);
		}
        logger.info("(-)handleAdapterFailure ");
	}
	

	@Override
	public String getQueryString() {
		return requestURL;
	}

	@Override
	protected void sendAlarm() {
		// Raises a fixed alarm code through AlarmLogger; both timeout paths call it after updating
		// the payment status.
		AlarmLogger.sendMessage("4000");
	}

	@Override
	public String getResourceType() {
		return "pro";
	}

	public String retreiveWalletReferenceNumber(Long paymentId)	throws ControlledActivityException {
		logger.info("(+)buildretreiveWalletReferenceNumber");
		String walletRefNum = null;
		PaymentDao paymentDao = null;
		try{
			// The DAO is looked up by its class name through the ServiceLocator on every call.
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");			
			// Overwrites the payment field that handleAdapterSuccess later reads. A missing
			// payment leaves the field null, and the method then returns null.
			payment = paymentDao.findEntityById(paymentId);	
			 if(payment != null) {			
				 walletRefNum = payment.getWalletReferenceVal();				
			}
		}catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		}catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		}
		logger.info("(-)buildretreiveWalletReferenceNumber()");
		return walletRefNum;
	}
}
