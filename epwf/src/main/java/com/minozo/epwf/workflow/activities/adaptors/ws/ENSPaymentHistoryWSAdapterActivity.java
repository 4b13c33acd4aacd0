package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurytel.www.PaymentWS.PaymentHistoryRequest;
import com.centurytel.www.PaymentWS.PaymentHistoryResponse;
import com.centurytel.www.PaymentWS.PaymentWS;
import com.centurytel.www.PaymentWS.PaymentWSServiceLocator;
import com.centurytel.www.PaymentWS.PaymentWSServiceSoapBindingStub;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.processor.paymentadjhistory.ENSPaymentHistoryServiceHelper;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.general.RefundPaymentHelper;
import com.minozo.epwf.wrappers.epwf.RefundPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.RefundPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentResponseDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.net.URL;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * This class is used to invoke the ENS PaymentHistoryService. This class extends the MDW WebService Adaptor.
 * It handles the response from the ENS service and decides whether the refund may continue
 */

public class ENSPaymentHistoryWSAdapterActivity
    extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;

	// Service name as a constant to call Impl
    private static final String SERVICE_NAME = "ENSWebService";
    private static final String TIMEOUT = "TIMEOUT";

    Payment payment    							 = null;
    PaymentDao paymentDao                        = null;
    String requestId                             = null;

    // Used for logging
    private static Log logger = LogFactory.getLog(ENSPaymentHistoryWSAdapterActivity.class);

    /***************************************************************
     * <b>Function :</b> openConnection <br>
     * Opens a connection to the ENS Payment History Service
     * 
     * @return PaymentWSServiceSoapBindingStub
     * @throws ConnectionException 
     * @see com.minozo.mdw.connector.adapter.GeneralAdapter#openConnection()
     ***************************************************************/
    @Override
    protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)"); 
	
		PaymentWSServiceSoapBindingStub serviceStub = null;
		
        // Pick up properties from the property file.
		try
		{	
			URL endPoint = new URL(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.PAYMENT_WSDL"));
			PaymentWSServiceLocator serviceLocator = new PaymentWSServiceLocator();
			PaymentWS paymentWS = serviceLocator.getPaymentWSPort(endPoint);
			serviceStub = (PaymentWSServiceSoapBindingStub) paymentWS;
			// A missing or non-numeric TIMEOUT attribute throws here and is reported as a
			// ConnectionException with code -1.
			serviceStub.setTimeout(Integer.valueOf(getTimeOut()));
		}
		catch(Throwable ex)
		{
            logger.error("Caught exception in ENSPaymentHistoryWSAdapterActivity: ", ex);
			logger.info("openConnection(-)");
            throw new ConnectionException(-1,
				    "Caught exception in ENSPaymentHistoryWSAdapterActivity", ex);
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
    protected Object getRequestData()
        throws ControlledActivityException 
	{
    	PaymentHistoryRequest paymentHistoryRequest = null;
	
    	try
    	{
    		// The DAO and the loaded payment stay in fields, because handleAdapterSuccess and
    		// updatedPaymentStatusToDenied use them later.
    		paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
    		String paymentId = getMasterRequestId();
    		payment = paymentDao.findEntityById(Long.parseLong(paymentId));
    		ENSPaymentHistoryServiceHelper pmtHistoryServiceHelper = new ENSPaymentHistoryServiceHelper();
    		paymentHistoryRequest = pmtHistoryServiceHelper.buildEnsPaymentHistoryRequest(payment.getBillingApplicationAccntId());
    		return paymentHistoryRequest;
    	}
    	catch(Exception ex)
    	{
    		logger.error("Caught exception in ENSPaymentHistoryWSAdapterActivity: ", ex);
    		throw new ControlledActivityException("Caught exception in ENSPaymentHistoryWSAdapterActivity: ", ex);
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
     * @see com.centurytel.www.PaymentWS.PaymentWS 
     * @see com.minozo.mdw.connector.adapter.GeneralAdapter#invoke(java.lang.Object, java.lang.Object)
     ***************************************************************/	
    @Override
    public Object invoke(Object connection, Object requestData)
    	throws AdapterException, ConnectionException {
    	
    	logger.info("(+) invoke");
    	PaymentWSServiceSoapBindingStub serviceStub = null;
    	PaymentHistoryRequest paymentHistoryRequest = null;
    	PaymentHistoryResponse paymentHistoryResponse = null;
        
		try
        {
    		// Set the parms from the input parmeters
        	serviceStub = (PaymentWSServiceSoapBindingStub) connection;
        	paymentHistoryRequest = (PaymentHistoryRequest) requestData;
	
        	// Call the ENS payment history service
        	paymentHistoryResponse = serviceStub.getPaymentHistory(paymentHistoryRequest);
        }
        catch(Exception e)
        {
        	logger.error("Caught exception in ENSPaymentHistoryWSAdapterActivity invoke: ", e);
        	// Exceptions are not rethrown; a null response is returned and handled as a failure in handleAdapterSuccess.
        }

		logger.info("(-) invoke");
		return paymentHistoryResponse;
    } // end invoke
    
    /***************************************************************
    * <b>Function :</b> handleAdapterSuccess <br>
    * This method receives the response from the ENS Payment Service and sets the return code in the Runtime Context in order to navigate into the success transition in the ENS Payment History Service workflow
    *
    * @param response
    * @throws ControlledActivityException
    * @throws AdapterException
    * @see com.centurytel.www.PaymentWS.PaymentHistoryResponse
    ***************************************************************/
    protected void handleAdapterSuccess(Object response)
    	throws ControlledActivityException, AdapterException {
        
		logger.info ("(+) handleAdapterSuccess");
         
		try
		{
			String resultReturnCode = null;
			PaymentHistoryResponse paymentHistoryResponse = null;
			RefundPaymentRequestWrapper refundReqtWrapper = null;
			String errorCd = null;
			String errorMsg = null;
			Map<String, String> pmtHistoryRespMap = null;
			ENSPaymentHistoryServiceHelper pmtHistoryServiceHelper = new ENSPaymentHistoryServiceHelper();
			
            // The refund request document is read before the response is checked. If it is absent,
            // even the null-response path fails and ends in the catch below.
            DocumentReference docRef = (DocumentReference)super.getParameterValue("RefundPaymentService_SubmitRefundReq");
            refundReqtWrapper = new RefundPaymentRequestWrapper((RefundPaymentRequestDocument)super.getDocument(docRef));

			// A null response means the call in invoke threw. It is handled like a failure with
			// code "10002" rather than passed to the helper.
			if (response != null)
			{
				paymentHistoryResponse = (PaymentHistoryResponse) response;
				// check the refund eligibility using the helper object
				pmtHistoryRespMap = pmtHistoryServiceHelper.isENSRefundEligible(paymentHistoryResponse, payment);
				// Boolean.valueOf is true only for "true" in any case. A missing key or any other
				// text gives false, so the refund stops.
				Boolean isENsRefundEligible = Boolean.valueOf(pmtHistoryRespMap.get("isENSRefundEligible"));
				logger.info("Refund Eligible or not: " + isENsRefundEligible);

				if(!isENsRefundEligible)
				{
					errorCd = pmtHistoryRespMap.get("errorCd");
					errorMsg = pmtHistoryRespMap.get("errorMsg");
					// errorCd and errorMsg are passed as the helper put them in the map, and may
					// be null if it left them out.
					RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(errorCd , errorMsg, refundReqtWrapper.getEPWFHeaderInfo().getRequestId());
					// Put the response document in the RefundPaymentService_SubmitRefundSubSvcData variable. 
					super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
					// Marking the payment as Denied, as ENS is not eligible
					updatedPaymentStatusToDenied();
					// The codes "Stop" and "CONTINUE" are passed verbatim and differ in case.
					resultReturnCode = "Stop";

				}
				else
				{
					resultReturnCode = "CONTINUE";
				}

			}
			else
			{
				logger.info("Null Response recevied from the ENS");
				RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse("10002","Internal Error.Try Again.",refundReqtWrapper.getEPWFHeaderInfo().getRequestId());
				// Put the response document in the RefundPaymentService_SubmitRefundSubSvcData variable. 
				super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
				updatedPaymentStatusToDenied();
				resultReturnCode = "Stop";
			}    	
			// The return code is set only after the response document is written and the payment
			// is denied. If either step throws, no return code is set and a
			// ControlledActivityException leaves instead.
			super.setReturnCode(resultReturnCode);
		}
		catch(Exception e)
		{
			logger.error("Caught exception in ENSPaymentHistoryWSAdapterActivity activity" , e);
			throw new ControlledActivityException("Caught exception in ENSPaymentHistoryWSAdapterActivity activity", e);
		}
		logger.info ("(+) handleAdapterSuccess");
    }
    
    /***************************************************************
     * <b>Function :</b> handleAdapterFailure <br>
     * This method handles a failed call to the ENS Payment History Service and sets the return code in the Runtime Context to stop the ENS Payment History Service workflow
     * 
     * @param errorCode
     * @param errorCause
     * @throws ControlledActivityException
     * @see com.centurytel.www.PaymentWS.PaymentHistoryResponse
     ***************************************************************/
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) 
    	throws ControlledActivityException {  
		
		logger.info ("(+) handleAdapterFailure");
		
		try
		{
			logger.info ("Null Response recevied from the ENS");
			// No request document is read on this path, so the request id is empty. A null
			// errorCause makes toString throw, which the catch below wraps.
			RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(String.valueOf(errorCode),errorCause.toString(),"");

			// Put the response document in the RefundPaymentService_SubmitRefundSubSvcData variable. 
			super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
			// Unlike handleAdapterSuccess, the return code here is set before the status update,
			// so it is already set if the update throws.
			super.setReturnCode("Stop");
			updatedPaymentStatusToDenied();
		}
		catch (Exception e)
		{
			logger.error("Caught exception in handleAdapterFailure - ENSPaymentHistoryWSAdapterActivity" , e);
			throw new ControlledActivityException("Caught exception in handleAdapterFailure - ENSPaymentHistoryWSAdapterActivity", e);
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
	protected String getTimeOut()throws PropertyException {
		return getAttributeValueSmart(TIMEOUT);
	}
	
    /**
     * This uses the paymentDao field set by getRequestData. It also needs a numeric master request
     * id, because new Long throws NumberFormatException otherwise.
     */
    private void updatedPaymentStatusToDenied() throws Exception {
    	
   	 	Payment refundPaymentRec = paymentDao.updatePaymentStatus(new Long(getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString(), "EPWF_APP");
		// The result is compared case-insensitively against Denied. On a mismatch nothing is
		// logged, and no error is raised.
		if(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString().equalsIgnoreCase(refundPaymentRec.getPaymentStatusCd()))
		{	logger.info("Payment Status updated to:"+refundPaymentRec.getPaymentStatusCd()); 	}
    	
    }
}
