/*
 * Stateless EJB DAO for ReportPayment entities with Long keys; all of its behaviour comes from
 * EpwfAbstractDaoBean and runs in REQUIRED transactions.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.ReportPayment;
import com.minozo.epwf.services.dao.ReportPaymentDao;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless(name = "ReportPaymentDao", mappedName = "com.minozo.epwf.services.dao.ReportPaymentDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class ReportPaymentDaoBean extends EpwfAbstractDaoBean<ReportPayment, Long> implements ReportPaymentDao {
}
