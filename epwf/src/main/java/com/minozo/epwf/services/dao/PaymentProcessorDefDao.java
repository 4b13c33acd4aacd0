/*
 * Remote EJB contract for payment processor definitions, adding no methods beyond those it
 * extends.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.PaymentProcessorDef;

import javax.ejb.Remote;

@Remote
public interface PaymentProcessorDefDao extends EpwfAbstractDao<PaymentProcessorDef, String>{
	


}
