/*
 * Maps one ACTIVITY_TYPE_DEF row through property access: the JPA annotations sit on the getters,
 * so the provider reads and writes the fields through the get/set pairs.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An activity type and the process that handles it (see StageActivityBatchProcessor).
 */
@Entity
@Table(name = "ACTIVITY_TYPE_DEF")
public class ActivityTypeDef extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long activityTypeId;
	private String activityTypeCd;
	private String processName;

	/**
	 * There is no generator, so the caller must set activityTypeId before persisting a new row.
	 */
	@Id
	@Column(name = "ACTIVITY_TYPE_ID")
	public Long getActivityTypeId() {
		return activityTypeId;
	}

	public void setActivityTypeId(Long activityTypeId) {
		this.activityTypeId = activityTypeId;
	}

	/**
	 * The nullable, insertable and updatable settings shown are the JPA defaults, so the code may
	 * be null.
	 */
	@Column(name = "ACTIVITY_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getActivityTypeCd() {
		return activityTypeCd;
	}

	public void setActivityTypeCd(String activityTypeCd) {
		this.activityTypeCd = activityTypeCd;
	}

	@Column(name = "PROCESS_NAME", nullable = true, insertable = true, updatable = true)
	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}
}
