/*
 * Checks whether a payment's billing account exists in a remote account service and sets the
 * workflow return code to AccountExist or AccountNotExist. getRequestData loads the complete
 * payment by the master request id through a DAO looked up as an EJB. invoke sends that payment's
 * billing application account id through the stub built by openConnection. On a positive answer
 * the account id is also saved to a process parameter, which
 * PrisManageGetAccountInfoWSAdapterActivity reads as its request. Problems in each step, including
 * an adapter failure, surface as ConnectionException, AdapterException or
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.tempuri.BasicHttpBinding_IPrsmngUIServiceStub;
import com.centurylink.tempuri.UIServiceLocator;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Response_UI.AccountIdResponse;

public class PrisManageAccountIsExistWSAdapterActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(PrisManageAccountIsExistWSAdapterActivity.class);
	
	private PropertyManager	propertyManager = PropertyManagerImpl.getInstance();
	
	private final ServiceLocator	serviceLocator				= ServiceLocator.getInstance();
	/**
	 * paymentDao, payment and paymentId are instance state filled in by getRequestData.
	 */
	private PaymentDao		paymentDao					= null;
	
	Payment payment = null;
	Long paymentId = null;
	
	private static final String TIMEOUT = "TIMEOUT";
	
	/**
	 * Construction of Request SOAP Data.
	*/
	public Object getRequestData() throws ControlledActivityException {

		logger.info("getRequestData()(+)");
		
		try 
		{
			paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// The master request id must be a numeric payment id; NumberFormatException, like any
			// DAO error, is rethrown as ControlledActivityException with its message.
			paymentId = Long.parseLong(this.getMasterRequestId());
			payment = paymentDao.getCompletePayment(paymentId);
		}
		catch (Exception e) {
			 e.printStackTrace();
			throw new ControlledActivityException(e.getMessage());
		}
		return payment;
	}

	/**
	 * Creates a new Connection
	 */
	@Override
	protected Object openConnection() throws ConnectionException 
	{
		logger.info("openConnection(+)");
		BasicHttpBinding_IPrsmngUIServiceStub prisManageUIServiceStub = null;
		
		try 
		{
			// The service URL comes from the EPWF.PRISMANAGE property group, the same key the
			// account-info activity reads.
			String wsdlString = propertyManager.getStringProperty("EPWF.PRISMANAGE", "PrisManage.ServiceURL");	
			URL endPoint = new URL(wsdlString);
			UIServiceLocator locator = new UIServiceLocator();
			
			prisManageUIServiceStub = (BasicHttpBinding_IPrsmngUIServiceStub) locator.getBasicHttpBinding_IPrsmngUIService(endPoint);
			// The TIMEOUT attribute must parse as an integer or the catch turns the
			// NumberFormatException into a ConnectionException.
			prisManageUIServiceStub.setTimeout(Integer.valueOf(this.getTimeOut()));
		}
		catch (Exception e) {
			 e.printStackTrace();
			logger.info("openConnection(-)");
			throw new ConnectionException(e.getMessage());
		}
		logger.info("openConnection(-)");
		return prisManageUIServiceStub;
	}
	
	
	/**
	 * Invokes the Service
	 * 
	 */
	@Override
	public Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException
	{
		logger.info("invoke(+)");
		BasicHttpBinding_IPrsmngUIServiceStub prisManageUIServiceStub = null;
		AccountIdResponse response = null;
		
		try 
		{
			Payment payment = (Payment) requestData;
			prisManageUIServiceStub = (BasicHttpBinding_IPrsmngUIServiceStub) connection;
			response = prisManageUIServiceStub.accountIsExist(payment.getBillingApplicationAccntId());
			
		} catch (Exception e) {
			logger.error("nvoke(-) Exception ", e);
			// Every call failure becomes an AdapterException with code -1 and the original cause
			// attached.
			throw new AdapterException(-1, e.getMessage(), e);
		}
		logger.info("invoke(-)");
		return response;
	}

	
	/**
	 * Initiate Run-Time data in case of Successful Web Service Call.
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException
	{
		AccountIdResponse accountResponse = null;
		Boolean isAccountExists = Boolean.FALSE;
		try
		{
			accountResponse = (AccountIdResponse) response;
			// The account counts as existing only when the reply is present, isError is explicitly
			// false and an account id is returned; a null isError counts as not existing. For
			// example, isError null with account id 42 gives AccountNotExist and stores no id.
			if(accountResponse != null && accountResponse.getIsError() != null &&  !accountResponse.getIsError()
					&& accountResponse.getAccountId() != null)
			{
				String account_id = accountResponse.getAccountId().toString();
				isAccountExists = true;
				
				// This parameter name is the one
				// PrisManageGetAccountInfoWSAdapterActivity.getRequestData reads, so the two
				// activities must agree on it.
				super.setParameterValue("SubscriptionPaymentFailure_Acct_Id", account_id);
			}
			if(isAccountExists)
			{
				super.setReturnCode("AccountExist");
			}
			else
			{
				super.setReturnCode("AccountNotExist");
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			logger.error("Caught Exception in handleAdapterSuccess() of PrisManageAccountIsExistWSAdapterActivity", e);
			throw new ControlledActivityException(e.getMessage());
		}
	}

	
	/**
	 * Logs the failure and rethrows it with the error code and cause.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException 
	{
		String message = "PrisManageAccountIsExistWSAdapterActivity Failed.";
		logger.error(message, errorCause);
		// Rethrows with the original code and cause so the workflow sees the activity as failed.
		throw new ControlledActivityException(errorCode, message, errorCause);
	}
	
	/**
	 * Provides the TimeOut attribute value.
	 */
	protected String getTimeOut() throws PropertyException {

			// The stub timeout comes from the activity's TIMEOUT attribute, resolved through
			// getAttributeValueSmart.
			return getAttributeValueSmart(TIMEOUT);
	}	

	
}
