/*
 * Builds and sends an IABS notation creation request that attaches the notes subprocess text to
 * the billing account of the payment named by the master request id. getRequestData parses that id
 * into the paymentId field and looks up the PaymentDao EJB into another field.
 * buildIABSNotationCreateServiceWrapper then reads both fields to load the full payment and fill
 * the wrapper, so the builder must run only after those two are set. The wrapper is serialized
 * with the default namespace option, its bim: prefixes are renamed to qb:, and an XML declaration
 * is prepended.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.iabs;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.epwf.wrappers.iabs.IABSNotationCreationRequestWrapper;
import com.minozo.iabs.bim.xmlSchema.IdentificationT;
import com.minozo.iabs.xmlSchema.IABSNotationCreationRequestDocument;
import com.minozo.iabs.xmlSchema.NotationTypeDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

/**
 * Sends an IABS notation creation request for the payment. The response is only logged, and a
 * failed call raises alarm 4000 without throwing, so the workflow carries on either way.
 */
public class IABSNotationCreationAdapterActivity extends EPWFBusAdapterActivityBase{

	
		private static final long serialVersionUID = 1L;
		private static Log logger = LogFactory.getLog(IABSNotationCreationAdapterActivity.class);
		
	    /**
	     * Set during getRequestData and the builder; they hold the payment most recently processed
	     * by this instance.
	     */
	    Payment payment = null;
	    Long paymentId = null;
		/** PaymentDao EJB Bean. */
		private PaymentDao paymentDao = null;
		/** Service locator EJB. */
		private final ServiceLocator serviceLocator = ServiceLocator.getInstance();

	/**
	 * No alarm is sent from this activity.
	 */
	@Override
	protected void sendAlarm() {


	}

	
	@Override
	protected Object openConnection() throws ConnectionException {
		// Plain delegation to the base class; it adds no behaviour of its own.
		return super.openConnection();
	}
    /**
     * request xml is created are returned from this mehtod
     */
	protected Object getRequestData() throws ControlledActivityException {
		XmlOptions options=null;
		logger.info("IABSNotationCreationAdapterActivity :: getRequestData() (+)");
		IABSNotationCreationRequestWrapper reqWrapper = new IABSNotationCreationRequestWrapper();
		// Long.parseLong throws an unchecked NumberFormatException for a non-numeric id, and this
		// method does not catch it.
		paymentId = Long.parseLong(getMasterRequestId());
		

		try {
			paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
		} catch (ServiceLocatorException e) {
			throw new ControlledActivityException(
					"ServiceLocatorException caught in IBMCheckOutStartSessionServiceAdapterActivity while locating the PaymentDaoBean: ", e);
		}

		logger.info("paymentId: "+paymentId);
			
			// A failure while building the request ends the activity before anything is sent.
			try {
				buildIABSNotationCreateServiceWrapper(reqWrapper);
			} catch (EPWFDAOException e) {
				logger.error(e.getMessage());
			}
			// The options object comes from the wrapper itself; the default-namespace option then
			// shapes how xmlText writes namespaces for the whole document.
			options = reqWrapper.getXmlOptions();
			options.setUseDefaultNamespace();
			// The prepended declaration carries no encoding attribute; the body is the wrapper's
			// XML bean rendered with those options.
			String iabsNoteRequest = "<?xml version=\"1.0\"?>" + reqWrapper.getXmlBean().xmlText(options);
			// replaceAll works on the raw string, so every bim: occurrence is renamed, wherever it
			// appears in the text.
			iabsNoteRequest = iabsNoteRequest.replaceAll("bim:", "qb:");
			logger.info("iabsNoteRequest::" + iabsNoteRequest);
			// Also hands the finished request to the base class request logging.
			super.loggerInfoRequest(iabsNoteRequest);
			logger.info("IABSNotationCreationAdapterActivity :: getRequestData() (-)");
			return iabsNoteRequest;
	}

   
	/* (non-Javadoc)
	 * @see com.minozo.mdw.connector.adapter.AdapterActivityBase#handleAdapterSuccess(java.lang.Object)
	 * This method handles the IABS response 
	 */
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		
		logger.info("IABSNotationCreationAdapterActivity :: handleAdapterSuccess() (+)");
		// The response is only written to the log and never parsed, so any reply that reaches here
		// counts as success.
		logger.info("Response from IABS: " + response.toString());
		
		logger.info("IABSNotationCreationAdapterActivity :: handleAdapterSuccess() (-)");
	}

	
	/* (non-Javadoc)
	 * @see com.minozo.mdw.connector.adapter.AdapterActivityBase#handleAdapterFailure(int, java.lang.Throwable)
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.info("IABSNotationCreationAdapterActivity :: handleAdapterFailure() (+)");
		// send an alarm
		AlarmLogger.sendMessage("4000");
		logger.info("IABSNotationCreationAdapterActivity :: handleAdapterFailure() (-)");
	}
	/**
	 * Building the IABS ServiceWrapper
	 * @param reqWrapper
	 * @throws EPWFDAOException
	 * @throws ControlledActivityException
	 */
	public void buildIABSNotationCreateServiceWrapper(IABSNotationCreationRequestWrapper reqWrapper) throws EPWFDAOException, ControlledActivityException{
		
		logger.info("IABSNotationCreationAdapterActivity::buildIABSNotationCreateServiceWrapper()(+)");
		
		try {
			
			logger.info("paymentId: "+paymentId);
			// getCompletePayment loads the payment by the id set in getRequestData, using the
			// PaymentDao looked up there.
			payment = paymentDao.getCompletePayment(paymentId);
			String billingAccId = payment.getBillingApplicationAccntId();
				// An id longer than 13 characters carries a second key. For example, a
				// 16-character id gives BAN from characters 0 to 12 and ACNA from characters 13 to
				// 15. An id shorter than 13 characters makes substring throw, and the catch below
				// ends the activity.
				int notationKeyArraysize = 1;
				if(billingAccId.length() > 13){
					notationKeyArraysize = 2;
				}
				
					// The request id is the workflow process instance id, as text.
					reqWrapper.setRequestId(String.valueOf(getProcessInstanceId()));
					reqWrapper.setResponsibleSourceId("EPWF-SYST");
					// Only one request data element is ever sent; it holds either one or two
					// notation keys.
					final IABSNotationCreationRequestDocument.IABSNotationCreationRequest.IABSNotationCreationRequestData[] iabsNotationCreateReqDataArray = new IABSNotationCreationRequestDocument.IABSNotationCreationRequest.IABSNotationCreationRequestData[1];
					iabsNotationCreateReqDataArray[0] = IABSNotationCreationRequestDocument.IABSNotationCreationRequest.IABSNotationCreationRequestData.Factory.newInstance();
					
					if(notationKeyArraysize == 1){
						IdentificationT[] idArrForData1 = new IdentificationT[1];
						idArrForData1[0] = IdentificationT.Factory.newInstance();
						idArrForData1[0].setName("BAN");
						idArrForData1[0].setOwner("IABS");
						idArrForData1[0].setType(IdentificationT.Type.GENERIC_ID);
						idArrForData1[0].setStringValue(billingAccId.substring(0, 13));
						iabsNotationCreateReqDataArray[0].setNotationKeyArray(idArrForData1);
					}
					
					if(notationKeyArraysize == 2){
						IdentificationT[] idArrForData1 = new IdentificationT[2];
						idArrForData1[0] = IdentificationT.Factory.newInstance();
						idArrForData1[1] = IdentificationT.Factory.newInstance();
						idArrForData1[0].setName("BAN");
						idArrForData1[0].setOwner("IABS");
						idArrForData1[0].setType(IdentificationT.Type.GENERIC_ID);
						idArrForData1[0].setStringValue(billingAccId.substring(0, 13));
						idArrForData1[1].setName("ACNA");
						idArrForData1[1].setOwner("IABS");
						idArrForData1[1].setType(IdentificationT.Type.GENERIC_ID);
						idArrForData1[1].setStringValue(billingAccId.substring(13, billingAccId.length()));
						iabsNotationCreateReqDataArray[0].setNotationKeyArray(idArrForData1);
					}
						
					iabsNotationCreateReqDataArray[0].setNotationType(NotationTypeDocument.NotationType.BAN);
					// The parameter is cast to String; a value of another type throws
					// ClassCastException, which the catch below wraps.
					iabsNotationCreateReqDataArray[0].setNotationText((String)super.getParameterValue("NotesSubProcess_NotationText"));
					reqWrapper.setIABSNotationCreationRequestData(iabsNotationCreateReqDataArray);
					// Both module names passed to the wrapper are fixed values.
					reqWrapper.setApplicationModule("XRU0FNCA");
					reqWrapper.setXmlModule("XRU0FNC1");
			 		logger.info("request wrapper" + reqWrapper.getXml());
			
					
				}
				// end of Main Try block
				 catch (Exception e) {
				e.printStackTrace();
				logger.info(e.getMessage());
				// Every failure while building, DAO errors included, leaves as a
				// ControlledActivityException carrying the payment id, so callers never receive
				// EPWFDAOException from this method.
				throw new ControlledActivityException("IABSNotationCreationAdapterActivity failed to build the request for payment " + paymentId, e);
			}
		logger.info("IABSNotationCreationAdapterActivity::buildIABSNotationCreateServiceWrapper()(-)");
	}

}
