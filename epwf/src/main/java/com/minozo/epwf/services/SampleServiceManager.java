package com.minozo.epwf.services;

import com.minozo.epwf.model.SampleChild;

import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface SampleServiceManager {

	/**
	 * Builds and stores one SampleParent with fixed values.
	 */
	public abstract void createSampleParent();

	/**
	 * Finds the Parent with id and returns all of its Children. 
	 * @param id the sample Parent table primary key
	 * @return Set of SampleChild
	 */
	public abstract Set<SampleChild> getSampleChildren(Long id);

}
