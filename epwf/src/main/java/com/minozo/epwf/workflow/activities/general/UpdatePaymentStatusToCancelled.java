/*
 * Marks the workflow's payment as Canceled. execute reads the update-payment request document from
 * a process variable and takes the user id from it. It then asks the PaymentDao bean, found
 * through the ServiceLocator, to set Canceled on the payment keyed by the master request id, with
 * that user recorded as the updater.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.UpdatePaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.UpdatePaymentRequestDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdatePaymentStatusToCancelled extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(UpdatePaymentStatusToCancelled.class);
	
	public void execute() throws ControlledActivityException {
		Payment payment = null;
		logger.info(EPWFLogFormatter.formatStartMethod());		
		UpdatePaymentRequestWrapper request = new UpdatePaymentRequestWrapper();
		
		// The variable holds only a reference, which getDocument resolves. Both calls sit before
		// the try, so a failure here propagates as raised and is not wrapped by the catch below.
		DocumentReference updatePaymentRequestRef = (DocumentReference)super.getParameterValue("UpdatePaymentService_UpdatePaymentReq");
		UpdatePaymentRequestDocument updatePaymentDoc = (UpdatePaymentRequestDocument)super.getDocument(updatePaymentRequestRef);
		request = new UpdatePaymentRequestWrapper(updatePaymentDoc);		
		
		try{
			 PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			 // The master request id is passed as the payment key. The returned payment is used
			 // only for the log line below.
			 payment = paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled.toString(), request.getUserId());
			 logger.info("Updated Payment Status to Canceled for :" + payment.getPaymentId());
		}
		catch(Exception e){
			// Any failure in the lookup or the update, including a null payment at the log line,
			// surfaces as one ControlledActivityException with code -1 and the cause attached.
			throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentStatusToCancelled.execute(). ", e);
		}
		
		logger.info(EPWFLogFormatter.formatEndMethod());
	}

}
