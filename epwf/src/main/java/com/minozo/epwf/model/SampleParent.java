/*
 * Maps an EPWF_TEMP row with a sequence-generated id and a collection of the SampleChild rows that
 * reference it.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name="EPWF_TEMP")
@SequenceGenerator(name="EPWF_TEMP_ID_SEQ", sequenceName="EPWF_TEMP_ID_SEQ", allocationSize=1, initialValue=1)
public class SampleParent extends CommonPersistable implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long epwfTempId;
	private String extSystemName;
	private String extSystemDesc;	
	/**
	 * Starts as an empty LinkedHashSet, so a new instance has an empty collection rather than
	 * null, and in-memory iteration follows insertion order.
	 */
	private Set<SampleChild> sampleChild = new LinkedHashSet<SampleChild>(0);
		
	 /**
	  * mappedBy makes this the inverse side: the link is stored only by SampleChild's EPWF_TEMP_ID
	  * column, so adding a child here without setting its epwfTempId writes nothing.
	  */
	 @OneToMany(mappedBy="sampleParent")
	        public Set<SampleChild> getSampleChild() {
	          return this.sampleChild;
	        }
	 public void setSampleChild(Set<SampleChild> sampleChild) {
	          this.sampleChild = sampleChild;
	        }
	
	/**
	 * Ids come from EPWF_TEMP_ID_SEQ, one value per insert (allocationSize=1), starting at 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EPWF_TEMP_ID_SEQ")
	@Column(name="EPWF_TEMP_ID")
	public Long getEpwfTempId() {
		return epwfTempId;
	}
	public void setEpwfTempId(Long epwfTempId) {
		this.epwfTempId = epwfTempId;
	}
	
	@Column(name="EXT_SYSTEM_NAME")
	public String getExtSystemName() {
		return extSystemName;
	}
	public void setExtSystemName(String extSystemName) {
		this.extSystemName = extSystemName;
	}
	
	@Column(name="EXT_SYSTEM_DESC")
	public String getExtSystemDesc() {
		return extSystemDesc;
	}
	public void setExtSystemDesc(String extSystemDesc) {
		this.extSystemDesc = extSystemDesc;
	}
	
	
}
