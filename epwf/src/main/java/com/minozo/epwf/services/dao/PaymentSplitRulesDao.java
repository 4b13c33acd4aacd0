/*
 * Remote EJB contract for payment split rules, adding no methods beyond those it extends.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.PaymentSplitRules;

import javax.ejb.Remote;

@Remote
public interface PaymentSplitRulesDao extends EpwfAbstractDao<PaymentSplitRules, String> {

}
