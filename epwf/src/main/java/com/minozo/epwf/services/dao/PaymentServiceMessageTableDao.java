/*
 * Remote EJB contract for payment service message rows. It creates and deletes rows, finds them by
 * payment id, service transaction id or verification transaction id together with a service type,
 * and updates their service status and response fields.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.PaymentServiceMessageTable;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface PaymentServiceMessageTableDao  extends EpwfAbstractDao<PaymentServiceMessageTable, Long>{

	public void delete(PaymentServiceMessageTable paySvcMsgDef) throws EPWFDAOException;
	
	public void updateServiceStatus(final long paymentServiceMessageId, final String serviceStatusCode) throws EPWFDAOException;
	
	public void updateFailedNotification(long paymentServiceMessageId, String serviceStatus, String serviceResCd,
			String serviceResponseDsc) throws EPWFDAOException;

	/**
	 * Takes the message ids as Strings in an array, unlike the single-row update above, which
	 * takes one long id.
	 */
	public void updateDoc1Notification(String[] paymentServiceMessageId,
			String serviceStatus, String serviceResCd, String serviceResponseDsc) throws EPWFDAOException;

	/**
	 * Takes a payment id, a service status and a service type, and returns a single row rather
	 * than a list.
	 */
	public PaymentServiceMessageTable getPaymentSrvMsgByServiceTransactionId(final Long paymentId,final String serviceStatus, final String serviceType) throws EPWFDAOException;
	
	public List<PaymentServiceMessageTable> getPaymentServiceMessagesBySvcTranIdAndType(final String svcTranId, final String svcType) throws EPWFDAOException;
	
	public List<PaymentServiceMessageTable> getPaymentServiceMessagesBypmtVerTranIdAndSvcType(final String pmtVerTranId,final String svcType) throws EPWFDAOException;

	public String getPaymentByPaymentIdAndServiceType(Long paymentId) throws EPWFDAOException;

	public PaymentServiceMessageTable createPmtSvcMsgRec(PaymentServiceMessageTable entity) throws EPWFDAOException;

	public PaymentServiceMessageTable getPSMByServiceTypeAndPaymentId(String serviceType, Long paymentId)throws EPWFDAOException;

	/**
	 * The payment id is a primitive long, so a null id can't be passed here.
	 */
	void updateServiceStatusServiceType(long paymentId, String serviceStatus,
			String serviceType) throws EPWFDAOException;

}
