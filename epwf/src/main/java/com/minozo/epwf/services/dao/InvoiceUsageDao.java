/*
 * Declares the remote data-access contract for InvoiceUsage records keyed by String, adding bulk
 * creation from a list.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.InvoiceUsage;

import java.util.List;

import javax.ejb.Remote;

/**
 * @Description Remote InvoiceUsageDb Service Interface definition
 */
@Remote
public interface InvoiceUsageDao extends EpwfAbstractDao<InvoiceUsage, String>{

	/**
	 * Returns Long values, not values of the String key type.
	 */
	public List<Long> createInvoiceUsageRecordsFromList(
			List<InvoiceUsage> invoiceList) throws EPWFDAOException;

}
