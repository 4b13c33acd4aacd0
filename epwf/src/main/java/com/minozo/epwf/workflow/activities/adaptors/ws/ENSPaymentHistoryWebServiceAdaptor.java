/*
 * Calls the ENS payment history SOAP service for the single billing account number given to the
 * constructor and keeps the reply for callers to read. A caller builds the object with the account
 * number and calls invoke, which resolves the endpoint from the ENSWebService properties, obtains
 * the binding stub, asks getRequestData for a request carrying that number plus security details,
 * sends it and stores the response. getPaymentHistoryResponse then returns the stored reply. Every
 * exception is logged and rethrown unchanged.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurytel.www.PaymentWS.PaymentHistoryRequest;
import com.centurytel.www.PaymentWS.PaymentHistoryResponse;
import com.centurytel.www.PaymentWS.PaymentWS;
import com.centurytel.www.PaymentWS.PaymentWSServiceLocator;
import com.centurytel.www.PaymentWS.PaymentWSServiceSoapBindingStub;
import com.centurytel.www.PaymentWS.SecurityInfo;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to invoke the ENS PaymentHistoryService for a given BAN
 * and keeps the response from the ENS service
 */
public class ENSPaymentHistoryWebServiceAdaptor {
	
	private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(ENSPaymentHistoryWebServiceAdaptor.class);
    
    PropertyManager propMgr = PropertyManagerImpl.getInstance();
    private static final String SERVICE_NAME = "ENSWebService";

    /**
     * Written by invoke or the setter; stays null until a call to the service returns.
     */
    private PaymentHistoryResponse paymentHistoryResponse = null;
    /**
     * Set once by the constructor and copied into every request built by getRequestData.
     */
    private String ban							 = null;

    public ENSPaymentHistoryWebServiceAdaptor(String ban) {
    	this.ban = ban;
    }
    
    /***************************************************************
    * <b>Function :</b> getRequestData <br>
    * This function builds the payment history request for the BAN, including the security information from the property file
    *
    * @return PaymentHistoryRequest
    * @throws Exception
    ***************************************************************/
    protected Object getRequestData() throws Exception{
    	
    	logger.info("(+) getRequestData");
    	PaymentHistoryRequest paymentHistoryRequest = new PaymentHistoryRequest();
        
    	try{
    		
    		// Create the security element
    		SecurityInfo securityInfo = new SecurityInfo();
    		// All four security values come from the same ENSWebService property group; a failed
    		// lookup ends the method through the catch below, with no partial request returned.
    		securityInfo.setApplication(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.APPLICATION"));
    		securityInfo.setEnvironment(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.ENVIRONMENT"));
    		securityInfo.setOperatorId(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.OPERATION_ID"));
    		securityInfo.setPassword(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.PASSWORD"));
    	
	        // The account number is used as given; no null or empty check happens here.
	        paymentHistoryRequest.setBan(ban);
	        paymentHistoryRequest.setSecurityInfo(securityInfo);
    	}
    	catch(Exception e){
    		logger.error("Exception caught while creating ens payment history request", e);
    		// Rethrowing keeps the original exception type for invoke, which logs it again and
    		// passes it on.
    		throw e;
    	}

    	logger.info("(-) getRequestData");
    	return paymentHistoryRequest;
    }

    /***************************************************************
     * <b>Function :</b> invoke <br>
     * This function invokes the service and stores the response.
     *
     * @throws Exception
     * @see com.centurytel.www.PaymentWS.PaymentWS 
     ***************************************************************/	
    public void invoke()throws Exception{
    	
    	logger.info("(+) invoke");
        
    	PaymentWSServiceSoapBindingStub serviceStub = null;
		PaymentHistoryRequest paymentHistoryRequest = null;
		
		try{
			
        	// The endpoint is re-read on each invoke; a value that is not a valid URL raises
        	// MalformedURLException, handled by the catch below.
        	URL endPoint = new URL(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.PAYMENT_WSDL"));
			PaymentWSServiceLocator serviceLocator = new PaymentWSServiceLocator();
			PaymentWS paymentWS = serviceLocator.getPaymentWSPort(endPoint);
			serviceStub = (PaymentWSServiceSoapBindingStub) paymentWS;
			
			// The request is built only after the stub exists, so a bad endpoint fails before any
			// property lookups for credentials.
			paymentHistoryRequest = (PaymentHistoryRequest) getRequestData();
			logger.info("ENS payment history request: " + paymentHistoryRequest);
        	// The field is assigned only if the call returns; on an exception it keeps whatever
        	// value it held before.
        	paymentHistoryResponse = serviceStub.getPaymentHistory(paymentHistoryRequest);
        	logger.info("ENS payment history response: " + paymentHistoryResponse);
        }
        catch(Exception e){
			logger.error("Exception caught while invoking ens payment history service", e);
			throw e; 
        }

		logger.info("(-) invoke");
    }
    
	/**
	 * @return the paymentHistoryResponse
	 */
	public PaymentHistoryResponse getPaymentHistoryResponse() {
		// Null if invoke has not yet completed a service call and no value was set.
		return paymentHistoryResponse;
	}

	/**
	 * @param paymentHistoryResponse the paymentHistoryResponse to set
	 */
	public void setPaymentHistoryResponse(
			PaymentHistoryResponse paymentHistoryResponse) {
		this.paymentHistoryResponse = paymentHistoryResponse;
	}

}
