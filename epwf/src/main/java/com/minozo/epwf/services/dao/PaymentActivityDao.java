/*
 * Remote EJB contract for the activity records of one payment id, giving either the latest record
 * or the full list.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.PaymentActivity;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface PaymentActivityDao extends EpwfAbstractDao<PaymentActivity, Long> {
	
	public PaymentActivity getLatestPaymentActivityRecord(Long paymentId) throws EPWFDAOException;
	
	public List<PaymentActivity> getPaymentActivityRecords(Long paymentId)throws EPWFDAOException;
	
	
	
}
