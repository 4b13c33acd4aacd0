/*
 * Plain DAO for SampleParent keyed by Long, built on GenericDao without @Remote; its child lookup
 * returns a Set and declares no checked exception.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.SampleChild;
import com.minozo.epwf.model.SampleParent;

import java.util.Set;

public interface SampleParentDao extends GenericDao<SampleParent, Long>{
	public Set<SampleChild> getSampleChildren(Long pkEpwfTempParent);

}
