/*
 * Creates a new tax evaluation request in Pending status for the payment named by the master
 * request id, by copying the tax evaluation stored for that payment's associated payment. execute
 * looks up both DAOs, loads the payment and finds the source evaluation. It passes that evaluation
 * with a fresh entity to buildTaxEvaluationRequest, which fills the copy and its jurisdiction tax
 * children before createEntity persists it. When no source evaluation exists, only an error is
 * logged and the activity ends normally; any exception in execute is raised as a
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.JurisdictionTax;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.TaxEvaluationRequest;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.TaxEvaluationDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CreateTaxRecordsInPendingStatus extends ControlledActivityImpl {
 
  private static final long serialVersionUID = 1L;
  private static Log logger = LogFactory.getLog(CreateTaxRecordsInPendingStatus.class);

  
  @Override
  public void execute() throws ControlledActivityException {
    try {
      logger.debug(EPWFLogFormatter.formatStartMethod());
      ServiceLocator serviceLocator = ServiceLocator.getInstance();
      TaxEvaluationDao taxDao = (TaxEvaluationDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.TaxEvaluationDao");
      logger.debug("Got TaxEvaluationDao");
      String paymentId = getMasterRequestId();
      PaymentDao payDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
      // The master request id is used as the payment id. A non-numeric value throws
      // NumberFormatException, and a missing payment leads to a NullPointerException on the next
      // line; the catch below wraps both.
      Payment paymentRecord = payDao.findById(Long.valueOf(paymentId));
      logger.debug("Got Payment");
      Long associatedPaymentId = paymentRecord.getAssociatedPaymentId();
      // The source evaluation belongs to the associated payment, not the current one;
      // buildTaxEvaluationRequest re-keys the copy to the current payment.
      TaxEvaluationRequest taxRecord = taxDao.getTaxEvaluationByPaymentId(associatedPaymentId);
      if (taxRecord!=null) {
      TaxEvaluationRequest ter = new TaxEvaluationRequest();
      buildTaxEvaluationRequest(taxRecord, ter);
      // Only the parent entity is passed to createEntity; the copied children reach it only
      // through the set that buildTaxEvaluationRequest attached to ter.
      taxDao.createEntity(ter).getTaxEvaluationId();
      logger.debug("Creating TaxEvaluationRequest Record");
      }
      else {
        logger.error("Tax evaluation request could not be created for payment id"+getMasterRequestId());
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
      // An exception that is already a ControlledActivityException is rethrown unchanged so its
      // details are kept; anything else is wrapped with its message and cause, because execute
      // declares only that checked type.
      if (e instanceof ControlledActivityException) {
        throw (ControlledActivityException) e;
      } else {
        // wrap and re-throw the exception
        throw new ControlledActivityException(e.getMessage(), e);
      }
    }
  }
  
  /**
   * Fills ter from taxRecord. Audit fields and timestamps are new, the payment id comes from the
   * master request id and the status is fixed to Pending. State, tarCd, record count, total amount
   * and each jurisdiction tax row are copied from the source.
   */
  private void buildTaxEvaluationRequest(TaxEvaluationRequest taxRecord, TaxEvaluationRequest ter) throws Exception {
    //create tax evaluation request record as Pending status
    logger.debug(EPWFLogFormatter.formatStartMethod());
    logger.debug("Setting AuditingFields");
    AuditingFields auditFields = new AuditingFields();
    auditFields.setCreatedBy("EPWF_APP");
    // One timestamp is reused for creation date, last update date and evaluation time, so all
    // three match on the new record and its children.
    Timestamp mils = new Timestamp(Calendar.getInstance().getTimeInMillis());
    auditFields.setCreationDate(mils);
    auditFields.setLastUpdatedBy("EPWF_APP");
    auditFields.setLastUpdateDate(mils);
    ter.setAuditFields(auditFields);
    // The copy is owned by the current payment, not the associated payment the data came from.
    ter.setPaymentId(new Long(getMasterRequestId()));
    logger.info("master request id is"+getMasterRequestId());
    ter.setStateCd(taxRecord.getStateCd());
    ter.setTarCd(taxRecord.getTarCd());
    ter.setTaxEvaluationStatusCd("Pending");
    ter.setTaxRecordCnt(taxRecord.getTaxRecordCnt());
    ter.setTotalTaxAmt(taxRecord.getTotalTaxAmt());
    ter.setTaxEvaluationDttm(mils);
    JurisdictionTax jurisDictionax = null;
    HashSet<JurisdictionTax> juristax = new HashSet<JurisdictionTax>();
    Set<JurisdictionTax> jtax = taxRecord.getJurisdictionTaxes();
    System.out.println("size of jtax" + (jtax == null ? 0 : jtax.size()));
    // A null child set leaves the copy's jurisdiction taxes unset, while an empty set gives the
    // copy an empty set, because the loop simply does not run.
    if (jtax != null) {
      for (JurisdictionTax existingJtaxRecord : jtax) {
        System.out.println("start for loop");
        jurisDictionax = new JurisdictionTax();
        jurisDictionax.setJurisdictionPhraseTxt(existingJtaxRecord.getJurisdictionPhraseTxt());
        // The same AuditingFields instance is shared by the parent and every child copy.
        jurisDictionax.setAuditFields(auditFields);
        jurisDictionax.setTaxAccrualInd(existingJtaxRecord.getTaxAccrualInd());
        jurisDictionax.setTaxBaseAmt(existingJtaxRecord.getTaxBaseAmt());
        jurisDictionax.setTaxBaseDistributionAmt(existingJtaxRecord.getTaxBaseDistributionAmt());
        jurisDictionax.setTaxBaseNetAmt(existingJtaxRecord.getTaxBaseNetAmt());
        jurisDictionax.setTaxBaseTierCd(existingJtaxRecord.getTaxBaseTierCd());
        jurisDictionax.setTaxBaseVal(existingJtaxRecord.getTaxBaseVal());
        jurisDictionax.setTaxDistributionCd(existingJtaxRecord.getTaxDistributionCd());
        // Each child points back to the new parent rather than to taxRecord, so the copied rows
        // belong to the new evaluation.
        jurisDictionax.setTaxEvaluation(ter);
        jurisDictionax.setTaxFinancialMainCd(existingJtaxRecord.getTaxFinancialMainCd());
        jurisDictionax.setTaxFinancialSubCd(existingJtaxRecord.getTaxFinancialSubCd());
        jurisDictionax.setTaxId(existingJtaxRecord.getTaxId());
        jurisDictionax.setTaxJurisdictionTyp(existingJtaxRecord.getTaxJurisdictionTyp());
        jurisDictionax.setTaxRate(existingJtaxRecord.getTaxRate());
        jurisDictionax.setTaxTyp(existingJtaxRecord.getTaxTyp());
        jurisDictionax.setTaxJurisdictionId(existingJtaxRecord.getTaxJurisdictionId());
        juristax.add(jurisDictionax);
      }

      ter.setJurisdictionTaxes(juristax);
      logger.info("jurisdiction tax list" + juristax);
    }
  }
}
