/*
 * Stateless bean that gives PaymentSplitRules entities, keyed by String, only the generic
 * persistence operations inherited from EpwfAbstractDaoBean.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.PaymentSplitRules;
import com.minozo.epwf.services.dao.PaymentSplitRulesDao;

import javax.ejb.Stateless;

@Stateless(name = "PaymentSplitRulesDao", mappedName = "com.minozo.epwf.services.dao.PaymentSplitRulesDao")
public class PaymentSplitRulesDaoBean extends EpwfAbstractDaoBean<PaymentSplitRules, String> implements PaymentSplitRulesDao {

}
