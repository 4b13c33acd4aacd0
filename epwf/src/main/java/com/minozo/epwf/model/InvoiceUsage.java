/*
 * Maps INVC_USAGE, where each row records an allocated payment amount and an allocated tax amount,
 * linked by payment id and, optionally, by invoice number. The row id comes from INVC_USAGE_ID_SEQ
 * one value per insert, and both links are plain columns rather than associations, so no related
 * entity is loaded or cascaded with a row.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * This is a model class that corresponds to INVC_USAGE  table.
 * 
 */

@Entity
@Table(name = "INVC_USAGE")
public class InvoiceUsage extends CommonPersistable  implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the generator name and the sequence name alike.
	 */
	public static final String INVC_USAGE_ID_SEQ = "INVC_USAGE_ID_SEQ";
	
    private Long invcUsageId;
    private Long paymentId;    
    private String invcNo;
    private Double pmtAllcAmt;
    private Double taxAllcAmt;
    
    //Audit Data.
    private Timestamp createdDttm;
    private String createdUserName;
    private Timestamp lastModifiedDttm;
    private String lastModifiedUserNm;

    @Id
    @SequenceGenerator(name=INVC_USAGE_ID_SEQ, sequenceName=INVC_USAGE_ID_SEQ, allocationSize=1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = INVC_USAGE_ID_SEQ)
    @Column(name = "INVC_USAGE_ID", nullable = false, insertable = true, updatable = true)
    public Long getInvcUsageId()
    {
        return invcUsageId;
    }
    public void setInvcUsageId(Long invcUsageId)
    {
        this.invcUsageId = invcUsageId;
    }
    
    /**
     * PAYMENT_ID is declared non-null, so every allocation row must carry a payment id even when
     * INVC_NO is left null.
     */
    @Column(name = "PAYMENT_ID", nullable = false, insertable = true, updatable = true)
    public Long getPaymentId()
    {
        return paymentId;
    }
    public void setPaymentId(Long paymentId)
    {
        this.paymentId = paymentId;
    }
    
    @Column(name = "INVC_NO", nullable = true, insertable = true, updatable = true)
    public String getInvcNo()
    {
        return invcNo;
    }
    public void setInvcNo(String invcNo)
    {
        this.invcNo = invcNo;
    }
    
    /**
     * Both allocation amounts are declared non-null Double columns, so a zero allocation has to be
     * stored as 0.0 rather than null.
     */
    @Column(name = "PMT_ALLC_AMT", nullable = false, insertable = true, updatable = true)
    public Double getPmtAllcAmt()
    {
        return pmtAllcAmt;
    }
    public void setPmtAllcAmt(Double pmtAllcAmt)
    {
        this.pmtAllcAmt = pmtAllcAmt;
    }
    
    @Column(name = "TAX_ALLC_AMT", nullable = false, insertable = true, updatable = true)
    public Double getTaxAllcAmt()
    {
        return taxAllcAmt;
    }
    public void setTaxAllcAmt(Double taxAllcAmt)
    {
        this.taxAllcAmt = taxAllcAmt;
    }
}
