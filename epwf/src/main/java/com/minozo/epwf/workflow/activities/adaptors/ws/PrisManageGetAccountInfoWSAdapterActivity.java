/*
 * Fetches customer account details from a remote account service for the account id that the
 * account-exists activity saved, and stores the returned details object as a workflow document.
 * getRequestData reads the id from the SubscriptionPaymentFailure_Acct_Id parameter. invoke parses
 * that id as an int and calls getCustomer, with a configured user, on the stub from
 * openConnection. handleAdapterSuccess checks the reply before storing its account. Unlike the PPP
 * lookup, a missing or error reply here fails the activity with ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.tempuri.BasicHttpBinding_IPrsmngUIServiceStub;
import com.centurylink.tempuri.UIServiceLocator;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Accounts.AccountDetails;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Response_UI.AccountDetailResponse;

public class PrisManageGetAccountInfoWSAdapterActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(PrisManageGetAccountInfoWSAdapterActivity.class);
	
	private PropertyManager	propertyManager = PropertyManagerImpl.getInstance();
	
	private static final String TIMEOUT = "TIMEOUT";
	
	Long stageVendorTransId = null;
	StageVendorTransaction stageVendorRecord = null;
	
	/**
	 * Construction of Request SOAP Data.
	*/
	public Object getRequestData() throws ControlledActivityException {

		logger.info("getRequestData()(+)");
		String account_id = null;
		try 
		{
			// The parameter value is cast to String; a value of another type throws
			// ClassCastException, which is rethrown as ControlledActivityException.
			account_id = (String) super.getParameterValue("SubscriptionPaymentFailure_Acct_Id");
		}
		catch (Exception e) {
			 e.printStackTrace();
			throw new ControlledActivityException(e.getMessage());
		}
		return account_id;
	}

	/**
	 * Creates a new Connection
	 */
	@Override
	protected Object openConnection() throws ConnectionException 
	{
		BasicHttpBinding_IPrsmngUIServiceStub prisManageUIServiceStub = null;
		
		try 
		{
			String wsdlString = propertyManager.getStringProperty("EPWF.PRISMANAGE", "PrisManage.ServiceURL");	
			URL endPoint = new URL(wsdlString);
			UIServiceLocator locator = new UIServiceLocator();
			
			prisManageUIServiceStub = (BasicHttpBinding_IPrsmngUIServiceStub) locator.getBasicHttpBinding_IPrsmngUIService(endPoint);
			// The TIMEOUT attribute must parse as an integer or the catch rethrows the failure as
			// ConnectionException.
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
		AccountDetailResponse response = null;
		
		try 
		{
			String account_id = (String) requestData;
			// The id must fit an int: "12345" becomes 12345, while a non-numeric value or one
			// above Integer.MAX_VALUE throws NumberFormatException, rethrown as AdapterException
			// with code -1.
			int accountNo = Integer.parseInt(account_id);
			// The user name sent with each getCustomer call is read from the EPWF.PRISMANAGE
			// property group on every invoke.
			String prismUser = propertyManager.getStringProperty("EPWF.PRISMANAGE", "PrisManage.User");	
			prisManageUIServiceStub = (BasicHttpBinding_IPrsmngUIServiceStub) connection;
			response = prisManageUIServiceStub.getCustomer(accountNo,prismUser);
			
		} catch (Exception e) {
			logger.error("invoke(-) Exception ", e);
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
		AccountDetailResponse accountResponse = null;
		AccountDetails accountDetails = null;
		
		try
		{
			accountResponse = (AccountDetailResponse) response;
			
			// A null reply is treated as an error here rather than as an empty result.
			if(accountResponse == null)
			{
				logger.error("Null resoponse from PrisManage for GetCustomerDetails");
				throw new ControlledActivityException("Null resoponse from PrisManage for GetCustomerDetails");
			}
			
			
			// A null isError counts as an error just like true, as does a missing account; the
			// thrown message is whatever error text the reply carries, which may be null.
			if(accountResponse.getIsError() == null ||  accountResponse.getIsError() || accountResponse.getAccount() == null)
			{
				String errorMessage = accountResponse.getErrorMessage();
				logger.error("Error resoponse from PrisManage for GetCustomerDetails ==> " + errorMessage);
				throw new ControlledActivityException(errorMessage);
			}
			
			
			accountDetails = accountResponse.getAccount();
			
			logger.info("------------PrisManage GetCustomer Response-------------");
			
			logger.info("GetCustomerResponse is not null");
			
			logger.info("AccountId: " + accountDetails.getAccountID());
			logger.info("MediaRoomAccountID: " + accountDetails.getMediaRoomAccountID());
			logger.info("AccountName: " + accountDetails.getAccountName());
			logger.info("AccountStatus: " + accountDetails.getAccountStatus());
			logger.info("ZipCode: " + accountDetails.getZipCode());
			logger.info("CreditLimit: " + accountDetails.getCreditLimit());
			
			logger.info("-------------------------------------------------------");
			
			// The whole AccountDetails object, not an XML document, is stored under
			// SubscriptionPaymentFailure_RecordObj with Object as its declared type.
			super.setParameterValueAsDocument("SubscriptionPaymentFailure_RecordObj", Object.class.getName(), 
					accountDetails);
		
		}
		catch (Exception e) 
		{
			// This also catches the ControlledActivityExceptions thrown above and rethrows a new
			// one carrying only the message, dropping the original cause.
			e.printStackTrace();
			logger.error("Caught Exception in handleAdapterSuccess() of PrisManageGetAccountInfoWSAdapterActivity", e);
			throw new ControlledActivityException(e.getMessage());
		}
	}

	
	/**
	 * Logs the failure and rethrows it with the error code and cause.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException 
	{
		String message = "PrisManageGetAccountInfoWSAdapterActivity Failed.";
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
