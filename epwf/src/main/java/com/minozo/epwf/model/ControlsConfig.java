/*
 * Maps one CONTROLS_CONFIG row through getter-based JPA access. inputValue holds the text to run
 * and thresholdMin and thresholdMax the bounds. This class does no checking itself; it only
 * carries the values between the table and the code that evaluates a control.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One control: inputValue is the SQL (inputType "SQL") whose result is checked against the
 * thresholds, and the output type and value say how the result is reported.
 */
@Entity
@Table(name = "CONTROLS_CONFIG")
public class ControlsConfig extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * It has no generated value, so a new control must be given its id before it is persisted.
	 */
	private Long controlsConfigId;
	private String controlName;
	private String inputType;
	private String inputValue;
	private String outputType;
	private String outputValue;
	/**
	 * Both bounds are nullable Longs, so either may be missing. Code reading them must handle null
	 * before comparing. For example, thresholdMin 0 with a null thresholdMax gives only a lower
	 * bound.
	 */
	private Long thresholdMin;
	private Long thresholdMax;
	private String email;

	@Id
	@Column(name = "CONTROLS_CONFIG_ID")
	public Long getControlsConfigId() {
		return controlsConfigId;
	}

	public void setControlsConfigId(Long controlsConfigId) {
		this.controlsConfigId = controlsConfigId;
	}

	@Column(name = "CONTROL_NAME", nullable = true, insertable = true, updatable = true)
	public String getControlName() {
		return controlName;
	}

	public void setControlName(String controlName) {
		this.controlName = controlName;
	}

	/**
	 * Like every optional column here, the attribute values are the JPA defaults. nullable only
	 * affects generated DDL, not validation at runtime.
	 */
	@Column(name = "INPUT_TYPE", nullable = true, insertable = true, updatable = true)
	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	/**
	 * Stored as plain text. Any SQL it holds is not parsed or checked by this entity.
	 */
	@Column(name = "INPUT_VALUE", nullable = true, insertable = true, updatable = true)
	public String getInputValue() {
		return inputValue;
	}

	public void setInputValue(String inputValue) {
		this.inputValue = inputValue;
	}

	@Column(name = "OUTPUT_TYPE", nullable = true, insertable = true, updatable = true)
	public String getOutputType() {
		return outputType;
	}

	public void setOutputType(String outputType) {
		this.outputType = outputType;
	}

	@Column(name = "OUTPUT_VALUE", nullable = true, insertable = true, updatable = true)
	public String getOutputValue() {
		return outputValue;
	}

	public void setOutputValue(String outputValue) {
		this.outputValue = outputValue;
	}

	@Column(name = "THRESHOLD_MIN", nullable = true, insertable = true, updatable = true)
	public Long getThresholdMin() {
		return thresholdMin;
	}

	public void setThresholdMin(Long thresholdMin) {
		this.thresholdMin = thresholdMin;
	}

	@Column(name = "THRESHOLD_MAX", nullable = true, insertable = true, updatable = true)
	public Long getThresholdMax() {
		return thresholdMax;
	}

	public void setThresholdMax(Long thresholdMax) {
		this.thresholdMax = thresholdMax;
	}

	/**
	 * A single string column. This class does not split or validate the addresses in it.
	 */
	@Column(name = "EMAIL", nullable = true, insertable = true, updatable = true)
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
