/*
 * Maps one NPA_NXX_VIEW row, keyed by the combined NPA_NXX value, with the separate npa and nxx
 * parts and a region. Unlike the other entities here, it does not extend CommonPersistable.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Read-only row of the NPA/NXX view: the region an NPA-NXX pair belongs to.
 */
@Entity
@Table(name = "NPA_NXX_VIEW")
public class NPANXXView implements Serializable {

	private static final long serialVersionUID = 1L;

	private String npaNxx;
	private String npa;
	private String nxx;
	private String region;

	/**
	 * The combined value is the key. The separate npa and nxx columns are carried alongside and
	 * are not checked against it here.
	 */
	@Id
	@Column(name = "NPA_NXX")
	public String getNpaNxx() {
		return npaNxx;
	}

	public void setNpaNxx(String npaNxx) {
		this.npaNxx = npaNxx;
	}

	@Column(name = "NPA", nullable = true, insertable = true, updatable = true)
	public String getNpa() {
		return npa;
	}

	public void setNpa(String npa) {
		this.npa = npa;
	}

	@Column(name = "NXX", nullable = true, insertable = true, updatable = true)
	public String getNxx() {
		return nxx;
	}

	public void setNxx(String nxx) {
		this.nxx = nxx;
	}

	/**
	 * Looked up through npaNxx; an unknown pair simply has no row.
	 */
	@Column(name = "REGION", nullable = true, insertable = true, updatable = true)
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
