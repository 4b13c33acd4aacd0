/*
 * Runs the payment and adjustment history lookup as a workflow step. It reads the request XML
 * document from the EPWFPaymentAndAdjHistoryProcess_RequestData process variable, wraps it, and
 * hands it to a new PaymentAdjustmentDataProcessor. The processor's response is placed in a
 * freshly created response document, which is stored in
 * EPWFPaymentAndAdjHistoryProcess_ResponseData. Any exception along the way is logged and rethrown
 * as a ControlledActivityException with a fixed message and the original cause.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.processor.paymentadjhistory.PaymentAdjustmentDataProcessor;
import com.minozo.epwf.wrappers.epwf.PaymentAdjustmentHistoryRequestWrapper;
import com.minozo.epwf.wrappers.epwf.PaymentAdjustmentHistoryResponseWrapper;
import com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryRequestDocument;
import com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryResponseDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class EPWFPaymentAdjHistoryRetrieverActivity extends ControlledActivityImpl {
	
	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(EPWFPaymentAdjHistoryRetrieverActivity.class);
	
	public EPWFPaymentAdjHistoryRetrieverActivity(){
	}	
	
	@Override
	public void execute() throws ControlledActivityException {
		
		logger.info("(+) execute");
		
		DocumentReference reqDocRef = null;		
		PaymentAdjustmentHistoryResponseDocument responseDoc = null;
		PaymentAdjustmentHistoryRequestWrapper requestWrapper = null;
		PaymentAdjustmentHistoryResponseWrapper resposneWrapper = null;	
		
		try {
		
			//Retrieve request of PROCESS VARIABLE
			reqDocRef = //Declared in the PROCESS VARIABLE
				(DocumentReference) super.getParameterValue("EPWFPaymentAndAdjHistoryProcess_RequestData");			
			// The cast assumes the stored document is a PaymentAdjustmentHistoryRequestDocument;
			// any other type fails with ClassCastException, which the catch wraps.
			requestWrapper = new PaymentAdjustmentHistoryRequestWrapper(
					(PaymentAdjustmentHistoryRequestDocument) super.getDocument(reqDocRef));
			
			//Retrieve Data Processor
			PaymentAdjustmentDataProcessor paymentAdjustmentDataProcessor = 
				new PaymentAdjustmentDataProcessor();
			
			//Call the execute method on the Data Processor
			resposneWrapper = paymentAdjustmentDataProcessor.processRequest(requestWrapper);
			
			//Save result (Response) into PROCESS VARIABLE
			responseDoc = PaymentAdjustmentHistoryResponseDocument.Factory.newInstance();
			// The processor's response element is set into a newly created document, so the
			// variable receives a full response document rather than the bare element.
			responseDoc.setPaymentAdjustmentHistoryResponse(resposneWrapper.getResponse());
			// Nothing is written to the response variable when any earlier step throws, because
			// this is the last step in the try.
			super.setParameterValueAsDocument("EPWFPaymentAndAdjHistoryProcess_ResponseData", XmlObject.class.getName(),
					responseDoc);
		} catch (Exception ex) {
			logger.error(
					ex.getMessage(), ex);
			throw new ControlledActivityException(
					"Exception caught in EPWFPaymentAdjHistoryRetrieverActivity - while processing the payment adjustment history request ",
					ex);
		}
		
		logger.info("(+) execute");
		
	}
	
}
