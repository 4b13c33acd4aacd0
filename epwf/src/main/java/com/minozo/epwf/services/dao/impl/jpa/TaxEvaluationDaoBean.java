/*
 * Reads and deletes tax evaluation requests. Lookups run named queries by payment id or by status.
 * They then iterate over each result's jurisdiction taxes, which forces any lazy loading of that
 * set while the persistence context is still open. Delete removes the request by its id through
 * the inherited deleteEntity. Only Exception is caught in the lookups, so errors pass through
 * unwrapped.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.JurisdictionTax;
import com.minozo.epwf.model.TaxEvaluationRequest;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.TaxEvaluationDao;

import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name = "TaxEvaluationDao", mappedName = "com.minozo.epwf.services.dao.TaxEvaluationDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class TaxEvaluationDaoBean extends
        EpwfAbstractDaoBean<TaxEvaluationRequest, Long> implements TaxEvaluationDao {
    private static Log logger = LogFactory.getLog(TaxEvaluationDaoBean.class);

    @Override
    public void delete(final TaxEvaluationRequest taxEvaluationRequest)
            throws EPWFDAOException {
        try {
            // A null request is ignored and nothing is deleted.
            if (taxEvaluationRequest != null) {
                deleteEntity(taxEvaluationRequest.getTaxEvaluationId());
            }
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, new StringBuilder(
                    "Failed to delete entity[").append(
                    TaxEvaluationRequest.class.getName()).append("] by "
                    + "id[").append(taxEvaluationRequest.getTaxEvaluationId())
                    .append("]").toString(), e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public TaxEvaluationRequest getTaxEvaluationByPaymentId(final Long paymentId)
            throws EPWFDAOException {

        TaxEvaluationRequest retTaxEvaluation = null;

        try {
            Query query = entityManager
                    .createNamedQuery("TaxEvaluation.GetTaxEvalByPaymentId");
            query.setParameter(1, paymentId);
            List<TaxEvaluationRequest> result = query.getResultList();
            // Only the first result in query order is returned, and the loop breaks after it. When
            // nothing matches, the method returns null.
            for (TaxEvaluationRequest taxEval : result) {
                Set<JurisdictionTax> juriTaxes = taxEval.getJurisdictionTaxes();
                // The set is iterated whatever the log level. Removing the loop because debug is
                // off could leave the jurisdiction taxes unloaded for callers.
                for (JurisdictionTax aJuriTax : juriTaxes) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("JurisdictionTax: " + aJuriTax);
                    }
                }

                retTaxEvaluation = taxEval;
                break;
            }
        } catch (Exception e) {
            throw new EPWFDAOException(-1, new StringBuilder(
                    "Failed to getTaxEvaluationByPaymentId: paymentId[").append(
                    paymentId).append("]").toString(), e);
        }
        return retTaxEvaluation;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<TaxEvaluationRequest> getTaxEvaluationsForStatus(
            final String status) throws EPWFDAOException {
        List<TaxEvaluationRequest> result = null;

        try {
            Query query = entityManager
                    .createNamedQuery("TaxEvaluation.GetTaxEvalByStatus");
            query.setParameter(1, status);
            result = query.getResultList();

            // Every result's jurisdiction taxes are walked, not only the first, so the whole
            // returned list has its sets loaded.
            for (TaxEvaluationRequest taxEval : result) {
                Set<JurisdictionTax> juriTaxes = taxEval.getJurisdictionTaxes();
                for (JurisdictionTax aJuriTax : juriTaxes) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("JurisdictionTax: " + aJuriTax);
                    }
                }
            }
        } catch (Exception e) {
            throw new EPWFDAOException(-1, new StringBuilder(
                    "Failed to getTaxEvaluationsForStatus: status["
                    + "").append(status).append("]").toString(), e);
        }

        return result;
    }
}
