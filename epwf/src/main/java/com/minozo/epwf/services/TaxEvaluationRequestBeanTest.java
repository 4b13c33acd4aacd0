/*
 * Round-trips a tax evaluation request through its DAO: setUp builds an unsaved request with two
 * jurisdiction-tax children, and test_All persists it. test_All then reloads the request by its
 * generated id, changes its tar code, merges it and checks the merged copy. run_Persist and
 * run_FindById share state through the taxEvalReq field, so persisting has to run first.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.JurisdictionTax;
import com.minozo.epwf.model.TaxEvaluationRequest;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.TaxEvaluationDao;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaxEvaluationRequestBeanTest extends ServiceBeanTestBase
{
	private PaymentDao paymentDao = null;
	private TaxEvaluationDao taxDao = null;
	
	/**
	 * Holds the request between steps: setUp sets the unsaved one, run_Persist replaces it with
	 * the created entity, and run_FindById replaces it with the reloaded one.
	 */
	private TaxEvaluationRequest taxEvalReq = null;
	
    protected void setUp() throws Exception
    {
		super.setUp();
		paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
		taxDao = (TaxEvaluationDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.TaxEvaluationDao");
		taxEvalReq = mockTaxEvaluationRequest();
    }
    
	public void test_All() 
	{
		run_Persist();
		run_FindById();
		assertTrue(true);
	}
	
	private void run_getTaxEvaluationByPaymentId(){
		Long paymentId = new Long(2651);
		try {
			TaxEvaluationRequest tax = taxDao.getTaxEvaluationByPaymentId(paymentId);
			System.out.println("TaxEvaluationRequest: "+tax);
			// Throws NullPointerException when no request exists for the payment id; the broad
			// catch only prints it, with no assertion.
			System.out.println("JurisdictionTaxList: "+Arrays.asList(tax.getJurisdictionTaxes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void run_getTaxEvaluationsForStatus(){
		try {
			List<TaxEvaluationRequest> taxList = taxDao.getTaxEvaluationsForStatus(
					EPWFReferenceDataConstants.TAX_EVALUATION_STATUS_CD.Pending.toString()
					);
			System.out.println("TaxEvaluationRequest List: "+Arrays.asList(taxList));
		// A null list skips the loop; Arrays.asList above wraps the whole list as a single
		// element, so it prints nested inside another list.
		if (taxList != null) {
			for (TaxEvaluationRequest tax : taxList) {
				System.out.println("JurisdictionTaxList: "+Arrays.asList(tax.getJurisdictionTaxes()) +"\n");				
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run_delete()
	{		
		try {
			// Deletes whatever taxEvalReq currently holds: the unsaved request if called right
			// after setUp, or the persisted entity after run_Persist.
			taxDao.delete(taxEvalReq);
			System.out.println("Deleted["+taxEvalReq.getTaxEvaluationId()+"] TaxEvaluationRequest: \n"+taxEvalReq);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	public void run_FindById()
	{
		try {
			taxEvalReq = this.taxDao.findEntityById(taxEvalReq.getTaxEvaluationId());
			System.out.println("FindById["+taxEvalReq.getTaxEvaluationId()+"] TaxEvaluationRequest: \n"+taxEvalReq);
			
			taxEvalReq.setTarCd("tarCd31");
			// The assertion reads the copy returned by mergeEntity, not taxEvalReq, so it checks
			// what the DAO handed back.
			TaxEvaluationRequest updtTax = taxDao.mergeEntity(taxEvalReq);
			assertEquals("tarCd31",updtTax.getTarCd());
			System.out.println("Updated FindById["+taxEvalReq.getPaymentId()+"] TaxEvaluationRequest: \n"+taxEvalReq);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	public void run_Persist()
	{
		try {
			this.taxEvalReq = taxDao.createEntity(taxEvalReq);
			assertNotNull(taxEvalReq.getTaxEvaluationId());
			System.out.println("Persisted TaxEvaluationRequest: \n"+taxEvalReq);
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	/**
	 * Builds one request for payment 2700 with the Sent status constant, tax record count 2 and
	 * total 9.99. It has two JurisdictionTax children that share the request's AuditingFields
	 * instance and point back to the request through setTaxEvaluation.
	 */
	private TaxEvaluationRequest mockTaxEvaluationRequest() {
		
		AuditingFields audits = new AuditingFields();
		TaxEvaluationRequest tax = new TaxEvaluationRequest();
		tax.setAuditFields(audits);
		tax.setPaymentId(new Long(2700));
		tax.setTarCd("tarCd_T1");
		tax.setTaxEvaluationStatusCd(EPWFReferenceDataConstants.TAX_EVALUATION_STATUS_CD.Sent.toString());
		tax.setTaxRecordCnt(new Long(2));
		tax.setTotalTaxAmt(new Double(9.99));
		tax.setStateCd("CO");
		tax.setTaxEvaluationDttm(new Date());
		
		// Set membership depends on JurisdictionTax's equals and hashCode; the two children differ
		// in several fields, though both use tax id 1002.
		Set<JurisdictionTax> juriTaxSet = new HashSet<JurisdictionTax>();
		JurisdictionTax juriTax = new JurisdictionTax();
		juriTax.setAuditFields(audits);
		juriTax.setJurisdictionPhraseTxt("jurisdictionPhraseTxt1");
		juriTax.setTaxAccrualInd("1");
		juriTax.setTaxBaseAmt(new Double(1.99));
		juriTax.setTaxBaseDistributionAmt(new Double(1.01));
		juriTax.setTaxBaseNetAmt(new Double(0.02));
		juriTax.setTaxId(new Long(1002));
		juriTax.setTaxDistributionCd("TaxDistroCd1");
		juriTax.setTaxFinancialMainCd("taxFinaMainCd1");
		juriTax.setTaxFinancialSubCd("taxFinaSubCd1");
		juriTax.setTaxRate(new Double(0.2));
		juriTax.setTaxBaseVal("txBaseVal");
		juriTax.setTaxJurisdictionId("32323232");
		juriTax.setTaxJurisdictionTyp("type");
		juriTax.setTaxTyp("tty");
		juriTax.setTaxEvaluation(tax);
		juriTaxSet.add(juriTax);
		
		JurisdictionTax juriTax2 = new JurisdictionTax();
		juriTax2.setAuditFields(audits);
		juriTax2.setJurisdictionPhraseTxt("jurisdictionPhraseTxt2");
		juriTax2.setTaxAccrualInd("2");
		juriTax2.setTaxBaseAmt(new Double(0.98));
		juriTax2.setTaxBaseDistributionAmt(new Double(1.02));
		juriTax2.setTaxBaseNetAmt(new Double(0.01));
		juriTax2.setTaxId(new Long(1002));
		juriTax2.setTaxEvaluation(tax);
		juriTax2.setTaxDistributionCd("TaxDistroCd2");
		juriTax2.setTaxFinancialMainCd("taxFinaMainCd2");
		juriTax2.setTaxFinancialSubCd("taxFinaSubCd2");
		juriTax2.setTaxRate(new Double(0.1));
		juriTax2.setTaxBaseVal("txBaseVal");
		juriTax2.setTaxJurisdictionId("32323232");
		juriTax2.setTaxJurisdictionTyp("type");
		juriTax2.setTaxTyp("tty");
		juriTaxSet.add(juriTax2);
		
		tax.setJurisdictionTaxes(juriTaxSet);
		
		return tax;
	}
}
