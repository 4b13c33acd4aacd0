/*
 * Maps an EPWF_TEMP_CHILD row, the owning side of a many-to-one link to SampleParent through the
 * EPWF_TEMP_ID column. That column is mapped twice, once as a plain Long and once as the
 * association, so callers must keep the two in step.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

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
 * The class-level generator sets no allocationSize, so the JPA default of 50 applies, unlike the 1
 * used by SampleParent; the provider may therefore hand out ids in blocks rather than one sequence
 * call per insert.
 */
@Entity
@Table(name="EPWF_TEMP_CHILD")
@SequenceGenerator(name="EMPF_TEMP_CHILD_ID_SEQ", sequenceName="EMPF_TEMP_CHILD_ID_SEQ")
public class SampleChild extends CommonPersistable implements Serializable{

	
	
	private static final long serialVersionUID = 1L;
	private Long epwfTempChildId;
	private Long epwfTempId;	
	private Long transactionNum;
	private String transactionTyp;
	private SampleParent sampleParent;
			
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EMPF_TEMP_CHILD_ID_SEQ")
	@Column(name="EPWF_TEMP_CHILD_ID")
	public Long getEpwfTempChildId() {
		return epwfTempChildId;
	}
	public void setEpwfTempChildId(Long epwfTempChildId) {
		this.epwfTempChildId = epwfTempChildId;
	}
	
	/**
	 * This writable mapping is the one that stores EPWF_TEMP_ID; the association below shares the
	 * column read-only.
	 */
	@Column(name="EPWF_TEMP_ID")
	public Long getEpwfTempId() {
		return epwfTempId;
	}
	public void setEpwfTempId(Long epwfTempId) {
		this.epwfTempId = epwfTempId;
	}
	/**
	 * insertable and updatable are false, so setting sampleParent alone never changes the stored
	 * foreign key. Set epwfTempId to link a child; the association reflects it once the entity is
	 * reloaded.
	 */
	@ManyToOne
	@JoinColumn(name = "EPWF_TEMP_ID", insertable = false, updatable = false)
	public SampleParent getSampleParent() {
		return sampleParent;
	}
	public void setSampleParent(SampleParent sampleParent) {
		this.sampleParent = sampleParent;
	}
	
	@Column(name="TRANSACTION_NUM")
	public Long getTransactionNum() {
		return transactionNum;
	}
	public void setTransactionNum(Long transactionNum) {
		this.transactionNum = transactionNum;
	}
	
	@Column(name="TRANSACTION_TYP")
	public String getTransactionTyp() {
		return transactionTyp;
	}
	public void setTransactionTyp(String transactionTyp) {
		this.transactionTyp = transactionTyp;
	}
	
	
}
