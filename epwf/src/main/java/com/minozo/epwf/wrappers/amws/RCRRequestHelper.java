/*
 * Holds four request values in plain mutable fields: a billing application enum, a billing account
 * id, a customer type and header info. It has no validation or defaults, so any value never set is
 * read back as null.
 */
package com.minozo.epwf.wrappers.amws;

import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;

public class RCRRequestHelper {

    private BillingApplicationIdDocument.BillingApplicationId.Enum billingApplicationId;
    private String billingAccountId;
    private CustomerTypeDocument.CustomerType.Enum customerType;
    private EPWFHeaderInfoDocument.EPWFHeaderInfo EPWFHeaderInfo;

    public BillingApplicationIdDocument.BillingApplicationId.Enum getBillingApplicationId() {
        return billingApplicationId;
    }

    public void setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum billingApplicationId) {
        this.billingApplicationId = billingApplicationId;
    }

    public String getBillingAccountId() {
        return billingAccountId;
    }

    public void setBillingAccountId(String billingAccountId) {
        this.billingAccountId = billingAccountId;
    }

    public CustomerTypeDocument.CustomerType.Enum getCustomerType() {
        return customerType;
    }

    public void setCustomerType(CustomerTypeDocument.CustomerType.Enum customerType) {
        this.customerType = customerType;
    }

    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
        return EPWFHeaderInfo;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the assignment
     * needs no this qualifier.
     */
    public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo ePWFHeaderInfo) {
        EPWFHeaderInfo = ePWFHeaderInfo;
    }
}
