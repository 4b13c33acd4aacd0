/*
 * Works out convenience fees and their tax treatment using a site reference found by a project
 * code built from billing application, customer type and input channel. A fee rule is a
 * caret-separated list of method:amount pairs such as CARD:2.5^ACH:1. getConvenienceFeeRule picks
 * or builds that rule and waives it to zeros for configured payment types, or for customer types
 * that excludeConvenienceFee confirms, and calcConvenienceFeeForPaymentMethod pulls one method's
 * amount from it. isCovenienceFeeTaxable decides taxability separately, from the site's effective
 * date and the vendor that a payment process rule names for the payment method.
 */
package com.minozo.epwf.common.utils;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.processor.accountDataRetriever.ARMSOORAccountLookupProcessor;
import com.minozo.epwf.processor.accountDataRetriever.AcctDataRetrieverENSEntityBalWSProcessor;
import com.minozo.epwf.processor.accountDataRetriever.XCASHMultiInqProcessor;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.workflow.activities.general.postingAllocation.AccountDataRetriever;
import com.minozo.epwf.workflow.activities.general.postingAllocation.AcctDataRetrievalActivityHelper;
import com.minozo.epwf.wrappers.arms.ARMSAccountLookupResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConvinienceFeeUtil
{
  private static Log logger = LogFactory.getLog(ConvinienceFeeUtil.class);
  /**
   * The property manager and both caches are singletons fetched once when the class loads and
   * shared by every call.
   */
  private static PropertyManager propertyManager = PropertyManagerImpl.getInstance();
  private static PaymentProcessRuleRefCache paymentProcessRuleRefCache = PaymentProcessRuleRefCache.getInstance();

  private static SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache.getInstance();

  /**
   * Returns null when paymentMethod is null or empty, the listed fee when the rule names the
   * method, and 0.00 at scale 2 when there is no rule or no match.
   */
  public static BigDecimal calcConvenienceFeeForPaymentMethod(String requestId, String billingApplicationId, String billingApplicationCd, String inputChannelCd, String sourceApplicationCd, String customerTypeCd, int numberOfPayments, String marketUnit, String aRCustomerType, String collectionType, String paymentType, String paymentMethod)
    throws Exception
  {
    logger.info("calcConvenienceFeeForPaymentMethod(+)");
    String convFeeRule = null;
    try
    {
      if (MiscUtils.isStringNullOrEmpty(paymentMethod)) {
        logger.info("Returning null convFee as Payment Method is null");
        return null;
      }
      convFeeRule = getConvenienceFeeRule(requestId, billingApplicationId, billingApplicationCd, inputChannelCd, sourceApplicationCd, customerTypeCd, numberOfPayments, marketUnit, aRCustomerType, collectionType, paymentType);

      logger.info("ConvFeeRule found as:" + convFeeRule);
      if (!MiscUtils.isStringNullOrEmpty(convFeeRule)) {
        // Entries are scanned in order and the first whose method matches case-insensitively wins.
        // With rule CARD:2.50^ACH:1 and method card, the amount is reformatted to 2.5, so the
        // BigDecimal has scale 1, not the fallback's scale 2.
        String[] convFeeArray = convFeeRule.split("\\^");
        for (int i = 0; i < convFeeArray.length; i++) {
          if (paymentMethod.equalsIgnoreCase(convFeeArray[i].split(":")[0])) {
            BigDecimal convFee = new BigDecimal(getConvenienceFeeAmountTwoDecimal(convFeeArray[i].split(":")[1]));
            logger.info("ConvFee for " + paymentMethod + " is returned as:" + convFee);
            return convFee;
          }
        }
      }
    } catch (Exception ex) {
      logger.error("Exception occured while calculating ConvFee ...", ex);
      // Every failure is rethrown wrapped, including an entry with no colon, which fails when
      // index 1 of its split is read.
      throw new Exception(ex);
    }

    logger.info("ConvFee returned as:" + null);
    logger.info("calcConvenienceFeeForPaymentMethod(-)");
    return new BigDecimal(0).setScale(2, RoundingMode.DOWN);
  }

  public static String getConvenienceFeeRule(String requestId, String billingApplicationId, String billingApplicationCd, String inputChannelCd, String sourceApplicationCd, String customerTypeCd, int numberOfPayments, String marketUnit, String aRCustomerType, String collectionType, String paymentType)
    throws Exception
  {
    logger.info("getConvenienceFeeRule(+)");
    String convFeeRule = null;
    SpaySiteRef siteRef = null;
    // Billing codes starting with CRIS collapse to CRIS. For example CRIS3, BUS and WEB give
    // CRIS_BUS_WEB. A null billingApplicationCd throws on startsWith.
    StringBuffer projectCode = new StringBuffer("");

    if (billingApplicationCd.startsWith("CRIS")) {
      projectCode.append("CRIS");
    } else {
      projectCode.append(billingApplicationCd);
    }
    projectCode.append("_").append(customerTypeCd).append("_").append(inputChannelCd);

    siteRef = siteRefCache.getSiteRefForProjectCode(projectCode.toString());

    // A missing site, a missing fee or NA means no fee applies. The null rule returned here
    // becomes 0.00 in calcConvenienceFeeForPaymentMethod.
    if ((siteRef == null) || (siteRef.getConvFee() == null) || ("NA".equalsIgnoreCase(siteRef.getConvFee())))
    {
      logger.info("convFeeRule returned as:" + convFeeRule);
      logger.info("getConvenienceFeeRule(-)");
      return convFeeRule;
    }

    // The payment type waiver is checked first and needs no account lookup, so it returns zeros
    // before any external call is made.
    String eligiblePaymentTypes = propertyManager.getStringProperty("ZeroConvFeeGovtCust", "eligiblePaymentTypes");
    List<String> eligiblePaymentTypesList = MiscUtils.getListFromCommaSeparatedString(eligiblePaymentTypes);
    if ((paymentType != null) && (eligiblePaymentTypesList != null) && (eligiblePaymentTypesList.contains(paymentType)))
    {
      logger.info("No Conv fee as Payment Type is:" + paymentType);
      return "CARD:0.00^ACH:0.00";
    }

    logger.info("Proceeding further as Payment Type[" + paymentType + "] is NOT eligible for exclude conv fee");

    String eligibleCustomerTypes = propertyManager.getStringProperty("ZeroConvFeeGovtCust", "eligibleCustomerTypes");
    List<String> eligibleCustomerTypesList = MiscUtils.getListFromCommaSeparatedString(eligibleCustomerTypes);
    // A listed customer type alone does not waive the fee. excludeConvenienceFee must also confirm
    // it from the account's billing-system attributes.
    if ((customerTypeCd != null) && (eligibleCustomerTypesList != null) && (eligibleCustomerTypesList.contains(customerTypeCd)))
    {
      logger.info("Proceeding further as Customer Type[" + customerTypeCd + "] is eligible for exclude conv fee");

      boolean excludeConvFee = excludeConvenienceFee(requestId, billingApplicationId, billingApplicationCd, 
        inputChannelCd, sourceApplicationCd, marketUnit, aRCustomerType, collectionType);

      if (excludeConvFee) {
        logger.info("convFeeRule returned as CARD:0.00^ACH:0.00");
        return "CARD:0.00^ACH:0.00";
      }
    }
    // Only reached when neither waiver applied, so the site's per-payment fees are multiplied by
    // the number of payments.
    convFeeRule = getEffectiveConvenienceFeeAmount(siteRef.getConvFee(), numberOfPayments);

    logger.info("convFeeRule returned as:" + convFeeRule);
    logger.info("getConvenienceFeeRule(-)");
    return convFeeRule;
  }

  /**
   * Rebuilds the rule with each amount multiplied by numberOfPayments. For example, CARD:2.5^ACH:1
   * with 3 payments gives CARD:7.5^ACH:3.
   */
  private static String getEffectiveConvenienceFeeAmount(String ruleTxt, int numberOfPayments)
  {
    String value = "";
    String[] subChildStr = ruleTxt.split("\\^");
    for (int index = 0; index < subChildStr.length; index++) {
      String paymentType = subChildStr[index].split(":")[0];
      String amt = subChildStr[index].split(":")[1];
      // The caret is added only between entries, so the result has no leading separator.
      if (!value.isEmpty()) {
        value = value + "^" + paymentType;
      } else {
        value = value + paymentType;
      }
      Double amount = Double.valueOf(Double.parseDouble(amt));
      Double calValue = Double.valueOf(amount.doubleValue() * numberOfPayments);
      // The #.## pattern keeps at most two decimals and drops trailing zeros, so 3.0 prints as 3
      // and 1.005 times 1 prints with two places after rounding.
      DecimalFormat df = new DecimalFormat("#.##");
      value = value + ":" + df.format(calValue);
    }

    return value;
  }

  /**
   * Normalises a fee string to at most two decimals: 2.456 becomes 2.46, 2.50 becomes 2.5 and 0.00
   * becomes 0. Null returns null, and a non-numeric value throws NumberFormatException.
   */
  public static String getConvenienceFeeAmountTwoDecimal(String convFee)
  {
    String formattedConvFee = null;
    if (convFee != null) {
      Double amount = Double.valueOf(Double.parseDouble(convFee));
      DecimalFormat df = new DecimalFormat("#.##");
      formattedConvFee = df.format(amount);
    }
    return formattedConvFee;
  }

  /**
   * Starts from taxable and only returns false when the vendor configured for this payment method
   * equals vendorCD. Every missing site, fee, rule or vendor setting leaves the fee taxable.
   */
  public static boolean isCovenienceFeeTaxable(String billingApplicationCd, String sourceApplicationCd, String inputChannelCd, String paymentMethod, String vendorCD, String customerTypeCode, Date pmtCreateDt, String destAppCd)
  {
    PaymentProcessRuleRef paymentProcessRuleRefForEIV = null;
    SpaySiteRef siteRef = null;
    boolean isTaxable = true;

    StringBuffer projectCode = new StringBuffer("");

    if (billingApplicationCd.startsWith("CRIS")) {
      projectCode.append("CRIS");
    } else {
      projectCode.append(billingApplicationCd);
    }
    projectCode.append("_").append(customerTypeCode).append("_").append(inputChannelCd);
    try
    {
      // A cache failure is logged and treated like a missing site, which makes the fee taxable.
      siteRef = siteRefCache.getSiteRefForProjectCode(projectCode.toString());
    } catch (Exception e) {
      logger.error("Exception occured while getting Site Code for the Project Code:" + projectCode.toString(), e);
    }

    if ((siteRef == null) || (siteRef.getConvFee() == null) || ("NA".equalsIgnoreCase(siteRef.getConvFee()))) {
      return isTaxable;
    }

    Calendar cal = Calendar.getInstance();
    cal.setTime(pmtCreateDt);
    // Fields 11 to 14 are Calendar's HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the payment
    // date is cut to midnight before the start-date comparison. pmtCreateDt must be non-null here.
    cal.set(11, 0);
    cal.set(12, 0);
    cal.set(13, 0);
    cal.set(14, 0);

    // If the site's fee starts after the payment day, the vendor exemption is not yet in force.
    if (siteRef.getEffectiveStartDate().compareTo(cal.getTime()) > 0)
    {
      return true;
    }

    // A rule keyed with destAppCd is preferred, and the three-part key without it is the fallback.
    String key = paymentProcessRuleRefCache.buildKey(inputChannelCd, sourceApplicationCd, "VendorForPayment", destAppCd);

    if ((key != null) && (paymentProcessRuleRefCache.getPaymentProcRuleRefWithAddRuleTxt(key) != null)) {
      paymentProcessRuleRefForEIV = paymentProcessRuleRefCache.getPaymentProcRuleRefWithAddRuleTxt(key);
    } else {
      key = paymentProcessRuleRefCache.buildKey(inputChannelCd, sourceApplicationCd, "VendorForPayment");
      if ((key != null) && (paymentProcessRuleRefCache.getPaymentProcRule(key) != null)) {
        paymentProcessRuleRefForEIV = paymentProcessRuleRefCache.getPaymentProcRule(key);
      }
    }

    if (paymentProcessRuleRefForEIV != null) {
      String eiv = paymentProcessRuleRefForEIV.getExternalInterfaceVendorCd();
      if (MiscUtils.isStringNullOrEmpty(eiv)) {
        return isTaxable;
      }
      String vendorCdFrmEIV = getVendorCDFromEivBasedOnPaymentMethod(eiv, paymentMethod);
      // For example, with EIV CARD:V1^ACH:V2, method CARD and vendorCD V1, the fee is not taxable.
      // With ACH it would need V2.
      if (vendorCdFrmEIV.equals(vendorCD)) {
        isTaxable = false;
      }
    }
    return isTaxable;
  }

  /**
   * Matching here is case-sensitive, unlike fee lookup. When no entry matches, the result is an
   * empty string rather than null, so the caller's equals call cannot throw.
   */
  private static String getVendorCDFromEivBasedOnPaymentMethod(String eiv, String paymentMethod)
  {
    String vendorFrmEIV = "";
    String[] childStrs = eiv.split("\\^");
    for (int index = 0; index < childStrs.length; index++) {
      String[] subChildStrs = childStrs[index].split(":");
      if (subChildStrs[0].equals(paymentMethod)) {
        vendorFrmEIV = subChildStrs[1];
        break;
      }
    }
    return vendorFrmEIV;
  }

  /**
   * Decides the government-customer waiver by billing system. CRIS checks market unit, LATIS
   * checks AR customer type and ENS checks collection type, each against its own
   * ZeroConvFeeGovtCust list. Every other code gives false.
   */
  public static Boolean excludeConvenienceFee(String requestId, String bTNOrBAN, String billingApplicationCode, String inputChannelCd, String sourceApplicationCd, String marketUnit, String aRCustomerType, String collectionType)
  {
    boolean convFeeFlag = false;
    PropertyManager propertyManager = PropertyManagerImpl.getInstance();

    try
    {
      if ((!MiscUtils.isStringNullOrEmpty(billingApplicationCode)) && (billingApplicationCode.startsWith("CRIS")))
      {
        String processName;
        Map<String, Object> adrConsolidatedMap;
        AccountDataRetriever accountDataRetriever;
        AccountDataRetrieverWrapper ADRW;
        Map<String, Object> multiInqMap;
        XCASHMultiInqProcessor multiInqAdapter;
        XcashMultipleInquiryResponseWrapper resp;
        logger.info("CRIS call...");
        String eligibleCustomerType = propertyManager.getStringProperty("ZeroConvFeeGovtCust", "McnType");
        List eligibleCustomerTypeList = MiscUtils.getListFromCommaSeparatedString(eligibleCustomerType);
        // The account is looked up only when the caller did not supply the market unit.
        if (MiscUtils.isStringNullOrEmpty(marketUnit))
        {
          try
          {
            // The isAdrCallRequired property chooses between the account data retriever process
            // and a direct XCASH multi-inquiry.
            Boolean isAdrCallRequired = Boolean.valueOf(MiscUtils.getApplicationProperty("ZeroConvFeeGovtCust", "isAdrCallRequired"));
            if (isAdrCallRequired.booleanValue()) {
              logger.info("ADR Call from excludeConvenienceFee :: ");
              processName = "CrisAccountLookUpProcess";
              adrConsolidatedMap = new HashMap();
              adrConsolidatedMap.put("BillingAccountId", bTNOrBAN);
              adrConsolidatedMap.put("BillingApplicationId", billingApplicationCode);
              adrConsolidatedMap.put("MsgSrcSystem", sourceApplicationCd);
              adrConsolidatedMap.put("AccountLookUpId", requestId);
              // The success flag starts false so that a retriever which never sets it counts as
              // failed.
              adrConsolidatedMap.put("isMultiInqCallSucceed", Boolean.valueOf(false));

              adrConsolidatedMap.put("InputChannelCode", inputChannelCd);
              adrConsolidatedMap.put("MasterRequestId", bTNOrBAN);

              accountDataRetriever = new AccountDataRetriever();

              ADRW = accountDataRetriever.execute(adrConsolidatedMap, processName);

              if (ADRW != null) {
                marketUnit = ADRW.getMarketUnit();
              }
            } else {
              multiInqMap = new HashMap();

              multiInqMap.put("BillingAccountId", bTNOrBAN);
              multiInqMap.put("BillingApplicationId", billingApplicationCode);
              multiInqMap.put("isMultiInqCallSucceed", Boolean.valueOf(false));
              logger.info("XCASHMultiInq call ...");
              String translatedBTN = AcctDataRetrievalActivityHelper.getTranslatedBTNForXCASH(billingApplicationCode, bTNOrBAN);
              // Without a translated account id the inquiry is skipped and marketUnit stays empty.
              if (translatedBTN != null) {
                multiInqMap.put("TranslatedBillingAcctIdForXcash", translatedBTN);

                multiInqAdapter = new XCASHMultiInqProcessor(multiInqMap);
                multiInqAdapter.invoke();

                // The processor reports success by setting this map entry, so the response data is
                // parsed only when it is true.
                if ((multiInqMap.get("isMultiInqCallSucceed") != null) && (((Boolean)multiInqMap.get("isMultiInqCallSucceed")).booleanValue()))
                {
                  resp = null;

                  resp = new XcashMultipleInquiryResponseWrapper((String)multiInqMap.get("XcashMultInqResponseData"));

                  if ((resp != null) && (resp.getResponseData() != null) && (resp.getResponseData().getDetailsList() != null) && (resp.getResponseData().getDetailsList().size() > 0))
                  {
                    // Only the first detail entry's market unit is used.
                    marketUnit = resp.getResponseData().getDetailsList().get(0).getMarketUnit();
                  }
                }
              }
            }
          } catch (Exception e) {
            // Lookup failures are logged and swallowed, so the comparison below runs with the
            // still-missing value and normally finds no match.
            logger.info("CRIS call failed in excludeConvenienceFee :: ");
          }

        }

        convFeeFlag = eligibleCustomerTypeList.contains(marketUnit);
      } else if ((!MiscUtils.isStringNullOrEmpty(billingApplicationCode)) && (EPWFReferenceDataConstants.Billing_App_Cd.LATIS.toString().equalsIgnoreCase(billingApplicationCode)))
      {
        logger.info("LATIS call...");
        String eligibleCustomerType = propertyManager.getStringProperty("ZeroConvFeeGovtCust", "arTypes");
        List eligibleCustomerTypeList = MiscUtils.getListFromCommaSeparatedString(eligibleCustomerType);

        if (MiscUtils.isStringNullOrEmpty(aRCustomerType))
        {
          try
          {
            // The ARMS lookup is made only when the caller gave no AR customer type, and a null
            // response leaves it unset.
            String aRMSOORAccountinfo = ARMSOORAccountLookupProcessor.getARMSOORAccountInfo(bTNOrBAN);

            ARMSAccountLookupResponseWrapper armsAccountLookupResponse = null;
            if (aRMSOORAccountinfo != null)
              armsAccountLookupResponse = new ARMSAccountLookupResponseWrapper(aRMSOORAccountinfo);
            if ((armsAccountLookupResponse != null) && (armsAccountLookupResponse.getResponse() != null)) {
              aRCustomerType = armsAccountLookupResponse.getResponse().getArCustType();
            }
          }
          catch (Exception e) {
            logger.info("LATIS call failed in excludeConvenienceFee :: ");
          }

        }

        convFeeFlag = eligibleCustomerTypeList.contains(aRCustomerType);
        logger.info("convFeeFlag -" + convFeeFlag);
      } else if ((!MiscUtils.isStringNullOrEmpty(billingApplicationCode)) && (EPWFReferenceDataConstants.Billing_App_Cd.ENS.toString().equalsIgnoreCase(billingApplicationCode)))
      {
        logger.info("ENS call...");
        String eligibleCustomerType = propertyManager.getStringProperty("ZeroConvFeeGovtCust", "collectionTypes");
        List eligibleCustomerTypeList = MiscUtils.getListFromCommaSeparatedString(eligibleCustomerType);

        if (MiscUtils.isStringNullOrEmpty(collectionType))
        {
          try
          {
            Map<String, Object> inputMap = new HashMap<>();
            inputMap.put("OBAN", bTNOrBAN);
            AcctDataRetrieverENSEntityBalWSProcessor ensProcessor = new AcctDataRetrieverENSEntityBalWSProcessor(inputMap);

            // The ENS lookup is keyed on the account id under OBAN and runs only when no
            // collection type was passed.
            collectionType = ensProcessor.getCollectionTypeFromEns();
            logger.info("collectionType -" + collectionType);
          } catch (Exception e) {
            logger.info("ENS call failed in excludeConvenienceFee :: ");
          }

        }

        convFeeFlag = eligibleCustomerTypeList.contains(collectionType);
      }
      else {
        convFeeFlag = false;
      }
    } catch (PropertyException e) {
      logger.error("Property Exception", e);
    } catch (Exception e) {
      logger.error("Exception", e);
    }

    return Boolean.valueOf(convFeeFlag);
  }
}
