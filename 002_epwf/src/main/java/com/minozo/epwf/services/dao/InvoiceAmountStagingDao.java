package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.InvoiceAmountStaging;
import com.minozo.epwf.model.data.InvoiceTaxAllocationEntity;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.ejb.Remote;

/**
 * @Description Remote InvoiceAmountStaging DB Service Interface definition
 */
@Remote
public interface InvoiceAmountStagingDao extends
        EpwfAbstractDao<InvoiceAmountStaging, Long> {
	
	/**
	 * maxInvoices and offset page the results. billingArrangmntId is a primitive int, so it cannot
	 * be null.
	 */
	public ArrayList<InvoiceTaxAllocationEntity> getInvoicesForBTN(String billingTelephoneNumber, 
			int maxInvoices, int offset, int billingArrangmntId) throws EPWFDAOException;
	public BigDecimal getTotalSalesTaxAmt(Long invoiceId) throws EPWFDAOException;

}
