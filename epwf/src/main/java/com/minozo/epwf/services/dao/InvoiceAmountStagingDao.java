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
	 * invoicesCnt caps the invoices returned; daysCount and billingAcctIddaysCount are look-back
	 * windows in days. billingAcctIddaysCount is a primitive int, so it cannot be null.
	 */
	public ArrayList<InvoiceTaxAllocationEntity> getInvoicesForBTN(String btn, 
			int invoicesCnt, int daysCount, int billingAcctIddaysCount) throws EPWFDAOException;
	public BigDecimal getTotalSalesTaxAmt(Long paymentId) throws EPWFDAOException;

}
