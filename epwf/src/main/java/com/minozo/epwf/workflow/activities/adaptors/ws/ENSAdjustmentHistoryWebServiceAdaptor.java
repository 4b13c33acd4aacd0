/*
 * Calls the ENS immediate adjustment history SOAP service for one billing account number and keeps
 * the reply for the caller. The constructor fixes the account number. invoke reads the endpoint
 * from the ENSWebService properties, builds the request through getRequestData and stores the
 * result, which getAdjHistoryResponse then returns. invoke logs and swallows every failure, so
 * after a failed call the response keeps its previous value, which is null unless it was set
 * earlier.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.ensadjhistory.AdjustmentWS;
import com.centurylink.ensadjhistory.AdjustmentWSServiceLocator;
import com.centurylink.ensadjhistory.AdjustmentWSServiceSoapBindingStub;
import com.centurylink.ensadjhistory.ImmediateAdjHistoryRequest;
import com.centurylink.ensadjhistory.ImmediateAdjHistoryResponse;
import com.centurylink.ensadjhistory.SecurityInfo;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ENSAdjustmentHistoryWebServiceAdaptor {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(ENSAdjustmentHistoryWebServiceAdaptor.class);
	
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	
	private static final String SERVICE_NAME = "ENSWebService";
	
	
	private ImmediateAdjHistoryResponse adjHistoryResponse = null;
	private String ban = null;
	
	/**
	 * The ban is kept as given and used by every request this instance builds; null is not
	 * rejected here.
	 */
	public ENSAdjustmentHistoryWebServiceAdaptor(String ban) {
		this.ban = ban;
	}
	
	/**
	 * Fills the request from ENSWebService application properties: security info, starting bill
	 * sequence number and bill count, plus the ban from the constructor. Any exception is logged
	 * and rethrown to invoke.
	 */
	protected Object getRequestData() throws Exception {
		logger.info("(+) getRequestData");
		
		ImmediateAdjHistoryRequest adjHistoryRequest = new ImmediateAdjHistoryRequest();
		try {
			SecurityInfo securityInfo = new SecurityInfo();
			// Set ENS securityInfo objects
			securityInfo.setApplication(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.APPLICATION"));
			securityInfo.setEnvironment(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.ENVIRONMENT"));
			securityInfo.setOperatorId(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.OPERATION_ID"));
			securityInfo.setPassword(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.PASSWORD"));
			
			//Set properties from application properties
			adjHistoryRequest.setStartBillSeqNum(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.ADJUSTMENT_BILL_SEQ_NO"));
			adjHistoryRequest.setBillCount(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.ADJUSTMENT_BILL_COUNT"));
			
			// Set ban from input parameter
			adjHistoryRequest.setBan(ban);
			
			//Set ens security info
			adjHistoryRequest.setSecurityInfo(securityInfo);
			
		} catch (Exception e) {
			logger.error("Exception caught while creating ens adjustment history request", e);
			throw e;
		}
		
		logger.info("(-) getRequestData");
		return adjHistoryRequest;
	}
	public void invoke() {
		logger.info("(+) invoke");
		AdjustmentWSServiceSoapBindingStub serviceStub = null;
		ImmediateAdjHistoryRequest adjHistoryRequest = null;
		
		try {
			
			// The service URL comes from the ens.ADJUSTMENT_WSDL property. A missing or malformed
			// value makes the URL constructor throw into the catch below, so no call is made.
			URL endPoint = new URL(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.ADJUSTMENT_WSDL"));
			AdjustmentWSServiceLocator serviceLocator = new AdjustmentWSServiceLocator();
			AdjustmentWS adjustmentWS = serviceLocator.getAdjustmentWSPort(endPoint);
			// The cast expects the locator to return the generated SOAP binding stub.
			serviceStub = (AdjustmentWSServiceSoapBindingStub)adjustmentWS;
			
			adjHistoryRequest = (ImmediateAdjHistoryRequest)getRequestData();
			logger.info("ENS Adjustment history request: " + adjHistoryRequest);
			
			adjHistoryResponse = serviceStub.getImmediateAdjHistory(adjHistoryRequest);
			logger.info("ENS Adjustment history response: " + adjHistoryResponse);
			
		} catch (Exception e) {
			logger.error("Exception caught while invoking ens adjustment history service", e);
		}
		
		logger.info("(-) invoke");
	}
	public ImmediateAdjHistoryResponse getAdjHistoryResponse() {
		return adjHistoryResponse;
	}
	public void setAdjHistoryResponse(ImmediateAdjHistoryResponse adjHistoryResponse) {
		this.adjHistoryResponse = adjHistoryResponse;
	}
}
