/*
 * Remote EJB contract that finds payment locations either by city and state or by zip code.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.PaymentLocation;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface PaymentLocationDao extends EpwfAbstractDao<PaymentLocation, Long> {
	
	/**
	 * City comes before state, and both are Strings.
	 */
	public List<PaymentLocation> getLocationsByCityState(String city, String state) throws EPWFDAOException;

	List<PaymentLocation> getLocationsByZip(String zipCd) throws EPWFDAOException;
	
}
