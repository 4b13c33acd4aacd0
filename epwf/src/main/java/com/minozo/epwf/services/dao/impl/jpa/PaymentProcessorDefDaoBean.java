/*
 * Declares no methods of its own, so every PaymentProcessorDef operation comes from
 * EpwfAbstractDaoBean with a String key. Without a TransactionAttribute, the EJB default of
 * REQUIRED applies.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.PaymentProcessorDef;
import com.minozo.epwf.services.dao.PaymentProcessorDefDao;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Session Bean implementation class PaymentProcessorDefDaoBean
 */
@Stateless(name = "PaymentProcessorDefDao", mappedName = "com.minozo.epwf.services.dao.PaymentProcessorDefDao")
public class PaymentProcessorDefDaoBean extends EpwfAbstractDaoBean<PaymentProcessorDef, String> implements PaymentProcessorDefDao {
    
	/**
	 * Static logger shared by every instance of the bean.
	 */
	private static Log logger = LogFactory.getLog(PaymentProcessorDefDaoBean.class);
    
}
