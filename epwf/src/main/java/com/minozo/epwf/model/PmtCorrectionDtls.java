package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * One changed property within a payment correction: the property name with its value before and
 * after, tied to one PmtCorrectionHeader.
 */
@Entity
@Table(name = "PMT_CORRECTION_DTLS")
public class PmtCorrectionDtls extends CommonPersistable implements Serializable {

	public static final String PAYMENT_CORRECTION_DTLS_SEQ = "PAYMENT_CORRECTION_DTLS_SEQ";
	private static final long serialVersionUID = 1L;
	private Long pmtCorrectionDtlsId;
	/**
	 * The property name, old value and new value are all declared NOT NULL, so none of the three
	 * can be saved as null.
	 */
	private String pmtProperty;
	private String oldValue;
	private String newValue;
	/**
	 * Owning side of the header link. PmtCorrectionHeader maps its set with mappedBy to this
	 * property, so PMT_CORRECTION_HEADER_ID is written only from here. Adding a detail to the
	 * header's set without setting this leaves the non-null foreign key empty. Cascade carries
	 * persist, merge and refresh from a detail to its header, but not remove.
	 */
	private PmtCorrectionHeader pmtCorrectionHeader;
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The header is left out, so printing a detail does not follow the relationship.
		return "PmtCorrectionDtls [pmtCorrectionDtlsId=" + pmtCorrectionDtlsId
				+ ", pmtProperty=" + pmtProperty + ", oldValue=" + oldValue
				+ ", newValue=" + newValue + "]";
	}
	
	/**
	 * @return the pmtCorrectionDtlsId
	 */
	@Id
	@SequenceGenerator(name = PAYMENT_CORRECTION_DTLS_SEQ, sequenceName = PAYMENT_CORRECTION_DTLS_SEQ, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = PAYMENT_CORRECTION_DTLS_SEQ)
	@Column(name = "PMT_CORRECTION_DTLS_ID")
	public Long getPmtCorrectionDtlsId() {
		return pmtCorrectionDtlsId;
	}
	/**
	 * @param pmtCorrectionDtlsId the pmtCorrectionDtlsId to set
	 */
	public void setPmtCorrectionDtlsId(Long pmtCorrectionDtlsId) {
		this.pmtCorrectionDtlsId = pmtCorrectionDtlsId;
	}
	
	/**
	 * @return the pmtProperty
	 */
	@Column(name = "PMT_PROPERTY", nullable = false, insertable = true, updatable = true)
	public String getPmtProperty() {
		return pmtProperty;
	}
	/**
	 * @param pmtProperty the pmtProperty to set
	 */
	public void setPmtProperty(String pmtProperty) {
		this.pmtProperty = pmtProperty;
	}
	/**
	 * @return the oldValue
	 */
	@Column(name = "OLD_VALUE", nullable = false, insertable = true, updatable = true)
	public String getOldValue() {
		return oldValue;
	}
	/**
	 * @param oldValue the oldValue to set
	 */
	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}
	/**
	 * @return the newValue
	 */
	@Column(name = "NEW_VALUE", nullable = false, insertable = true, updatable = true)
	public String getNewValue() {
		return newValue;
	}
	/**
	 * @param newValue the newValue to set
	 */
	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	/**
	 * @return the pmtCorrectionHeader
	 */
	@ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	@JoinColumn(name="PMT_CORRECTION_HEADER_ID", nullable = false,insertable= true, updatable=true)
	public PmtCorrectionHeader getPmtCorrectionHeader() {
		return pmtCorrectionHeader;
	}
	/**
	 * @param pmtCorrectionHeader the pmtCorrectionHeader to set
	 */
	public void setPmtCorrectionHeader(PmtCorrectionHeader pmtCorrectionHeader) {
		this.pmtCorrectionHeader = pmtCorrectionHeader;
	}
}
