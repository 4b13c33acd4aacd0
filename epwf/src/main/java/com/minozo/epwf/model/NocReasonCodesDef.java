/*
 * Maps one row of NOTC_OF_CHNG_REAS_CD_DEF: a numeric id taken from a database sequence, plus
 * three optional text columns for a reason code, its description and its source. The JPA
 * annotations sit on the getters, so the provider reads and writes the row through these accessors
 * rather than through the fields directly.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name="NOTC_OF_CHNG_REAS_CD_DEF")
public class NocReasonCodesDef extends CommonPersistable implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used as both the generator name and the sequence name on the id getter, so renaming it
	 * changes which database sequence is read.
	 */
	public static final String NOTC_OF_CHNG_RE_CD_DEF_ID_SEQ = "NOTC_OF_CHNG_RE_CD_DEF_ID_SEQ";
	
	private Long NocReasonCdDefId;
	private String NocReasonCd;
	private String NocReasonDesc;
	private String NocReasonSrc;

	/**
	 * allocationSize=1 makes the provider take one sequence value per inserted row instead of
	 * caching a block, so a new entity has no id until it is persisted.
	 */
	@Id
	@SequenceGenerator(name=NOTC_OF_CHNG_RE_CD_DEF_ID_SEQ, sequenceName=NOTC_OF_CHNG_RE_CD_DEF_ID_SEQ, allocationSize=1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator=NOTC_OF_CHNG_RE_CD_DEF_ID_SEQ)
	@Column(name="NOTC_OF_CHNG_REAS_CD_DEF_ID")
	public Long getNocReasonCdDefId() {
		return NocReasonCdDefId;
	}

	public void setNocReasonCdDefId(Long nocReasonCdDefId) {
		this.NocReasonCdDefId = nocReasonCdDefId;
	}

	@Column(name="NOTC_OF_CHNG_REAS_CD", nullable=true, insertable=true, updatable=true)
	public String getNocReasonCd() {
		return NocReasonCd;
	}

	public void setNocReasonCd(String nocReasonCd) {
		NocReasonCd = nocReasonCd;
	}

	@Column(name="NOTC_OF_CHNG_REAS_DESC", nullable=true, insertable=true, updatable=true)
	public String getNocReasonDesc() {
		return NocReasonDesc;
	}

	public void setNocReasonDesc(String nocReasonDesc) {
		this.NocReasonDesc = nocReasonDesc;
	}

	@Column(name="NOTC_OF_CHNG_REAS_SRC", nullable=true, insertable=true, updatable=true)
	public String getNocReasonSrc() {
		return NocReasonSrc;
	}

	public void setNocReasonSrc(String nocReasonSrc) {
		this.NocReasonSrc = nocReasonSrc;
	}

	@Override
	public String toString() {
		// With id 7, code A and the other two fields null, the result is
		// NOTC_OF_CHNG_REAS_CD_DEF_ID [7], NOTC_OF_CHNG_REAS_CD[A], NOTC_OF_CHNG_REAS_DESC[null],
		// NOTC_OF_CHNG_REAS_SRC[null], because append writes a null reference as the text null.
		return new StringBuilder("NOTC_OF_CHNG_REAS_CD_DEF_ID [").append(this.NocReasonCdDefId).
		append("], NOTC_OF_CHNG_REAS_CD[").append(this.NocReasonCd).
		append("], ").append("NOTC_OF_CHNG_REAS_DESC[").append(this.NocReasonDesc).
		append("],")
		.append("  NOTC_OF_CHNG_REAS_SRC[").append(this.NocReasonSrc).
		append("]").toString();
	}

}
