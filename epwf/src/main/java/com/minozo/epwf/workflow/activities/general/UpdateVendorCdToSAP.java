package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class updates the payment entity with vendor code SAP, so the payment 
 * is processed thru SAP instead of CDMT
 *
 */
public class UpdateVendorCdToSAP extends ControlledActivityImpl
{

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdateVendorCdToSAP.class);
	
	/**
	 * (-) Updates the vendor code of the payment to SAP.
	 * 
	 * @throws ControlledActivityException
	 */
	public void execute() throws ControlledActivityException
	{
		logger.info(EPWFLogFormatter.formatStartMethod());
		try
		{
			// Getting the appropriate EJB reference and invoke logic method
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			
			// get payment by masterRequestId
			Payment payment = paymentDao.findById(new Long(getMasterRequestId()));
			
			// The payment status is logged before and after the vendor code change, for tracing.
			logger.info("PaymentStatus before update: " + payment.getPaymentStatusCd());
			//updating vendor code to SAP
			payment.setVendorCd(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SAP.name());
			logger.info("PaymentStatus after update: " + payment.getPaymentStatusCd());
			// The audit fields get the current time and the fixed user EPWF_APP, so the
			// last-update record reflects this vendor change.
			AuditingFields auditFields = payment.getAuditFields();
			auditFields.setLastUpdateDate(new Timestamp((new Date()).getTime()));
			auditFields.setLastUpdatedBy("EPWF_APP");
			payment.setAuditFields(auditFields);

			// A single merge persists both the vendor code and the audit fields.
			paymentDao.mergeEntity(payment);

		}
		catch (Exception e)
		{
			// Every failure is reported as ControlledActivityException with code -1 and the cause
			// attached. That includes a non-numeric master request id, which makes new Long throw.
			throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentStatusToSettlementCompleted.execute(). ", e);
		}

		logger.info(EPWFLogFormatter.formatEndMethod());
	}
}
