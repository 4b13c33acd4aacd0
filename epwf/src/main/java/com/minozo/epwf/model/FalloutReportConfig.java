/*
 * Maps FALLOUT_REPORT_CONFIG, where each file name pattern, the primary key, carries a minimum
 * file size threshold and a section name. All three columns are updatable=false, so the provider
 * leaves them out of UPDATE statements and edits to a loaded row are not written back.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * This is a model class that corresponds to FALLOUT_REPORT_CONFIG  table.
 * 
 */
@Entity
@Table(name = "FALLOUT_REPORT_CONFIG")
public class FalloutReportConfig extends CommonPersistable implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String fileNamePattern;
	/**
	 * A primitive long, so the threshold never reads as null; an instance built without setting it
	 * holds 0.
	 */
	private long minFileSizeThreshold;
	private String sectionName;
	
	@Id
	@Column(name = "FILE_NAME_PATTERN", nullable = false, updatable = false)
	public String getFileNamePattern()
	{
		return fileNamePattern;
	}

	public void setFileNamePattern(String fileNamePattern)
	{
		this.fileNamePattern = fileNamePattern;
	}

	@Column(name = "MIN_FILE_SIZE_THRESHOLD", nullable = false, updatable = false)
	public long getMinFileSizeThreshold()
	{
		return minFileSizeThreshold;
	}

	public void setMinFileSizeThreshold(long minFileSizeThreshold)
	{
		this.minFileSizeThreshold = minFileSizeThreshold;
	}

	@Column(name = "SECTION_NAME", nullable = false, updatable = false)
	public String getSectionName()
	{
		return sectionName;
	}

	public void setSectionName(String sectionName)
	{
		this.sectionName = sectionName;
	}
	
	
}
