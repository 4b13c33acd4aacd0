/*
 * Stateless EJB, run in a REQUIRED transaction, that persists a batch of InvoiceUsage records one
 * at a time through the inherited createEntity. It returns the invcUsageId of each persisted
 * entity, in the same order as the input list.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.InvoiceUsage;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.InvoiceUsageDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EJB3 Stateless SessionBean
 * Implementation class InvoiceUsageDaoBean
 *
 */
@Stateless(name="InvoiceUsageDao", mappedName="com.minozo.epwf.services.dao.InvoiceUsageDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class InvoiceUsageDaoBean extends EpwfAbstractDaoBean<InvoiceUsage, String> 
								 implements InvoiceUsageDao {
	private static Log logger = LogFactory.getLog(InvoiceUsageDaoBean.class);
	
	
	@Override
	public List<Long> createInvoiceUsageRecordsFromList(List<InvoiceUsage> invoiceUsageRcrdList) throws EPWFDAOException {
		logger.info("(+)createInvoiceUsageRecordsFromList");
		List<Long> invoiceUsageIdsList = new ArrayList<Long>();
		try {
			// The list is walked in order, so the id at position i of the result belongs to record
			// i of the input.
			for (Iterator iterator = invoiceUsageRcrdList.iterator(); iterator.hasNext();) {
				InvoiceUsage invoiceUsage = (InvoiceUsage) iterator.next();
				// The id is read from the entity that createEntity returns, not from the object
				// that was passed in.
				InvoiceUsage invUsg=createEntity(invoiceUsage);
				invoiceUsageIdsList.add(invUsg.getInvcUsageId());
				
			}
		} catch (Throwable e) {
			// A failure on any record, including a null input list, stops the loop; the ids
			// collected so far are dropped and an EPWFDAOException with code -1 is thrown instead.
			throw new EPWFDAOException(-1, "InvoiceUsageDaoBean:"
					+ "createInvoiceUsageRecordsFromList Exception", e);
		}
		logger.info("(-)createInvoiceUsageRecordsFromList");
		return invoiceUsageIdsList;
	}

}
