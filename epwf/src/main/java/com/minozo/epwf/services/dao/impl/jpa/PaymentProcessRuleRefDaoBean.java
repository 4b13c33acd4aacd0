/*
 * Reads the payment process rules for a pair of source application code and input channel code
 * through one named JPA query. It runs in a container transaction (REQUIRED) and returns the list
 * exactly as the query gives it.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentProcessRuleRefDao;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

/**
 * Session Bean implementation class PaymentProcessRuleRefDaoBean
 */
@Stateless(name = "PaymentProcessRuleRefDao", mappedName = "com.minozo.epwf.services.dao.PaymentProcessRuleRefDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)

public class PaymentProcessRuleRefDaoBean extends EpwfAbstractDaoBean<PaymentProcessRuleRef, Long> implements PaymentProcessRuleRefDao {
	/**
     * Default constructor.
     */
    public PaymentProcessRuleRefDaoBean() {
    }
    
    @Override
    public List<PaymentProcessRuleRef> getPaymentProcessRules(String srcApplCd, 
    														  String inputChnlCd) throws EPWFDAOException {
 
        List<PaymentProcessRuleRef> list = null;
    	Query query = null;
        try {
            // The source application code binds to ?1 and the input channel code to ?2, so the
            // named query's placeholders must follow that order.
            query = entityManager.createNamedQuery("PaymentProcessRuleRef.getPaymentProcessRules").setParameter(1, srcApplCd).setParameter(2, inputChnlCd);

            // Unchecked cast of the result list; no null or empty check is done before returning.
            list = (List<PaymentProcessRuleRef>) query.getResultList();

    	   		
        } catch (Throwable e) {
        	// Every Throwable, Errors included, becomes EPWFDAOException with code -1 and both
        	// codes in the message.
        	throw new EPWFDAOException(-1,"Failed to execute query[PaymentProcessRuleRef.getPaymentProcessRules] by " +
        							   "source application code["+srcApplCd.toString()+"] and input channel code["+inputChnlCd, e);
        }
        return list;

    }

}
