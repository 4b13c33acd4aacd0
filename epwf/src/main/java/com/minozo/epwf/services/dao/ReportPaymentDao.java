/*
 * Remote EJB contract for ReportPayment entities keyed by Long, with nothing beyond the inherited
 * EpwfAbstractDao operations.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.ReportPayment;

import javax.ejb.Remote;

@Remote
public interface ReportPaymentDao extends EpwfAbstractDao<ReportPayment, Long> {
	
}
