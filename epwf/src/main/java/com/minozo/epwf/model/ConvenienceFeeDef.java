package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 
 * {@link Entity} class for ConvenienceFeeDef table
 * 
 */
@Entity
@Table(name = "CONVENIENCE_FEE_DEF")
public class ConvenienceFeeDef extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 4323467517881395428L;

	/**
	 * The same string is both the generator name and the database sequence name used below.
	 */
	public static final String CONVENIENCE_FEE_DEF_SEQ = "CONVENIENCE_FEE_DEF_SEQ";
	
	/**
	 * Null on a new instance until persist assigns the next CONVENIENCE_FEE_DEF_SEQ value. With
	 * allocationSize 1, each new row costs one sequence call and no block of ids is held in
	 * memory.
	 */
	private Long convenienceFeeId;
	
	/**
	 * STATE_CD, EFFECTIVE_DT, SOURCE_APPLICATION_CD, INPUT_CHANNEL_CD and CUSTOMER_TYPE_CD are
	 * declared not null, so set all five before saving.
	 */
	private String stateCd;
	
	/**
	 * Boxed, so a null CONVENIENCE_FEE_AMT reads back as null rather than zero. Unboxing it to
	 * double without a check throws NullPointerException.
	 */
	private Double convenienceFeeAmt;
	
	private Date effectiveDate;
	
	/**
	 * Unlike EFFECTIVE_DT, END_DT may be null here.
	 */
	private Date endDate;
	
	// ID from the Requesting application
	private String sourceApplicationCd;
	
	// Enumerated Channel Id
	private String inputChannelCd;
	
	// Customer Type
	private String custTypCd;
	
	/**
	 * Retrieves Convenience-fee-id.
	 * 
	 * @return long value
	 */
	@SequenceGenerator(name = CONVENIENCE_FEE_DEF_SEQ, sequenceName = CONVENIENCE_FEE_DEF_SEQ, allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = CONVENIENCE_FEE_DEF_SEQ)
	@Column(name = "CONVENIENCE_FEE_ID")
	public Long getConvenienceFeeId() {
		return convenienceFeeId;
	}
	
	/**
	 * Sets the Convenience-fee-id
	 * 
	 * @param convenienceFeeId
	 */
	public void setConvenienceFeeId(Long convenienceFeeId) {
		this.convenienceFeeId = convenienceFeeId;
	}
	
	/**
	 * Retrieves State Code
	 * 
	 * @return String value
	 */
	@Column(name = "STATE_CD", nullable = false, insertable = true, updatable = true)
	public String getStateCd() {
		return stateCd;
	}
	
	/**
	 * Sets the State Code.
	 * 
	 * @param stateCd
	 * */
	public void setStateCd(String stateCd) {
		this.stateCd = stateCd;
	}

	/**
	 * Retrieves Convenience Fee Amount
	 * 
	 * @return Double value
	 */	
	@Column(name = "CONVENIENCE_FEE_AMT", nullable = true, insertable = true, updatable = true)
	public Double getConvenienceFeeAmt() {
		return convenienceFeeAmt;
	}
	
	/**
	 * Sets the Convenience Fee Amount.
	 * 
	 * @param convenienceFeeAmt
	 * */
	public void setConvenienceFeeAmt(Double convenienceFeeAmt) {
		this.convenienceFeeAmt = convenienceFeeAmt;
	}

	/**
	 * Retrieves Effective Date
	 * 
	 * @return Effective Date
	 */ 
	@Column(name = "EFFECTIVE_DT", nullable = false, insertable = true, updatable = true)
	public Date getEffectiveDate() {
		// The property is named effectiveDate here, while CardTypeDef names its EFFECTIVE_DT
		// property effectiveDt. Queries must use each class's own name.
		return effectiveDate;
	}
	
	/**
	 * Sets the Effective Date.
	 * 
	 * @param effectiveDate
	 */
	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	/**
	 * Retrieves End Date
	 * 
	 * @return End Date
	 */
	@Column(name = "END_DT", nullable = true, insertable = true, updatable = true)
	public Date getEndDate() {
		return endDate;
	}
	
	/**
	 * Sets the End Date.
	 * 
	 * @param endDate
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * Retrieves Source Application Code
	 * 
	 * @return String value
	 */
	@Column(name = "SOURCE_APPLICATION_CD", nullable = false, insertable = true, updatable = true)
	public String getSourceApplicationCd() {
		return sourceApplicationCd;
	}
	
	/**
	 * Sets Source Application Code
	 * 
	 * @param sourceApplicationCd
	 */
	public void setSourceApplicationCd(String sourceApplicationCd) {
		this.sourceApplicationCd = sourceApplicationCd;
	}

	/**
	 * Retrieves Input Channel Code
	 * 
	 * @return String value
	 */
	@Column(name = "INPUT_CHANNEL_CD", nullable = false, insertable = true, updatable = true)
	public String getInputChannelCd() {
		return inputChannelCd;
	}
	
	/**
	 * Sets Input Channel Code
	 * 
	 * @param inputChannelCd
	 */
	public void setInputChannelCd(String inputChannelCd) {
		this.inputChannelCd = inputChannelCd;
	}

	/**
	 * Retrieves Customer Type Code
	 * 
	 * @return String value
	 */	
	@Column(name = "CUSTOMER_TYPE_CD", nullable = false, insertable = true, updatable = true)
	public String getCustTypCd() {
		// Queries address this property as custTypCd, the name taken from the getter, although the
		// column is CUSTOMER_TYPE_CD.
		return custTypCd;
	}

	/**
	 * Sets Customer Type Code
	 * 
	 * @param custTypCd
	 */	
	public void setCustTypCd(String custTypCd) {
		this.custTypCd = custTypCd;
	}

}
