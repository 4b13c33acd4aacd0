package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurytel.www.PaymentWS.PaymentHistoryRequest;
import com.centurytel.www.PaymentWS.PaymentHistoryResponse;
import com.centurytel.www.PaymentWS.PaymentWS;
import com.centurytel.www.PaymentWS.PaymentWSServiceLocator;
import com.centurytel.www.PaymentWS.PaymentWSServiceSoapBindingStub;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.processor.paymentadjhistory.ENSPaymentHistoryServiceHelper;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to invoke the ENS PaymentHistory service. This class extends the MDW WebService Adaptor.
 * It stores the response from the ENS service upon successful processing
 */
public class ENSPaymentHistoryAdapterActivity
    extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;

	// Service name as a constant to call Impl
    private static final String SERVICE_NAME = "ENSWebService";
    /**
     * This is the name of the activity attribute that getTimeOut reads for the stub timeout.
     */
    private static final String TIMEOUT = "TIMEOUT";

    Payment payment                     = null;
    PaymentDao paymentDao               = null;
    String requestId    				= null;

    // Used for logging
    private static Log logger = LogFactory.getLog(ENSPaymentHistoryAdapterActivity.class);

    /***************************************************************
     * <b>Function :</b> openConnection <br>
     * Opens a connection to the ENS Payment History Service
     * 
     * @see com.centurytel.www.PaymentWS.PaymentWS
     * @return PaymentWSServiceSoapBindingStub
     * @throws ConnectionException
     * @see com.minozo.mdw.connector.adapter.GeneralAdapter#openConnection()
     ***************************************************************/
    @Override
    protected Object openConnection() throws ConnectionException
    {
		logger.info("openConnection(+)"); 
		
		PaymentWSServiceSoapBindingStub serviceStub = null;
		
        // Pick up properties from the property file.
		try
		{	
			URL endPoint = new URL(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.PAYMENT_WSDL"));			
			PaymentWSServiceLocator serviceLocator = new PaymentWSServiceLocator();
			PaymentWS paymentWS = serviceLocator.getPaymentWSPort(endPoint);
			// The cast assumes the locator hands back the SOAP binding stub, because setTimeout is
			// only reached through that type.
			serviceStub = (PaymentWSServiceSoapBindingStub) paymentWS;
			
			// The TIMEOUT attribute must hold a whole number. A missing or non-numeric value makes
			// Integer.valueOf throw NumberFormatException, which the catch below turns into a
			// ConnectionException.
			serviceStub.setTimeout(Integer.valueOf(getTimeOut()));			
		}
		catch(Throwable ex)
		{
            // Throwable is caught, so errors as well as exceptions (a bad URL, a failed cast, a
            // bad timeout) all leave as a ConnectionException with code -1.
            logger.error("Caught exception in ENSPaymentHistoryAdapterActivity: ", ex);
			logger.info("openConnection(-)");
            throw new ConnectionException(-1,
				    "Caught exception in ENSPaymentHistoryAdapterActivity", ex);
		}

		logger.info("openConnection(-)");
        return serviceStub;
    }
    
    /***************************************************************
    * <b>Function :</b> getRequestData <br>
    * This function retrieves the master request id from the runtime context, loads the current payment using the master request id
    * and builds the payment history request for its billing account
    *
    * @return PaymentHistoryRequest
    * @throws ControlledActivityException
    * @see com.minozo.mdw.connector.adapter.GeneralAdapter#getRequestData()
    ***************************************************************/
    protected Object getRequestData() throws ControlledActivityException
    {
        PaymentHistoryRequest paymentHistoryRequest = null;
        
        try
        {
            // paymentDao and payment are kept in fields, so they outlive this call on the same
            // activity instance.
            paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
            String paymentId = getMasterRequestId();
            // The master request id must be the numeric payment id. A non-numeric id fails in
            // parseLong, and a missing payment fails on the next line with a NullPointerException.
            // Both leave as a ControlledActivityException.
            payment = paymentDao.findEntityById(Long.parseLong(paymentId));
            ENSPaymentHistoryServiceHelper pmtHistoryServiceHelper = new ENSPaymentHistoryServiceHelper();
            paymentHistoryRequest = pmtHistoryServiceHelper.buildEnsPaymentHistoryRequest(payment.getBillingApplicationAccntId());
        	return paymentHistoryRequest;
        }
        catch(Exception ex)
        {
            logger.error("Caught exception in ENSPaymentHistoryAdapterActivity: ", ex);
            throw new ControlledActivityException("Caught exception in ENSPaymentHistoryAdapterActivity: ", ex);
        }
    }

    /***************************************************************
    * <b>Function :</b> invoke <br>
    * This function invokes the service and returns the response. 
    *
    * @param connection
    * @param requestData
    * @return Object
    * @throws AdapterException
    * @throws ConnectionException
    * @see com.minozo.mdw.connector.adapter.GeneralAdapter#invoke(java.lang.Object,
    *      java.lang.Object)
    ***************************************************************/
    @Override
	public Object invoke(Object connection, Object requestData)
    throws AdapterException, ConnectionException
    {
		logger.info("(+) invoke");
        PaymentWSServiceSoapBindingStub serviceStub = null;
		PaymentHistoryRequest paymentHistoryRequest = null;
		PaymentHistoryResponse paymentHistoryResponse = null;
        
		try
        {
    		// Set the parms from the input parmeters
        	serviceStub = (PaymentWSServiceSoapBindingStub) connection;
        	// These casts assume the connection came from openConnection and the request data from
        	// getRequestData.
        	paymentHistoryRequest = (PaymentHistoryRequest) requestData;
	
        	// Call the ENS payment history service
        	paymentHistoryResponse = serviceStub.getPaymentHistory(paymentHistoryRequest);
        }
        catch(Exception e)
        {
        	// Exceptions leave as an AdapterException so the failure handling runs.
        	logger.error("Caught exception in ENSPaymentHistoryAdapterActivity: ", e);
        	logger.info("(-) invoke");
        	throw new AdapterException(-1,
        		    "Caught exception in ENSPaymentHistoryAdapterActivity", e);
        }

		logger.info("(-) invoke");
		// This is the response returned by the service call.
		return paymentHistoryResponse;
        
    } // end invoke
    
    /***************************************************************
    * <b>Function :</b> handleAdapterSuccess <br>
    * This method receives the response from the ENS Payment History Service and stores it in the ENSPostPaymentRetry_ResponseObj variable
    *
    * @param response
    * @throws ControlledActivityException
    * @throws AdapterException
    * @see com.centurytel.www.PaymentWS.PaymentWS
    ***************************************************************/
    protected void handleAdapterSuccess(Object response)
		throws ControlledActivityException, AdapterException
	{
		logger.info ("(+) handleAdapterSuccess");
        
		try
		{
			PaymentHistoryResponse paymentHistoryResponse = null;
			// A null response passes the cast unchanged, so no ClassCastException is raised for
			// it.
			paymentHistoryResponse = (PaymentHistoryResponse) response;
	    	
			// The response is stored under the type name java.lang.Object, not under the response
			// class.
			super.setParameterValueAsDocument("ENSPostPaymentRetry_ResponseObj", Object.class.getName(), paymentHistoryResponse);
		}
		catch(Exception e)
		{
			logger.error("Caught exception in ENSPaymentHistoryAdapterActivity activity" , e);
	    	throw new ControlledActivityException("Caught exception in ENSPaymentHistoryAdapterActivity activity", e);
		}
        
		logger.info ("(+) handleAdapterSuccess");
	}
    
    /***************************************************************
     * <b>Function :</b> handleAdapterFailure <br>
     * This method logs a failed call to the ENS Payment History Service 
     * 
     * @param errorCode
     * @param errorCause
     * @throws ControlledActivityException
     ***************************************************************/
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) 
    throws ControlledActivityException
	{  
		logger.info ("(+) handleAdapterFailure");

		try
		{
			// Failure is only logged here. No return code is set and no payment status is changed.
			logger.info ("Null Response recevied from the ENS");
		}
		catch (Exception e)
		{
			logger.error("Caught exception in handleAdapterFailure - ENSPaymentHistoryAdapterActivity" , e);
	    	throw new ControlledActivityException("Caught exception in handleAdapterFailure - ENSPaymentHistoryAdapterActivity", e);
		}

		logger.info ("(-) handleAdapterFailure");
	}
    
    /***************************************************************
    * <b>Function :</b> getTimeOut <br>
    * Returns the configured ENS timeout attribute
    *
    * @return String
    * @throws PropertyException
    ***************************************************************/
    protected String getTimeOut()
	throws PropertyException 
	{
		// The value is returned as a string. openConnection converts it to an int.
		return getAttributeValueSmart(TIMEOUT);
	}

}
