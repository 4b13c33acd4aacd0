/*
 * JPA entity for the APPLICATION_DEF table, keyed by an application code and holding a
 * description, a required type code, a required effective date and an optional end date, all
 * mapped through the getters.
 */
package com.minozo.epwf.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "APPLICATION_DEF")
public class ApplicationDef extends CommonPersistable {
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 2148272980021288332L;

    private String applicationCd;
    
    private String applicationDesc;

    private String applicationTypeCd;

    private Date effectiveDate;

    private Date endDate;
    
    /**
     * The code is the primary key and has no generator, so callers assign it; getName returns this
     * same value.
     */
    @Id
    @Column(name = "APPLICATION_CD")
    public String getApplicationCd() {
        return applicationCd;
    }

    public void setApplicationCd(String applicationCd) {
        this.applicationCd = applicationCd;
    }

    
    @Column(name = "APPLICATION_DSC", nullable = true, insertable = true, updatable = true)
    public String getApplicationDesc() {
        return applicationDesc;
    }

    public void setApplicationDesc(String applicationDesc) {
        this.applicationDesc = applicationDesc;
    }

    @Column(name = "APPLICATION_TYPE_CD", nullable = false, insertable = true, updatable = true)
    public String getApplicationTypeCd() {
        return applicationTypeCd;
    }

    public void setApplicationTypeCd(String applicationTypeCd) {
        this.applicationTypeCd = applicationTypeCd;
    }

    @Column(name = "EFFECTIVE_DT", nullable = false, insertable = true, updatable = true)
    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    @Column(name = "END_DT", nullable = true, insertable = true, updatable = true)
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public static long getSerialversionuid() {
        // Being static, this is not a bean property and maps to no column; it only exposes the
        // class constant.
        return serialVersionUID;
    }

    /** The name the application goes by: its code, e.g. CRIS or LATIS. */
    @Transient
    public String getName() {
        // @Transient keeps this out of the mapping, so no column backs it and it always reflects
        // the current applicationCd.
        return applicationCd;
    }
}
