/*
 * Decides whether billing accounts have made too many card payments recently, reading look-back
 * days, payment statuses, schedule codes and transaction types from configuration and asking the
 * payment DAO for a count. cardVelocityCheck gives a pass/fail flag for one account, while
 * multiPmtCardVelocityCheck returns the accounts that fail. The two use separate property groups,
 * different DAO queries and different threshold comparisons. Lookup, configuration and DAO
 * failures are logged, not thrown.
 */
package com.minozo.epwf.common.utils;

import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class APMUtils
{
  private static Log logger = LogFactory.getLog(APMUtils.class);

  /**
   * Returns true when the account may take another card payment and false when its recent card
   * payment count is strictly above thresholdCount.
   */
  public static boolean cardVelocityCheck(String billingAppAccID, int thresholdCount)
  {
    boolean populateFlag = true;
    logger.info("cardVelocityCheck (+)");
    try {
      PropertyManager propertyManager = PropertyManagerImpl.getInstance();
      // The look-back window and filters come from the EPWF.CardVelocity group, so behaviour
      // changes by configuration without code changes.
      int paymentDays = propertyManager.getIntegerProperty("EPWF.CardVelocity", "paymentDays");
      String paymentStatuses = propertyManager.getStringProperty("EPWF.CardVelocity", "paymentStatuses");
      String scheduleCds = propertyManager.getStringProperty("EPWF.CardVelocity", "scheduleCd");
      String transactionTypes = propertyManager.getStringProperty("EPWF.CardVelocity", "transactionType");

      // The DAO is fetched through the service locator on every call rather than held in a field.
      PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");

      int noOfPayments = paymentDao.getNumberOfPaymentsByBillingAppAccStatusdAndMethod(billingAppAccID, paymentStatuses, "CARD", scheduleCds, transactionTypes, paymentDays);
      // With thresholdCount 3, a count of 3 still passes and only 4 or more fails.
      if (thresholdCount < noOfPayments) {
        populateFlag = false;
      }

      logger.info(Boolean.valueOf(populateFlag));
    } catch (PropertyException e) {
      logger.error("cardVelocityCheck failed for billingAppAccID: " + billingAppAccID, e);
    } catch (EPWFDAOException e) {
      logger.error("cardVelocityCheck failed for billingAppAccID: " + billingAppAccID, e);
    } catch (ServiceLocatorException e) {
      logger.error("cardVelocityCheck failed for billingAppAccID: " + billingAppAccID, e);
    }

    logger.info("cardVelocityCheck (-)");
    return populateFlag;
  }

  /**
   * Returns the account ids whose recent card payments are at or above thresholdCount, checking
   * each id in list order with one DAO query per id.
   */
  public static List<String> multiPmtCardVelocityCheck(List<String> billingAppAccID, int thresholdCount) {
    logger.info("multiPmtCardVelocityCheck (+)");

    List<String> velocityChkFailedBillngAccntIdList = new ArrayList<>();
    try {
      PropertyManager propertyManager = PropertyManagerImpl.getInstance();
      // Settings come from the EPWF.MultiPmtCardVelocity group, which is separate from the
      // single-account check.
      int paymentDays = propertyManager.getIntegerProperty("EPWF.MultiPmtCardVelocity", "paymentDays");
      String paymentStatuses = propertyManager.getStringProperty("EPWF.MultiPmtCardVelocity", "paymentStatuses");
      String scheduleCds = propertyManager.getStringProperty("EPWF.MultiPmtCardVelocity", "scheduleCd");
      String transactionTypes = propertyManager.getStringProperty("EPWF.MultiPmtCardVelocity", "transactionType");

      PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");

      for (String billAccId : billingAppAccID) {
        int noOfPayments = paymentDao.getNumberOfPaymentsByNonExcepBillingAppAccStatusandMethod(billAccId, paymentStatuses, "CARD", scheduleCds, transactionTypes, paymentDays);

        // Unlike the single-account check this comparison is inclusive: with thresholdCount 3, a
        // count of 3 already fails.
        if (thresholdCount <= noOfPayments) {
          velocityChkFailedBillngAccntIdList.add(billAccId);
        }

      }

      logger.info(Integer.valueOf(velocityChkFailedBillngAccntIdList.size()));
    } catch (PropertyException e) {
      // A DAO failure part-way through the loop still returns the ids collected before it, and ids
      // after it go unchecked.
      logger.error("multiPmtCardVelocityCheck failed for billingAppAccID: " + billingAppAccID, e);
    } catch (EPWFDAOException e) {
      logger.error("multiPmtCardVelocityCheck failed for billingAppAccID: " + billingAppAccID, e);
    } catch (ServiceLocatorException e) {
      logger.error("multiPmtCardVelocityCheck failed for billingAppAccID: " + billingAppAccID, e);
    }

    logger.info("multiPmtCardVelocityCheck (-)");

    return velocityChkFailedBillngAccntIdList;
  }
}
