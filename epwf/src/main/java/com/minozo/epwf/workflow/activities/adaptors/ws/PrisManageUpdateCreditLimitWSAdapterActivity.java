/*
 * Sets an account's credit limit to zero through the PrisManage UI web service. getRequestData
 * reads the account ID and a stored AccountDetails document from workflow parameters, then copies
 * a few fields into a new AccountDetails whose credit limit is 0.0. openConnection builds a
 * service stub from the configured service URL and the activity's TIMEOUT attribute, and invoke
 * sends the request object with the configured user through saveAccount. handleAdapterSuccess
 * accepts the response only when it reports no error and carries a result, and each failure path
 * ends in a ControlledActivityException.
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
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_Common_Dto_Response.GenericResponseOfint;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Accounts.AccountDetails;

/**
 * Web Service Adapter Activity for PrisManage Update CreditLimit Request
 */
public class PrisManageUpdateCreditLimitWSAdapterActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(PrisManageUpdateCreditLimitWSAdapterActivity.class);
	/**
	 * Singleton property source; every property this activity reads comes from the group
	 * EPWF.PRISMANAGE.
	 */
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();
	/**
	 * Name of the activity attribute that holds the stub timeout, read through
	 * getAttributeValueSmart.
	 */
	private static final String TIMEOUT = "TIMEOUT";
	
	Long stageVendorTransId = null;
	StageVendorTransaction stageVendorRecord = null;

	/**
	 * Builds the saveAccount payload. Only the account ID, media room account ID, name, zip code
	 * and credit limit are set on the new object; its other fields stay unset.
	 */
	public Object getRequestData() throws ControlledActivityException{
		logger.info("getRequestData()(+)");
		
		AccountDetails accountDetails = null;
		AccountDetails updatedAccountDetails = null;
		
		try{
			
			//Retrieve Account ID
			String account_id = (String) super.getParameterValue("SubscriptionPaymentFailure_Acct_Id");
			// Integer.parseInt throws NumberFormatException for a null or non-numeric ID such as
			// "12a", which the catch below wraps.
			int accountNo = Integer.parseInt(account_id);
			
			//Retrieving the Account detaill from Workflow  
			DocumentReference documentRefMap = (DocumentReference) super.getParameterValue("SubscriptionPaymentFailure_RecordObj");
			// The account ID comes from its own parameter rather than from this document; the
			// document only supplies the copied fields, and if it is null the getters below throw
			// NullPointerException.
			accountDetails = (AccountDetails)this.getDocument(documentRefMap);
			
			//Setting account Details..
			updatedAccountDetails = new AccountDetails();
        	
        	//Setting Account Id...
			updatedAccountDetails.setAccountID(accountNo);
			updatedAccountDetails.setMediaRoomAccountID(accountDetails.getMediaRoomAccountID());
			updatedAccountDetails.setAccountName(accountDetails.getAccountName());
			updatedAccountDetails.setZipCode(accountDetails.getZipCode());
			
			//Setting credit limit to 0...
			
			updatedAccountDetails.setCreditLimit(new Double(0.0));	
	
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown keeping only its message; the stack trace goes only to
			// standard error.
			throw new ControlledActivityException(e.getMessage());
		}				

		return updatedAccountDetails;
	}
	
	/**
	 * The endpoint URL comes from the property PrisManage.ServiceURL. A missing property, a
	 * malformed URL or a non-integer TIMEOUT value each becomes a ConnectionException carrying
	 * only the original message.
	 */
	@Override
	protected Object openConnection() throws ConnectionException {
		BasicHttpBinding_IPrsmngUIServiceStub prisManageUIServiceStub = null;
		
		
		try{
			String wsdlString = propertyManager.getStringProperty("EPWF.PRISMANAGE","PrisManage.ServiceURL");
			URL endPoint = new URL(wsdlString);
			UIServiceLocator locator = new UIServiceLocator();
			// The cast assumes the locator returns the BasicHttpBinding stub class, which is the
			// type that offers setTimeout.
			prisManageUIServiceStub = (BasicHttpBinding_IPrsmngUIServiceStub) locator.getBasicHttpBinding_IPrsmngUIService(endPoint);
			
			//Setting Timeout property on stub...
			prisManageUIServiceStub.setTimeout(Integer.valueOf(getTimeOut()));
			
		}
		catch(Exception e){
			e.printStackTrace();
			logger.info("openConnection(-)");
			throw new ConnectionException(e.getMessage());
		}
		logger.info("openConnection(-)");
		return prisManageUIServiceStub;
	}

	/**
	 * connection must be the stub built by openConnection, and requestData must be the
	 * AccountDetails built by getRequestData; any failure, including a ClassCastException, becomes
	 * an AdapterException with code -1 and the cause kept.
	 */
	@Override
	public Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException {
		logger.info("invoke(+)");
		BasicHttpBinding_IPrsmngUIServiceStub prisManageUIServiceStub = null;
		AccountDetails updatedAccountDetails = null;
		GenericResponseOfint saveAccntResponse = null;
		try{
			//Setting account details
			updatedAccountDetails = (AccountDetails) requestData;
			// The user name sent with the account is read from properties on every call.
			String prismUser = propertyManager.getStringProperty("EPWF.PRISMANAGE","PrisManage.User");
			prisManageUIServiceStub = (BasicHttpBinding_IPrsmngUIServiceStub) connection;

			//Invoke PrisManage.......
			saveAccntResponse = prisManageUIServiceStub.saveAccount(updatedAccountDetails, prismUser);
			
		} catch (Exception e) {
			logger.error("invoke(-) Exception ", e);
			throw new AdapterException(-1, e.getMessage(), e);
		}
		logger.info("invoke(-)");

		return saveAccntResponse;
	}

	/**
	 * Success requires isError to be exactly false (not null) and a non-null result. For example,
	 * isError=false with result=null is treated as an error, and the exception carries the
	 * response's error message, which may itself be null.
	 */
	protected void handleAdapterSuccess(Object response)
																								throws ControlledActivityException, AdapterException {
		GenericResponseOfint accountResponse = null;
		String errorMessage = null;

		try{
			accountResponse = (GenericResponseOfint) response;

			if(accountResponse!=null){
				logger.info("------------PrisManage GetCustomer Response-------------");
				logger.info("SaveCustomer Response is not null");
				logger.info("ErrorMessage: " + accountResponse.getErrorMessage());
				logger.info("isError: " + accountResponse.getIsError());
				logger.info("Result: " + accountResponse.getResult());
				logger.info("-------------------------------------------------------");
				if(accountResponse.getIsError() != null && accountResponse.getIsError() == false && accountResponse.getResult() != null){
					logger.info("Success resoponse from PrisManage for SaveCustomer ==> " + accountResponse.getResult() );
					logger.info("Credit Limit set to Zero for account ==> " + accountResponse.getResult() );
				} else{
					errorMessage  = accountResponse.getErrorMessage();
					logger.error("Error resoponse from PrisManage for SaveCustomer ==> " + errorMessage);
					throw new ControlledActivityException(errorMessage);
				}
			}else{
				logger.error("Null resoponse from PrisManage for SaveCustomer");
				throw new ControlledActivityException("Null resoponse from PrisManage for SaveCustomer");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Caught Exception in handleAdapterSuccess() of PrisManageUpdateCreditLimitWSAdapterActivity",e);
			// The exceptions thrown inside the try block are caught here as well, so they are
			// rewrapped and only their message survives.
			throw new ControlledActivityException(e.getMessage());
		}
	}

	/**
	 * Logs and rethrows with the original error code and cause, so the workflow sees the activity
	 * fail.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
																											throws ControlledActivityException {
		String message = "PrisManageUpdateCreditLimitWSAdapterActivity Failed.";
		logger.error(message, errorCause);
		throw new ControlledActivityException(errorCode, message, errorCause);
	}

	/**
	 * Returns the raw attribute text; openConnection parses it with Integer.valueOf, so it must be
	 * an integer string.
	 */
	protected String getTimeOut() throws PropertyException{
		return getAttributeValueSmart(TIMEOUT);
    }

} // End Class
