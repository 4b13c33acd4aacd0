/*
 * JPA entity for one row of the QRTZ_SRVR_CONFIG_HIST table. Each row holds a sequence-generated
 * key, four required string columns and an optional link to a job history row. The mapping
 * annotations sit on the getters, so the persistence provider reads and writes state through the
 * getter/setter pairs rather than directly through the fields. The only behaviour beyond plain
 * storage is the cascade rule on the job history link.
 */
package com.minozo.epwf.model.quartz;

import com.minozo.epwf.model.CommonPersistable;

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

@Entity
@Table(name = "QRTZ_SRVR_CONFIG_HIST")
public class QrtzSrvrConfigHist  extends CommonPersistable implements Serializable {	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null on a new instance until the provider assigns a value from the sequence at persist
	 * time.
	 */
	private Long	qrtzSrvrConfigHistId;
	private String	runOnSrvrInd;
	private String 	runOnSrvrNm;
	private String	runOnSrvrInstcNm;
	private String	crnRunSchedVal;
	
	private QrtzJobHist quartzJobHist;		

	/**
	 * With allocationSize=1 the provider draws one sequence value per inserted row instead of
	 * reserving a block of values.
	 */
	@Id
	@SequenceGenerator(name="QRTZ_SRVR_CONFIG_HIST_SEQ", sequenceName="QRTZ_SRVR_CONFIG_HIST_SEQ", allocationSize=1)
	@GeneratedValue(strategy=GenerationType.SEQUENCE,generator="QRTZ_SRVR_CONFIG_HIST_SEQ")
	@Column(name="QRTZ_SRVR_CONFIG_HIST_ID")
	public Long getQrtzSrvrConfigHistId() {
		return qrtzSrvrConfigHistId;
	}

	public void setQrtzSrvrConfigHistId(Long qrtzSrvrConfigHistId) {
		this.qrtzSrvrConfigHistId = qrtzSrvrConfigHistId;
	}

	/**
	 * This and the next three columns are declared nullable = false, so each value must be set
	 * before the row is written wherever that constraint is in force.
	 */
	@Column(name = "RUN_ON_SRVR_IND", nullable = false, insertable = true, updatable = true)
	public String getRunOnSrvrInd() {
		return runOnSrvrInd;
	}

	public void setRunOnSrvrInd(String runOnSrvrInd) {
		this.runOnSrvrInd = runOnSrvrInd;
	}

	@Column(name = "RUN_ON_SRVR_NM", nullable = false, insertable = true, updatable = true)
	public String getRunOnSrvrNm() {
		return runOnSrvrNm;
	}

	public void setRunOnSrvrNm(String runOnSrvrNm) {
		this.runOnSrvrNm = runOnSrvrNm;
	}

	@Column(name = "RUN_ON_SRVR_INSTC_NM", nullable = false, insertable = true, updatable = true)
	public String getRunOnSrvrInstcNm() {
		return runOnSrvrInstcNm;
	}

	public void setRunOnSrvrInstcNm(String runOnSrvrInstcNm) {
		this.runOnSrvrInstcNm = runOnSrvrInstcNm;
	}

	/**
	 * The schedule is kept as plain text; nothing in this entity parses or checks its format.
	 */
	@Column(name = "CRN_RUN_SCHED_VAL", nullable = false, insertable = true, updatable = true)
	public String getCrnRunSchedVal() {
		return crnRunSchedVal;
	}

	public void setCrnRunSchedVal(String crnRunSchedVal) {
		this.crnRunSchedVal = crnRunSchedVal;
	}

	/**
	 * Persist, merge and refresh go through to the linked job history, but not remove. The join
	 * column is nullable, so a row may have no job history.
	 */
	@ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH} )
	@JoinColumn(name = "QRTZ_JOB_HIST_ID", nullable = true, insertable = true, updatable = true)
	public QrtzJobHist getQuartzJobHist() {
		return quartzJobHist;
	}

	public void setQuartzJobHist(QrtzJobHist quartzJobHist) {
		this.quartzJobHist = quartzJobHist;
	}	
}
