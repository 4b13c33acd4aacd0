/*
 * Holds the values of one detail record as plain fields with getters, and setters for most of
 * them. Fields without a caller-supplied value start as fixed-width literals built from the shared
 * SPC constants, either runs of spaces or zero-padded digits. Several of these preset fields have
 * no setter, so only code in this package can change them. Most String getters pass the field
 * through MiscUtils.getNotNullString, but the tax and circuit fields from dtlTaxGeoCode to
 * dtlNpaNxx return the raw field.
 */
package com.minozo.epwf.model.file;

import com.minozo.epwf.common.utils.MiscUtils;

public class RjforCardPmtsFileDtl {
    /**
     * These are 1, 5, 10 and 20 spaces wide. They are public and not final, and each new instance
     * reads them in its field initializers, so reassigning one changes the defaults of every
     * object created afterwards.
     */
    public static String SPC = " ";
    public static String FIVE_SPC = SPC + SPC + SPC + SPC + SPC;
    public static String TEN_SPC = FIVE_SPC + FIVE_SPC;
    public static String TWENTY_SPC = TEN_SPC + TEN_SPC;
    
    long taxEvaluationId = 0;
    long paymentId = 0;
    String dtlRcdTyp;
    String dtlNacct;
    String dtlEntyOrigCd;
    /**
     * Four characters wide, with no setter, so the getter returns "0000" unless code in this
     * package assigns the field.
     */
    String dtlEnty = "0000";
    /**
     * Four spaces wide; dtlLocnId below is 10 spaces (FIVE_SPC twice).
     */
    String dtlSupplierId = SPC + SPC + SPC + SPC;
    String dtlAccountNo;
    String dtlLocnId = FIVE_SPC + FIVE_SPC;
    String dtlEntryChrgd;
    String dtlAmountSign;
    /**
     * The amount is kept as a double, apart from its sign in dtlAmountSign. Setting one does not
     * touch the other.
     */
    double dtlRvnAmount;
    String dtlSbsys = FIVE_SPC + FIVE_SPC;
    String dtlEntpId;
    String dtlBusActyCd;
    String dtlUnitsSign;
    /**
     * Seven characters wide, with no setter.
     */
    String dtlUntCt = "0000001";
    String dtlProductId;
    String dtlBillDate;
    /**
     * Both are nine spaces wide: five plus four.
     */
    String dtlRespCdChrgd = FIVE_SPC + SPC + SPC + SPC + SPC;
    String dtlRespCdOrig = FIVE_SPC + SPC + SPC + SPC + SPC;
    String dtlExpdtrTypCd = FIVE_SPC;
    String dtlRefid = FIVE_SPC;
    String dtlSvcTyp;
    /**
     * Also nine spaces, but unlike the other preset fields it has a setter and a raw getter.
     * Calling setDtlTaxGeoCode(null) therefore makes getDtlTaxGeoCode return null.
     */
    String dtlTaxGeoCode = FIVE_SPC + SPC + SPC + SPC + SPC;
    String dtlTaxAreaId;
    String dtlTaxTypeId;
    String dtlTaxJurisdictionType;
    String dtlOORTxTyp = SPC + SPC;
    String dtlOORAuthyNo = SPC;
    String dtlWTN = TEN_SPC;
    /**
     * 20 + 20 + 10, giving a 50-space default.
     */
    String dtlCktNo = TWENTY_SPC + TWENTY_SPC + TEN_SPC;
    String dtlCtlCoCode = SPC + SPC + SPC + SPC;
    String dtlNpaNxx;
    /**
     * 20 + 20 + 1, giving a 41-space default with no setter.
     */
    String dtlFiller = TWENTY_SPC + TWENTY_SPC + SPC;
    
    /**
     * Defaults to false until setTopDetail is called.
     */
    boolean isTopDetail;
    
    /**
     * From here to getDtlNpaNxx, the getters return the field exactly as stored. dtlTaxAreaId,
     * dtlTaxTypeId, dtlTaxJurisdictionType and dtlNpaNxx have no initializer, so they return null
     * until set.
     */
    public String getDtlTaxGeoCode() {
        return dtlTaxGeoCode;
    }
    public void setDtlTaxGeoCode(String dtlTaxGeoCode) {
        this.dtlTaxGeoCode = dtlTaxGeoCode;
    }
    public String getDtlTaxAreaId() {
        return dtlTaxAreaId;
    }
    public void setDtlTaxAreaId(String dtlTaxAreaId) {
        this.dtlTaxAreaId = dtlTaxAreaId;
    }
    public String getDtlTaxTypeId() {
        return dtlTaxTypeId;
    }
    public void setDtlTaxTypeId(String dtlTaxTypeId) {
        this.dtlTaxTypeId = dtlTaxTypeId;
    }
    public String getDtlTaxJurisdictionType() {
        return dtlTaxJurisdictionType;
    }
    public void setDtlTaxJurisdictionType(String dtlTaxJurisdictionType) {
        this.dtlTaxJurisdictionType = dtlTaxJurisdictionType;
    }
    public String getDtlOORTxTyp() {
        return dtlOORTxTyp;
    }
    public void setDtlOORTxTyp(String dtlOORTxTyp) {
        this.dtlOORTxTyp = dtlOORTxTyp;
    }
    public String getDtlOORAuthyNo() {
        return dtlOORAuthyNo;
    }
    public void setDtlOORAuthyNo(String dtlOORAuthyNo) {
        this.dtlOORAuthyNo = dtlOORAuthyNo;
    }
    public String getDtlWTN() {
        return dtlWTN;
    }
    public void setDtlWTN(String dtlWTN) {
        this.dtlWTN = dtlWTN;
    }
    public String getDtlCktNo() {
        return dtlCktNo;
    }
    public void setDtlCktNo(String dtlCktNo) {
        this.dtlCktNo = dtlCktNo;
    }
    public String getDtlCtlCoCode() {
        return dtlCtlCoCode;
    }
    public void setDtlCtlCoCode(String dtlCtlCoCode) {
        this.dtlCtlCoCode = dtlCtlCoCode;
    }
    public String getDtlNpaNxx() {
        return dtlNpaNxx;
    }
    public void setDtlNpaNxx(String dtlNpaNxx) {
        this.dtlNpaNxx = dtlNpaNxx;
    }
    
    public long getTaxEvaluationId() {
        return taxEvaluationId;
    }
    public void setTaxEvaluationId(long taxEvaluationId) {
        this.taxEvaluationId = taxEvaluationId;
    }
    public long getPaymentId() {
        return paymentId;
    }
    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }
    public String getDtlRcdTyp() {
        // From here on, String getters pass the field through MiscUtils.getNotNullString instead
        // of returning it directly.
        return MiscUtils.getNotNullString(dtlRcdTyp);
    }
    public void setDtlRcdTyp(String dtlRcdTyp) {
        this.dtlRcdTyp = dtlRcdTyp;
    }
    public String getDtlNacct() {
        return MiscUtils.getNotNullString(dtlNacct);
    }
    public void setDtlNacct(String dtlNacct) {
        this.dtlNacct = dtlNacct;
    }
    public String getDtlEntyOrigCd() {
        return MiscUtils.getNotNullString(dtlEntyOrigCd);
    }
    public void setDtlEntyOrigCd(String dtlEntyOrigCd) {
        this.dtlEntyOrigCd = dtlEntyOrigCd;
    }
    /**
     * Getter only: the value comes from the "0000" initializer.
     */
    public String getDtlEnty() {
        return MiscUtils.getNotNullString(dtlEnty); 
    }
    public String getDtlAccountNo() {
        return MiscUtils.getNotNullString(dtlAccountNo);
    }
    public void setDtlAccountNo(String dtlAccountNo) {
        this.dtlAccountNo = dtlAccountNo;
    }
    public String getDtlLocnId() {
        return MiscUtils.getNotNullString(dtlLocnId); 
    }
    public void setDtlLocnId(String dtlLocnId) {
        this.dtlLocnId = dtlLocnId;
    }
    public String getDtlEntryChrgd() {
        return MiscUtils.getNotNullString(dtlEntryChrgd);
    }
    public void setDtlEntryChrgd(String dtlEntryChrgd) {
        this.dtlEntryChrgd = dtlEntryChrgd;
    }
    public String getDtlAmountSign() {
        return MiscUtils.getNotNullString(dtlAmountSign);
    }
    public void setDtlAmountSign(String dtlAmountSign) {
        this.dtlAmountSign = dtlAmountSign;
    }
    /**
     * Returned as stored, with no rounding or sign applied; the sign lives in dtlAmountSign.
     */
    public double getDtlRvnAmount() {
        return dtlRvnAmount;
    }
    public void setDtlRvnAmount(double dtlRvnAmount) {
        this.dtlRvnAmount = dtlRvnAmount;
    }
    public String getDtlEntpId() {
        return MiscUtils.getNotNullString(dtlEntpId);
    }
    public void setDtlEntpId(String dtlEntpId) {
        this.dtlEntpId = dtlEntpId;
    }
    public String getDtlBusActyCd() {
        return MiscUtils.getNotNullString(dtlBusActyCd);
    }
    public void setDtlBusActyCd(String dtlBusActyCd) {
        this.dtlBusActyCd = dtlBusActyCd;
    }
    
    public String getDtlUnitsSign() {
        return MiscUtils.getNotNullString(dtlUnitsSign); 
    }
    public void setDtlUnitsSign(String dtlUnitsSign) {
        this.dtlUnitsSign = dtlUnitsSign;
    }
    public String getDtlProductId() {
        return MiscUtils.getNotNullString(dtlProductId);
    }
    public void setDtlProductId(String dtlProcustId) {
        this.dtlProductId = dtlProcustId;
    }
    /**
     * dtlSupplierId, dtlSbsys, dtlUntCt, dtlRespCdChrgd, dtlRespCdOrig, dtlExpdtrTypCd, dtlRefid
     * and dtlFiller have getters but no setters, so callers outside this package always see their
     * initializer values.
     */
    public String getDtlSupplierId() {
        return MiscUtils.getNotNullString(dtlSupplierId);  
    }
    public String getDtlSbsys() {
        return MiscUtils.getNotNullString(dtlSbsys);
    }
    public String getDtlUntCt() {
        return MiscUtils.getNotNullString(dtlUntCt);  
    }
    /**
     * dtlBillDate is the one field in this run that has a setter. It has no initializer.
     */
    public String getDtlBillDate() {
        return MiscUtils.getNotNullString(dtlBillDate);
    }
    public void setDtlBillDate(String dtlBillDate) {
        this.dtlBillDate = dtlBillDate;
    }
    public String getDtlRespCdChrgd() {
        return MiscUtils.getNotNullString(dtlRespCdChrgd);
    }
    public String getDtlRespCdOrig() {
        return MiscUtils.getNotNullString(dtlRespCdOrig);  
    }
    public String getDtlExpdtrTypCd() {
        return MiscUtils.getNotNullString(dtlExpdtrTypCd);  
    }
    public String getDtlRefid() {
        return MiscUtils.getNotNullString(dtlRefid);
    }
    
    public String getDtlSvcTyp() {
        return MiscUtils.getNotNullString(dtlSvcTyp);
    }

    public void setDtlSvcTyp(String dtlSvcTyp) {
        this.dtlSvcTyp = dtlSvcTyp;
    }

    public String getDtlFiller() {
        return MiscUtils.getNotNullString(dtlFiller);
    }
    /**
     * Read by the isTopDetail() getter, with the matching setter below.
     */
    public boolean isTopDetail() {
        return isTopDetail;
    }

    public void setTopDetail(boolean isTopDetail) {
        this.isTopDetail = isTopDetail;
    }
}
