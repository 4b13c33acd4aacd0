/*
 * Remote EJB contract for TaxEvaluationRequest entities keyed by Long. It deletes one request and
 * looks requests up by payment id or by status.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.TaxEvaluationRequest;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface TaxEvaluationDao extends EpwfAbstractDao<TaxEvaluationRequest, Long> {

	public void delete(TaxEvaluationRequest taxEvalReq) throws EPWFDAOException;
	public TaxEvaluationRequest getTaxEvaluationByPaymentId(Long pkPayment) throws EPWFDAOException;
	public List<TaxEvaluationRequest> getTaxEvaluationsForStatus(String status) throws EPWFDAOException;
}
