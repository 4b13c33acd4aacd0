/*
 * Looks up entity-level balances for the process's OBAN through the ENS customer details SOAP
 * service and stores them as an ENS response document. openConnection builds the binding stub for
 * a fixed endpoint, and getRequestData builds the request from the CRISAccountLookUpProcess_OBAN
 * variable. invoke sends the request, and handleAdapterSuccess copies each entity that has a code
 * into CRISAccountLookUpProcess_ENSEntityBalInqResponseData. Failures are only logged: invoke
 * returns null on any exception, and neither handler throws or sets a return code.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurytel.www.CustomerWS.CustomerDetailsRequest;
import com.centurytel.www.CustomerWS.CustomerDetailsResponse;
import com.centurytel.www.CustomerWS.CustomerWS;
import com.centurytel.www.CustomerWS.CustomerWSServiceLocator;
import com.centurytel.www.CustomerWS.CustomerWSServiceSoapBindingStub;
import com.centurytel.www.CustomerWS.Entity;
import com.centurytel.www.CustomerWS.SecurityInfo;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.xmlSchema.ENSResponseSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.ENSResponseSubServiceDataDocument.ENSResponseSubServiceData;
import com.minozo.epwf.xmlSchema.ENSResponseSubServiceDataDocument.ENSResponseSubServiceData.EntityAllocation;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ENSEntityBalanceWSActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(ENSEntityBalanceWSActivity.class);

	/**
	 * Name of the activity attribute that getTimeOut reads.
	 */
	private static final String TIMEOUT = "TIMEOUT";
	PropertyManager propMgr = PropertyManagerImpl.getInstance();

	/**
	 * Opens the connection to the ENS customer service. Returns null if the
	 * stub could not be created.
	 */

	@Override
	protected Object openConnection() throws ConnectionException {
		
		CustomerWSServiceSoapBindingStub serviceStub = null;
		try {
			URL endPoint = new URL(
					"http://ens-service.example:10301/ensemble/CustomerWS/3.2/Port?wsdl");
			CustomerWSServiceLocator serviceLocator = new CustomerWSServiceLocator();
			CustomerWS customerWS = serviceLocator.getCustomerWSPort(endPoint);
			serviceStub = (CustomerWSServiceSoapBindingStub)customerWS;
						serviceStub.setTimeout(Integer.valueOf("100000") );
		} catch (Throwable ex) {           
			// Throwable is caught, so errors are printed and suppressed too. A failure after the
			// cast still returns the stub, without its timeout set.
			ex.printStackTrace();

			logger.info("openConnections(-)");

		}
		return serviceStub;
		
	}
	
	/**
	 * Builds the customer details request for the OBAN of the process.
	 */

	@Override

	protected Object getRequestData() throws ControlledActivityException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		CustomerDetailsRequest req = new CustomerDetailsRequest();

		// If reading the OBAN throws, the error is logged and the request is still returned,
		// without ban or security info.
		try {
			String obanId = (String)super.getParameterValue("CRISAccountLookUpProcess_OBAN");
			req.setBan(obanId);
			SecurityInfo secureInfoReqWrp = new SecurityInfo();
			secureInfoReqWrp.setApplication("EPWF");
			secureInfoReqWrp.setEnvironment("STI1");
			secureInfoReqWrp.setOperatorId("OPERATOR_ID_PLACEHOLDER");
			secureInfoReqWrp.setPassword("PASSWORD_PLACEHOLDER");
			req.setSecurityInfo(secureInfoReqWrp);
			// Asks ENS for balances per entity, which handleAdapterSuccess reads from the entity
			// list.
			req.setEntityLevelFlag(true);
		} catch (Exception ex) {
			logger.error("Got Error While reading properties");
			ex.printStackTrace();
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return (Object) req;
	}
	
	
	/**
	 * Casts the connection to the stub and the request to CustomerDetailsRequest. Any exception,
	 * including one from a null connection left by openConnection, is printed and null is
	 * returned. handleAdapterSuccess does nothing with a null response.
	 */
	@Override
	public Object invoke(Object connection, Object requestData)  {  
		// Call Web Service Operation
		logger.info("invoke(+)");
		CustomerWSServiceSoapBindingStub serviceStub = null;
		CustomerDetailsRequest req = new CustomerDetailsRequest();
		CustomerDetailsResponse resp = null;
		try{
			 serviceStub = (CustomerWSServiceSoapBindingStub)connection;

			 req = (CustomerDetailsRequest) requestData;
			 resp = serviceStub.getCustomerDetails(req);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		logger.info("invoke(-)");
		return (Object)resp;                
	} 

	/**
	 * Acts only on a non-null response with return code 0 and a non-empty entity list; in every
	 * other case no variable is written.
	 */
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		if (response != null) {
				CustomerDetailsResponse  custDetailResponse = (CustomerDetailsResponse)response;
				if(custDetailResponse.getReturnCode() == 0){
					logger.info("Success response from ENS");
					ENSResponseSubServiceDataDocument responseDocument = ENSResponseSubServiceDataDocument.Factory.newInstance();
					ENSResponseSubServiceData ensSubServiceData = responseDocument.addNewENSResponseSubServiceData();
					
					
					Entity[]  entityArr = custDetailResponse.getCustomerDetails().getEntityLst();
					int counter =0;
					if(entityArr !=null && entityArr.length > 0){
						
						// Sized to the full entity list. Entities whose entity code is null are
						// skipped and the array passed on holds only the filled entries.
						EntityAllocation[] entityAllocationArr = new EntityAllocation[entityArr.length];
						for(int i=0;i<entityArr.length;i++){
							EntityAllocation entityAllocation = EntityAllocation.Factory.newInstance(); 
							logger.info("Entity Code::"+entityArr[i].getEntityCode());
							if(entityArr[i].getEntityCode() != null){
								entityAllocation.setEntityCode(entityArr[i].getEntityCode());
								entityAllocation.addNewCurrentBalance().setBigDecimalValue(new BigDecimal(entityArr[i].getCurrentBalance()));
								entityAllocation.addNewPastDueBalance().setBigDecimalValue(new BigDecimal(entityArr[i].getPastDueBalance()));
								entityAllocationArr[counter] =entityAllocation;
								counter ++;
							}
						}
						// Worked example: with three entities whose codes are A, null and B,
						// counter ends at 2 and the copy holds A then B. If every code is null,
						// counter stays 0 and the variable is not written.
						if(counter>0){
							ensSubServiceData.setEntityAllocationArray(Arrays.copyOf(entityAllocationArr, counter));

							super.setParameterValueAsDocument(
									"CRISAccountLookUpProcess_ENSEntityBalInqResponseData",
									"org.apache.xmlbeans.XmlObject", responseDocument);
						}
					}
				}else{

					// A non-zero return code is only logged: no variable is written and no
					// exception is raised.
					logger.info("Error Response::"+custDetailResponse.getError().getErrorCode());

					logger.info("Error Response::"+custDetailResponse.getError().getErrorMessage());
					logger.info("Faliure response from ENS");
				}
		}

	}

	/**
	 * Only logs the cause; errorCode is not used, and this method neither throws nor sets a return
	 * code.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable error)
			throws ControlledActivityException {
		String message = "ENSEntityBalanceWebServiceActivity Failed.";
		logger.error(message, error);
	}
	/**
	 * Returns the TIMEOUT attribute as resolved by getAttributeValueSmart.
	 */
	protected String getTimeOut() throws PropertyException {
		return getAttributeValueSmart(TIMEOUT);
	}

}
