/*
 * Holds one detail record made of header fields plus a list of tax lines. TdrFileDtl carries
 * account, order, date and code fields. Each inner TxDtl carries base, distribution, rate and net
 * amounts with separate sign strings, plus jurisdiction and type codes. The outer getters return
 * fields as stored, while TxDtl's String getters go through MiscUtils.getNotNullString. TxDtl is
 * an inner, non-static class, so each instance must be created from an existing TdrFileDtl, as in
 * detail.new TxDtl().
 */
package com.minozo.epwf.model.file;

import com.minozo.epwf.common.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Date;

public class TdrFileDtl {
    
    String detailRecordTy;
    String billingAccountNumber;
    String serviceAccountNumber;
    String serviceOrderNumber;
    /**
     * The setter stores the caller's Date object itself, so later changes to that object show
     * through getTxCalcnProcdD.
     */
    Date txCalcnProcdD;
    String entpId;
    String entyCd;
    String busActyCd;
    String txCatId;
    String cntryCd;
    String stCd;
    String txArId;
    public void TdrFileDtl() {
    }
    /**
     * The count is stored on its own and starts at 0. Replacing or adding to txDet does not update
     * it, so callers must set it to match the list themselves.
     */
    double txDetCt = 0;
    /**
     * Each instance starts with its own empty list.
     */
    ArrayList <TxDtl> txDet = new ArrayList<TxDtl>();
    
    /**
     * Both ids default to 0 until set.
     */
    long taxEvaluationId = 0;
    long paymentId = 0;
    
    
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
    
    public String getDetailRecordTy() {
        return detailRecordTy;
    }
    public void setDetailRecordTy(String detailRecordTy) {
        this.detailRecordTy = detailRecordTy;
    }
    /**
     * The outer String getters return null for any field never set. No null wrapping is applied
     * here, unlike in TxDtl.
     */
    public String getBillingAccountNumber() {
        return billingAccountNumber;
    }
    public void setBillingAccountNumber(String billingAccountNumber) {
        this.billingAccountNumber = billingAccountNumber;
    }
    public String getServiceAccountNumber() {
        return serviceAccountNumber;
    }
    public void setServiceAccountNumber(String serviceAccountNumber) {
        this.serviceAccountNumber = serviceAccountNumber;
    }
    
    public String getServiceOrderNumber() {
        return serviceOrderNumber;
    }
    public void setServiceOrderNumber(String serviceOrderNumber) {
        this.serviceOrderNumber = serviceOrderNumber;
    }
    public Date getTxCalcnProcdD() {
        return txCalcnProcdD;
    }
    public void setTxCalcnProcdD(Date txCalcnProcdD) {
        this.txCalcnProcdD = txCalcnProcdD;
    }
    public String getEntpId() {
        return entpId;
    }
    public void setEntpId(String entpId) {
        this.entpId = entpId;
    }
    public String getEntyCd() {
        return entyCd;
    }
    public void setEntyCd(String entyCd) {
        this.entyCd = entyCd;
    }
    public String getBusActyCd() {
        return busActyCd;
    }
    public void setBusActyCd(String busActyCd) {
        this.busActyCd = busActyCd;
    }
    public String getTxCatId() {
        return txCatId;
    }
    public void setTxCatId(String txCatId) {
        this.txCatId = txCatId;
    }
    public String getCntryCd() {
        return cntryCd;
    }
    public void setCntryCd(String cntryCd) {
        this.cntryCd = cntryCd;
    }
    public String getStCd() {
        return stCd;
    }
    public void setStCd(String stCd) {
        this.stCd = stCd;
    }
    public String getTxArId() {
        return txArId;
    }
    public void setTxArId(String txArId) {
        this.txArId = txArId;
    }
    public double getTxDetCt() {
        return txDetCt;
    }
    public void setTxDetCt(double txDetCt) {
        this.txDetCt = txDetCt;
    }
    /**
     * Returns the live list rather than a copy, so a caller adding TxDtl entries to it changes
     * this record directly.
     */
    public ArrayList<TxDtl> getTxDet() {
        return txDet;
    }
    /**
     * Stores the given list reference as is. Passing null makes getTxDet return null.
     */
    public void setTxDet(ArrayList<TxDtl> txDet) {
        this.txDet = txDet;
    }
    /**
     * An inner class, so each TxDtl keeps a reference to the TdrFileDtl it was created from. The
     * shown code never reads any outer fields.
     */
    public class TxDtl {

        public void TxDtl() {
        }
        
        String txBsValCd;
        String txBsAmtSign;
        /**
         * Each amount defaults to 0 and is kept apart from its sign string, as with txBsAmt and
         * txBsAmtSign. Setting an amount never updates its sign.
         */
        double txBsAmt = 0;
        String txReptFnclAcc;
        String txDistnCd;
        String txDistnBsAmtSign;
        double txDistnBsAmt = 0;
        String txRateSign;
        double txRate = 0;
        String txBsNetTxAmtSign;
        double txBsNetTxAmt = 0;
        String txJrsdtnId;
        String txJrsdtnTyp;
        String txTypId;
        String txDistnFnclAccCd;
        
        
        /**
         * Every String getter in TxDtl wraps its field in MiscUtils.getNotNullString, while the
         * double getters return the raw value.
         */
        public String getTxBsValCd() {
            return MiscUtils.getNotNullString(txBsValCd);
        }
        public void setTxBsValCd(String txBsValCd) {
            this.txBsValCd = txBsValCd;
        }
        public String getTxBsAmtSign() {
            return MiscUtils.getNotNullString(txBsAmtSign);
        }
        public void setTxBsAmtSign(String txBsAmtSign) {
            this.txBsAmtSign = txBsAmtSign;
        }
        public double getTxBsAmt() {
            return txBsAmt;
        }
        public void setTxBsAmt(double txBsAmt) {
            this.txBsAmt = txBsAmt;
        }
        public String getTxReptFnclAcc() {
            return MiscUtils.getNotNullString(txReptFnclAcc);
        }
        public void setTxReptFnclAcc(String txReptFnclAcc) {
            this.txReptFnclAcc = txReptFnclAcc;
        }
        public String getTxDistnCd() {
            return MiscUtils.getNotNullString(txDistnCd);
        }
        public void setTxDistnCd(String txDistnCd) {
            this.txDistnCd = txDistnCd;
        }
        public String getTxDistnBsAmtSign() {
            return MiscUtils.getNotNullString(txDistnBsAmtSign);
        }
        public void setTxDistnBsAmtSign(String txDistnBsAmtSign) {
            this.txDistnBsAmtSign = txDistnBsAmtSign;
        }
        public double getTxDistnBsAmt() {
            return txDistnBsAmt;
        }
        public void setTxDistnBsAmt(double txDistnBsAmt) {
            this.txDistnBsAmt = txDistnBsAmt;
        }
        public String getTxRateSign() {
            return MiscUtils.getNotNullString(txRateSign);
        }
        public void setTxRateSign(String txRateSign) {
            this.txRateSign = txRateSign;
        }
        public double getTxRate() {
            return txRate;
        }
        public void setTxRate(double txRate) {
            this.txRate = txRate;
        }
        public String getTxBsNetTxAmtSign() {
            return MiscUtils.getNotNullString(txBsNetTxAmtSign);
        }
        public void setTxBsNetTxAmtSign(String txBsNetTxAmtSign) {
            this.txBsNetTxAmtSign = txBsNetTxAmtSign;
        }
        public double getTxBsNetTxAmt() {
            return txBsNetTxAmt;
        }
        public void setTxBsNetTxAmt(double txBsNetTxAmt) {
            this.txBsNetTxAmt = txBsNetTxAmt;
        }
        public String getTxJrsdtnId() {
            return MiscUtils.getNotNullString(txJrsdtnId);
        }
        public void setTxJrsdtnId(String txJrsdtnId) {
            this.txJrsdtnId = txJrsdtnId;
        }
        public String getTxJrsdtnTyp() {
            return MiscUtils.getNotNullString(txJrsdtnTyp);
        }
        public void setTxJrsdtnTyp(String txJrsdtnTyp) {
            this.txJrsdtnTyp = txJrsdtnTyp;
        }
        public String getTxTypId() {
            return MiscUtils.getNotNullString(txTypId);
        }
        public void setTxTypId(String txTypId) {
            this.txTypId = txTypId;
        }
        public String getTxDistnFnclAccCd() {
            return MiscUtils.getNotNullString(txDistnFnclAccCd);
        }
        public void setTxDistnFnclAccCd(String txDistnFnclAccCd) {
            this.txDistnFnclAccCd = txDistnFnclAccCd;
        }
        
 
    
    
    
 }
 

}
