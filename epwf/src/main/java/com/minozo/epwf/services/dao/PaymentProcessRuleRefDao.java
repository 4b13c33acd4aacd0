/*
 * Remote EJB contract that lists payment process rules for a pair of source application code and
 * input channel code.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.PaymentProcessRuleRef;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface PaymentProcessRuleRefDao extends EpwfAbstractDao<PaymentProcessRuleRef, Long> {
	public List<PaymentProcessRuleRef> getPaymentProcessRules(String srcApplCd,String  inputChnlCd)throws EPWFDAOException;

}
