/*
 * Wraps one XMLBeans account-data document and gives typed get/set access to the fields of its
 * single root element, which carries account, customer, amount, allocation and error data plus the
 * raw request and response strings of several back-end inquiries. Every accessor re-fetches that
 * root element through getResponse() and reads or writes it in place, so the wrapper holds no copy
 * of the data apart from marketUnit. Enum fields are read back as text and parsed again, so an
 * empty element reads as null rather than as an enum value. List getters turn an empty list into
 * null, and most array or list setters ignore null or empty input, so they cannot clear entries
 * already present.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.AcctStatusCode;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.BillingApplicationId;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CreditClass;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CustomerAddress;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CustomerType;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.EntityAllocation;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.EntityFinalCode;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.MiscData;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PaymentMethod;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PostingAllocation;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.SystemEntityAllocation;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.WholesaleRetailCode;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

/**
 * The wrapped XML bean is held by XmlBeanWrapper; this subclass only casts it back to the
 * account-data document type and walks into its root element.
 */
public class AccountDataRetrieverWrapper extends XmlBeanWrapper {

    private static final long serialVersionUID = 1L;
    /**
     * Only isADRCallSuccess writes to this log, and only for a first error entry whose status is
     * not SUCCESS.
     */
    private static Log logger = LogFactory.getLog(AccountDataRetrieverWrapper.class);

    /**
     * Kept only on this Java object: no method here writes it into the XML document, so it is not
     * part of the bean's XML content.
     */
    private String marketUnit;

    public String getMarketUnit() {
        return marketUnit;
    }

    public void setMarketUnit(String marketUnit) {
        this.marketUnit = marketUnit;
    }

    /**
     * The root element is added right after the empty document is created; without it
     * getResponse() would find no element and every accessor below would fail on its first call.
     */
    public AccountDataRetrieverWrapper() {
        super(AccountDataRetrieverSubServiceDataDocument.Factory.newInstance());
        getResponseDocument().addNewAccountDataRetrieverSubServiceData();
    }

    /**
     * The document passed in must already contain the root element, since every accessor
     * dereferences getResponse() without a null check.
     */
    public AccountDataRetrieverWrapper(AccountDataRetrieverSubServiceDataDocument xmlBean) {
        super(xmlBean);
    }

    /**
     * Malformed XML surfaces as XmlException from the parse. Well-formed XML that lacks the root
     * element is accepted here, and the failure comes later, at the first accessor call.
     */
    public AccountDataRetrieverWrapper(String reqXml) throws XmlException {
        this(AccountDataRetrieverSubServiceDataDocument.Factory.parse(reqXml));
    }

    /**
     * Each constructor here hands super a document of this type, and this cast relies on that.
     */
    public AccountDataRetrieverSubServiceDataDocument getResponseDocument() {
        return (AccountDataRetrieverSubServiceDataDocument) this.getXmlBean();
    }

    /**
     * Looked up again on every call, with nothing cached, so every getter and setter acts directly
     * on whatever root element the document holds at that moment.
     */
    public AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData getResponse() {
        return getResponseDocument().getAccountDataRetrieverSubServiceData();
    }

    public void setBillingAccntId(String billingAcctId) {
        getResponse().setBillingAccntId(billingAcctId);
    }

    public String getBillingAccntId() {
        return getResponse().getBillingAccntId();
    }

    public String getVendorCustomerId() {
        // The null test does not change the result: the element's value is returned when set, and
        // null when it is absent.
        if (getResponse().getVendorCustomerId() != null) {
            return getResponse().getVendorCustomerId();
        }
        return null;
    }

    public void setVendorCustomerId(String b) {
        getResponse().setVendorCustomerId(b);
    }

    public Calendar getLastBillCycleDay() {
        if (getResponse().getLastBillCycleDay() != null) {
            return getResponse().getLastBillCycleDay();
        }
        return null;
    }

    public void setLastBillCycleDay(Calendar lstDay) {
        getResponse().setLastBillCycleDay(lstDay);
    }

    /*
     * Getter and setter for AccountDataRetriever XML Billing Application ID.
     */
    public BillingApplicationId.Enum getBillingApplicationId() {
        if (getResponse().getBillingApplicationId() != null) {
            // The enum is rebuilt from the element's text rather than returned directly. For
            // example, an element that is present but empty gives s equal to "", so the method
            // returns null instead of passing an empty string to forString.
            String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getBillingApplicationId()));
            if (!s.equals("")) {
                return BillingApplicationId.Enum.forString(s);
            }
        }
        return null;
    }

    public void setBillingApplicationId(BillingApplicationId.Enum billingApplicationId) {
        getResponse().setBillingApplicationId(billingApplicationId);
    }

    /*
     * Getter And Setter For AccountDataRetriever XML Account status Code.
     */
    public AcctStatusCode.Enum getAccountStatusCode() {
        // Uses the same text-then-parse steps as getBillingApplicationId, so an empty status
        // element also reads as null.
        if (getResponse().getAcctStatusCode() != null) {
            String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getAcctStatusCode()));
            if (!s.equals("")) {
                return AcctStatusCode.Enum.forString(s);
            }
        }
        return null;
    }

    public void setAccountStatusCode(AcctStatusCode.Enum accountStatusCode) {
        getResponse().setAcctStatusCode(accountStatusCode);
    }

    /*
     * Getter and setter For CustomerType.
     */
    public void setCustomerType(CustomerType.Enum customerType) {
        getResponse().setCustomerType(customerType);
    }

    public CustomerType.Enum getCustomerType() {
        // Uses the same text-then-parse steps as the other enum getters; an absent or empty
        // element gives null.
        if (getResponse().getCustomerType() != null) {
            String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getCustomerType()));
            if (!s.equals("")) {
                return CustomerType.Enum.forString(s);
            }
        }
        return null;
    }

    /*
     * Getter and setter for Payment Method
     */
    public PaymentMethod.Enum getPaymentMethod() {
        // Uses the same text-then-parse steps as the other enum getters.
        if (getResponse().getPaymentMethod() != null) {
            String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getPaymentMethod()));
            if (!s.equals("")) {
                return PaymentMethod.Enum.forString(s);
            }
        }
        return null;
    }

    public void setPaymentMethod(PaymentMethod.Enum paymentMethod) {
        getResponse().setPaymentMethod(paymentMethod);
    }

    /*
     * Getter and setter for Entity Finale Code.
     */
    public void setEntityFinalCode(EntityFinalCode.Enum finalCode) {
        getResponse().setEntityFinalCode(finalCode);
    }

    public EntityFinalCode.Enum getEntityFinalCode() {
        // Uses the same text-then-parse steps as the other enum getters; an empty element reads as
        // null.
        if (getResponse().getEntityFinalCode() != null) {
            String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getEntityFinalCode()));
            if (!s.equals("")) {
                return EntityFinalCode.Enum.forString(s);
            }
        }
        return null;
    }

    public WholesaleRetailCode.Enum getWholesaleRetailCode() {
        // Uses the same text-then-parse steps as the other enum getters.
        if (getResponse().getWholesaleRetailCode() != null) {
            String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getWholesaleRetailCode()));
            if (!s.equals("")) {
                return WholesaleRetailCode.Enum.forString(s);
            }
        }
        return null;
    }

    public void setWholesaleRetailCode(WholesaleRetailCode.Enum wholesaleRetailCode) {
        getResponse().setWholesaleRetailCode(wholesaleRetailCode);
    }

    /*
     * Getter and setter for CustomerAddeass
     */
    public CustomerAddress getCustomerAddress() {
        if (getResponse().getCustomerAddress() != null) {
            return getResponse().getCustomerAddress();
        }
        return null;
    }

    public void setCustomerAddress(CustomerAddress custAddr) {
        // A null address is ignored, so this setter can replace an existing address but cannot
        // remove one.
        if (custAddr != null) {
            getResponse().setCustomerAddress(custAddr);
        }
    }

    /*
     * CustomerName Getter and setter
     */

    public String getCustomerName() {
        if (getResponse().getCustomerName() != null) {
            return getResponse().getCustomerName();
        }
        return null;
    }

    public void setCustomerName(String custName) {
        getResponse().setCustomerName(custName);
    }

    /*
     * Convenience Fee Amount
     */

    public MonetaryT getConvenienceFeeAmt() {
        if (getResponse().getConvenienceFeeAmt() != null) {
            return getResponse().getConvenienceFeeAmt();
        }
        return null;
    }

    public void setConvenienceFeeAmt(MonetaryT ammount) {
        getResponse().setConvenienceFeeAmt(ammount);
    }

    /*
     * actual due ammount Getter and setter
     */

    public MonetaryT getActualDueAmt() {
        // Both this getter and its setter map onto the document's ActualedDueAmt element, whose
        // name differs from the method name.
        if (getResponse().getActualedDueAmt() != null) {
            return getResponse().getActualedDueAmt();
        }
        return null;
    }

    public void setActualDueAmt(MonetaryT amount) {
        getResponse().setActualedDueAmt(amount);
    }

    /*
     * ACHAllowed Flag getter and setter
     */
    public Boolean getACHAllowedFlag() {
        // Returned as the boxed Boolean, so a caller that unboxes it must handle a null value
        // itself.
        return getResponse().getACHAllowedFlag();
    }

    public void setACHAllowedFlag(Boolean b) {
        getResponse().setACHAllowedFlag(b);
    }

    /*
     * LAst Bill unPaid Amt
     */

    public MonetaryT getUnpaidBalanceAmt() {
        // Both methods of this pair use the document's LastUnpaidBalanceAmt element.
        return getResponse().getLastUnpaidBalanceAmt();
    }

    public void setUnpaidBalanceAmt(MonetaryT lastBillUnPaidAmt) {
        getResponse().setLastUnpaidBalanceAmt(lastBillUnPaidAmt);
    }

    /*
     * Penting PMT Amt getter and Setters
     */

    public MonetaryT getPedingDueAmt() {
        // The getter and the setter below carry different names, but both read and write the same
        // PendingDueAmt element.
        return getResponse().getPendingDueAmt();
    }

    public void setPedingPmtAmt(MonetaryT penPmtAmt) {
        getResponse().setPendingDueAmt(penPmtAmt);
    }

    /*
     * Adjusted Due Amt
     */
    public MonetaryT getAdjustedDueAmt() {
        if (getResponse().getAdjustedDueAmt() != null) {
            return getResponse().getAdjustedDueAmt();
        }
        return null;
    }

    public void setAdjustedDueAmt(MonetaryT ammount) {
        getResponse().setAdjustedDueAmt(ammount);
    }

    /*
     * Credit Class
     */
    public CreditClass.Enum getCreditClass() {
        // Uses the same text-then-parse steps as the other enum getters.
        if (getResponse().getCreditClass() != null) {
            String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getCreditClass()));
            if (!s.equals("")) {
                return CreditClass.Enum.forString(s);
            }
        }
        return null;
    }

    public void setCreditClass(CreditClass.Enum creditClass) {
        getResponse().setCreditClass(creditClass);
    }

    public String getEmail() {
        if (getResponse().getEmail() != null) {
            return getResponse().getEmail();
        }
        return null;
    }

    public void setEmail(String email) {
        getResponse().setEmail(email);
    }

    public MonetaryT getLastBillCurrentChargesAmt() {
        if (getResponse().getLastBillCurrentChargesAmt() != null) {
            return getResponse().getLastBillCurrentChargesAmt();
        }
        return null;
    }

    public void setLastBillCurrentChargesAmt(MonetaryT ammount) {
        getResponse().setLastBillCurrentChargesAmt(ammount);
    }

    public List<EntityAllocation> getEntityAllocationList() {
        // The list comes from the XMLBeans document itself. An empty list is reported as null, so
        // callers must test for null rather than for isEmpty().
        List<EntityAllocation> allocationlist = getResponse().getEntityAllocationList();
        if (allocationlist != null && allocationlist.size() > 0) {
            return allocationlist;
        }
        return null;
    }

    public void setEntityAllocationList(EntityAllocation[] allocationArr) {
        // A null or empty array is ignored, leaving existing entries in place. A non-empty array
        // replaces all entity allocations already in the document.
        if (allocationArr != null && allocationArr.length > 0) {
            getResponse().setEntityAllocationArray(allocationArr);
        }
    }

    /*
     * Misc Data
     */
    public List<MiscData> getMiscDataList() {
        // As with the allocation list, an empty MiscData list is returned as null.
        List<MiscData> miscDataList = getResponse().getMiscDataList();
        if (miscDataList != null && miscDataList.size() > 0) {
            return miscDataList;
        }
        return null;
    }

    public void setMiscDataList(List<MiscData> miscDataList) {
        // Null or empty input is ignored. Otherwise the list is copied into an array of exactly
        // its size, because the document's setter takes an array and replaces every existing
        // MiscData entry.
        if (miscDataList != null && miscDataList.size() > 0) {
            getResponse().setMiscDataArray(miscDataList.toArray(new MiscData[miscDataList.size()]));
        }
    }

    /*
     * AMWS Request and Response
     */

    public String getAMWSRequest() {
        return getResponse().getAMWSRequest();
    }

    public void setAMWSRequest(String request) {
        getResponse().setAMWSRequest(request);
    }

    public String getAMWSResponse() {
        return getResponse().getAMWSResponse();
    }

    public void setAMWSResponse(String response) {
        getResponse().setAMWSResponse(response);
    }

    /*
     * XCASh MultiInq Request and Response
     */

    public String getXCASHMultiInqRequest() {
        return getResponse().getXCASHMultiInqRequest();
    }

    public void setXCASHMultiInqRequest(String request) {
        getResponse().setXCASHMultiInqRequest(request);
    }

    public String getXCASHMultiInqResponse() {
        return getResponse().getXCASHMultiInqResponse();
    }

    public void setXCASHMultiInqResponse(String response) {
        getResponse().setXCASHMultiInqResponse(response);
    }

    /*
     * XCASHCashInQ Request and Response
     */

    public String getXCASHCashInqRequest() {
        return getResponse().getXCASHCashInqRequest();
    }

    public void setXCASHCashInqRequest(String request) {
        getResponse().setXCASHCashInqRequest(request);
    }

    public String getXCASHCashInqResponse() {
        return getResponse().getXCASHCashInqResponse();
    }

    public void setXCASHCashInqResponse(String response) {
        getResponse().setXCASHCashInqResponse(response);
    }

    /*
     * XCASHTreatmentInq Request and Response
     */

    public String getXCASHTreatmentInqRequest() {
        // The TreatmentInq methods map onto the document's XCASHTreatmentDataInqRequest and
        // XCASHTreatmentDataInqResponse elements.
        return getResponse().getXCASHTreatmentDataInqRequest();
    }

    public void setXCASHTreatmentInqRequest(String request) {
        getResponse().setXCASHTreatmentDataInqRequest(request);
    }

    public String getXCASHTreatmentInqResponse() {
        return getResponse().getXCASHTreatmentDataInqResponse();
    }

    public void setXCASHTreatmentInqResponse(String response) {
        getResponse().setXCASHTreatmentDataInqResponse(response);
    }

    /*
     * XCASHEntityBal Request and Response
     */

    public String getXCASHEntityBalInqRequest() {
        // The four EntityBal methods below use two elements, XCASHEntityInqRequest and
        // XCASHEntityInqResponse, and their names do not match one another:
        // getXCASHEntityBalInqRequest pairs with setXCASHEntityBalRequest, and
        // setXCASHEntityBalInqResponse pairs with getXCASHEntityBalResponse.
        return getResponse().getXCASHEntityInqRequest();
    }

    public void setXCASHEntityBalRequest(String request) {
        getResponse().setXCASHEntityInqRequest(request);
    }

    public String getXCASHEntityBalResponse() {
        return getResponse().getXCASHEntityInqResponse();
    }

    public void setXCASHEntityBalInqResponse(String response) {
        getResponse().setXCASHEntityInqResponse(response);
    }

    /*
     * EnsCustomer Detail Response
     */

    public String getENSCustomerDetailResponse() {
        return getResponse().getENSCustomerDetailResponse();
    }

    public void setENSCustomerDetailResponse(String response) {
        getResponse().setENSCustomerDetailResponse(response);
    }

    /*
     * Error List
     */
    public void setErrorListArray(ErrorList[] errorList) {
        // Unlike the allocation and MiscData setters, this one has no null or empty guard, so the
        // array goes straight to the document setter and replaces the existing error entries as
        // given.
        getResponse().setErrorListArray(errorList);
    }

    /*
     * Get Error List
     */

    public List<ErrorList> getErrorlist() {
        // Returned directly, without the empty-to-null conversion the other list getters apply.
        // isADRCallSuccess reads the same list.
        return getResponse().getErrorListList();
    }

    /*
     * Posting Allocation
     */

    public List<PostingAllocation> getPostingAllocationList() {
        List<PostingAllocation> allocationlist = getResponse().getPostingAllocationList();
        if (allocationlist != null && allocationlist.size() > 0) {
            return allocationlist;
        }
        return null;
    }

    /**
     * Same guard as the entity allocation setter: only a non-empty array replaces the posting
     * allocations.
     */
    public void setPostingAllocationList(PostingAllocation[] allocationArr) {
        if (allocationArr != null && allocationArr.length > 0) {
            getResponse().setPostingAllocationArray(allocationArr);
        }
    }

    /*
     * Life Line Code
     */
    public String getLifeLineCode() {
        return getResponse().getLifeLineCode();
    }

    public void setLifeLineCode(String lifeLineCode) {
        getResponse().setLifeLineCode(lifeLineCode);
    }

    /*
     * OBAN
     */

    public String getOBAN() {
        return getResponse().getOBAN();
    }

    public void setOBAN(String oban) {
        getResponse().setOBAN(oban);
    }

    /*
     * VCSR Request and Response
     */
    public String getVCSRRequest() {
        return getResponse().getVCSRRequest();
    }

    public void setVCSRRequest(String vcsrRequest) {
        getResponse().setVCSRRequest(vcsrRequest);
    }

    public String getVCSRResponse() {
        return getResponse().getVCSRResponse();
    }

    public void setVCSRResponse(String vcsrResponse) {
        getResponse().setVCSRResponse(vcsrResponse);
    }

    /*
     * Customer Account Status
     */

    public String getCustomerAccountStatus() {
        return getResponse().getCustomerAccountStatus();
    }

    public void setCustomerAccountStatus(String customerAccountStatus) {
        getResponse().setCustomerAccountStatus(customerAccountStatus);
    }

    /*
     * CAJUNTreatmentIndicator
     */

    public String getCAJUNTreatmentIndicator() {
        // Both methods of this pair use the document's CAJUNTreatmentInd element.
        return getResponse().getCAJUNTreatmentInd();
    }

    public void setCAJUNTreatmentIndicator(String cajunTtreatmentInd) {
        getResponse().setCAJUNTreatmentInd(cajunTtreatmentInd);
    }

    /**
     * Success is decided by the first error-list entry alone, compared to "SUCCESS" ignoring case,
     * so "success" also counts. A missing or empty error list counts as not successful.
     */
    public boolean isADRCallSuccess() {
        if (getResponse().getErrorListList() != null && !getResponse().getErrorListList().isEmpty()
                && getResponse().getErrorListList().get(0).getStatus().toString()
                        .equalsIgnoreCase("SUCCESS")) {
            return true;
        } else {
            // This branch also covers a null or empty error list. Logging happens only when at
            // least one entry exists, so an empty list returns false without writing to the log.
            if (getResponse().getErrorListList() != null && !getResponse().getErrorListList().isEmpty()) {
                logger.info(("Status:" + getResponse().getErrorListList().get(0).getStatus().toString()));
            }
            return false;
        }
    }

    public List<SystemEntityAllocation> getSystemEntityAllocationList() {
        // An empty list is reported as null, like the other allocation getters.
        List<SystemEntityAllocation> allocationlist = getResponse().getSystemEntityAllocationList();
        if (allocationlist != null && allocationlist.size() > 0) {
            return allocationlist;
        }
        return null;
    }

    public void setSystemEntityAllocationList(SystemEntityAllocation[] allocationArr) {
        // A null or empty array is ignored, and a non-empty one replaces all system entity
        // allocations.
        if (allocationArr != null && allocationArr.length > 0) {
            getResponse().setSystemEntityAllocationArray(allocationArr);
        }
    }

    /*
     * Primary class of service
     */
    public String getPrimaryClassOfService() {
        return getResponse().getPrimaryClassOfService();
    }

    public void setPrimaryClassOfService(String primaryClassOfService) {
        getResponse().setPrimaryClassOfService(primaryClassOfService);
    }

    /*
     * Location State code
     */
    public String getLocationStateCode() {
        return getResponse().getLocationStateCode();
    }

    public void setLocationStateCode(String locationStateCode) {
        getResponse().setLocationStateCode(locationStateCode);
    }

    /*
     * multi inquiry call status
     */
    public String getMultiInqCallStatus() {
        // The call status is stored and returned as plain text, with no enum parsing of the kind
        // the coded fields use.
        return getResponse().getMultiInqCallStatus();
    }

    public void setMultiInqCallStatus(String status) {
        getResponse().setMultiInqCallStatus(status);
    }

    /*
     * XcashCashInq call status
     */
    public String getXcashCashInqCallStatus() {
        // Stored as plain text, like the multi-inquiry call status.
        return getResponse().getXcashCashInqCallStatus();
    }

    public void setXcashCashInqCallStatus(String status) {
        getResponse().setXcashCashInqCallStatus(status);
    }
}
