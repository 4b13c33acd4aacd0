/*
 * Loads a payment by id and updates it from the customer account data document, if one is present,
 * before merging it with new audit fields. The combo account indicator is set to Y when the
 * document supplies a non-empty OBAN, and to N otherwise, including when there is no document.
 * Customer type and vendor customer id overwrite the stored values only when they are non-empty,
 * so existing values are otherwise kept. Lookup or DAO failures send an alarm and stop the
 * activity with an exception.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.general.acctlookup.AccountLookupSvcHelper;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdatePaymentRecord extends ControlledActivityImpl {

  private static final long serialVersionUID = 1L;
  private static Log logger = LogFactory.getLog(UpdatePaymentRecord.class);

  List<ErrorList> consolidatedErrors = new ArrayList<ErrorList>();

  @Override
  public void execute() throws ControlledActivityException {
    DocumentReference docRef = null;
    String oban = null;
    String comboInd = null;
    String vendorCustId = null;
    String customerAccountType = null;
    AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
    Payment payment = null;
    docRef =
        (DocumentReference) getParameterValue("PostingAllocationProcess_CustomerAccountData");
    String paymentAmt =
        (String) super.getParameterValue("PostingAllocationProcess_PaymentAmount");
    try {
      String paymentIdFromReq =
          (String) super.getParameterValue("PostingAllocationProcess_PaymentId");
      PaymentDao paymentDao =
          (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
      logger.info("payment Id::"
          + super.getParameterValue("PostingAllocationProcess_PaymentId"));
      // The id parameter is parsed with Long.valueOf, so a non-numeric value throws
      // NumberFormatException, which is not caught here.
      payment =
          paymentDao.getCompletePayment(Long.valueOf((String) super.getParameterValue("PostingAllocationProcess_PaymentId")));
      logger.info("payment Id::" + payment.getPaymentId());
      // Without a document, the OBAN, vendor id and customer type stay null. The indicator then
      // becomes N and the other two fields are left as stored.
      if (docRef != null) {
        AccountDataRetrieverSubServiceDataDocument doc =
            (AccountDataRetrieverSubServiceDataDocument) super.getDocument(docRef);
        acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(doc);
        oban = acctDataRetrieveWrapper.getOBAN();
        vendorCustId = acctDataRetrieveWrapper.getVendorCustomerId();

        if (acctDataRetrieveWrapper.getCustomerType() != null) {
          customerAccountType = acctDataRetrieveWrapper.getCustomerType().toString();
        }
      }
      // Example: an OBAN of "" or null gives N, and any non-empty OBAN gives Y.
      if (MiscUtils.isStringNullOrEmpty(oban)) {
        comboInd = "N";
      } else {
        comboInd = "Y";
      }
      payment.setComboAcctInd(comboInd);
      if (!MiscUtils.isStringNullOrEmpty(customerAccountType)) {
        payment.setCustomerTypeCd(customerAccountType);
      }
      if (!MiscUtils.isStringNullOrEmpty(vendorCustId)) {
        payment.setVendorCustomerId(vendorCustId);
      }
      // add auditing fields
      payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
      payment.getAuditFields().setLastUpdateDate(new Timestamp((new Date()).getTime()));

      PaymentDao pdb =
          (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
      pdb.merge(payment);

    } catch (ServiceLocatorException e) {
      logger.error("Service Locator Exception", e);
      AlarmLogger.sendMessage(9000);
      throw new ControlledActivityException("Service Locator Exception: " + e.getMessage());

    } catch (EPWFDAOException e) {
      logger.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
      AlarmLogger.sendMessage(9001);
      throw new ControlledActivityException("Error occured while updating payment record: " + e.getMessage());
    }
  }

  /**
   * Returns true only when the trimmed code appears in the status list built by
   * AccountLookupSvcHelper. A null code or a null list gives false.
   */
  private boolean isPndPmtStatus(String pmtStsCd) {

    List<String> paymentStatuses = AccountLookupSvcHelper.buildPaymentStatusList();
    if (paymentStatuses != null && pmtStsCd != null) {
      if (paymentStatuses.contains(pmtStsCd.trim())) {
        return true;
      }
    }
    return false;
  }

}
