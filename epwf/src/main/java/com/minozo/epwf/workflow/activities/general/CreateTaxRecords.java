/*
 * Reads the CTS tax response document named by the TaxingSubProcess_CTSResponse process variable.
 * It turns that document into one tax evaluation request with a jurisdiction tax child per tax
 * detail entry, then saves the request through the tax evaluation DAO. execute resolves the
 * document, the wrapper, both DAOs and the payment whose id is the master request id. It then
 * hands them to buildTaxEvaluationRequest, which fills the request in place before it is saved.
 * Every failure surfaces as a ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.JurisdictionTax;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StateNPAView;
import com.minozo.epwf.model.TaxEvaluationRequest;
import com.minozo.epwf.services.cache.StateNPAViewCache;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.TaxEvaluationDao;
import com.minozo.epwf.wrappers.cts.CTSResponseWrapper;
import com.minozo.epwf.xmlSchema.DistributionFinancialAccountDocument;
import com.minozo.epwf.xmlSchema.TaxDetailInfoDocument;
import com.minozo.epwf.xmlSchema.TaxDistributionInfoDocument;
import com.minozo.epwf.xmlSchema.TaxJurisdictionInfoDocument;
import com.minozo.epwf.xmlSchema.TaxReportInfoDocument;
import com.minozo.epwf.xmlSchema.TaxResponseDocument;
import com.minozo.epwf.xmlSchema.TaxResponseItemsDocument;
import com.minozo.epwf.xmlSchema.TransactionInfoDocument;
import com.minozo.epwf.xmlSchema.TransactionResponseDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Class will take the document reference for the tax Response from CTS and
 * extract the data used to persist the tax records.
 * 
 * 
 */
public class CreateTaxRecords extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(CreateTaxRecords.class);

	/**
	 * Execute all of the activity.
	 * 
	 * @throws ControlledActivityException
	 */
	public void execute() throws ControlledActivityException {
		try {
			logger.debug(EPWFLogFormatter.formatStartMethod());
			DocumentReference docref = (DocumentReference) super
					.getParameterValue("TaxingSubProcess_CTSResponse");
			// Without the response document there is nothing to build, so the activity fails at
			// once.
			if (docref == null) {
				logger.error("Throwing Exception due to missing input process variable TaxingSuProcess_CTSResponse");
				throw new ControlledActivityException(
						"Failed with missing input process variable TaxingSuProcess_CTSResponse");
			}
			TaxResponseItemsDocument trid = (TaxResponseItemsDocument) super.getDocument(docref);
			logger.debug("Got TaxResponseItemsDocument");
			CTSResponseWrapper wrapper = new CTSResponseWrapper(trid);
			logger.debug("Got CTSResponseWrapper");
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			TaxEvaluationDao taxDao = (TaxEvaluationDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.TaxEvaluationDao");
			logger.debug("Got TaxEvaluationDao");
			String paymentId = this.getMasterRequestId();
			
			PaymentDao payDao = (PaymentDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// The payment supplies the tar code, payment id and billing account id that
			// buildTaxEvaluationRequest copies or uses to derive the state.
			Payment pay = payDao.findById(Long.valueOf(paymentId));
			logger.debug("Got Payment");
			TaxEvaluationRequest ter = new TaxEvaluationRequest();
			
			buildTaxEvaluationRequest(ter, wrapper, pay);
			logger.debug("Creating TaxEvaluationRequest Record");
			// Only the request is passed to createEntity; the jurisdiction taxes travel in its
			// collection.
			taxDao.createEntity(ter);			
		} catch (Exception exc) {
			logger.error(exc.getMessage());
			// The missing-variable exception is rethrown unchanged; every other exception is
			// wrapped, keeping its message and cause.
			if (exc instanceof ControlledActivityException) {
				throw (ControlledActivityException) exc;
			}

			throw new ControlledActivityException(exc.getMessage(), exc);
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Fills ter in place from the CTS wrapper and the payment. Any exception, including
	 * NumberFormatException from a malformed numeric field, is logged and rethrown as a
	 * ControlledActivityException.
	 */
	private void buildTaxEvaluationRequest(TaxEvaluationRequest ter,
			CTSResponseWrapper wrapper, Payment pay) throws Exception {
		logger.debug(EPWFLogFormatter.formatStartMethod());
		try {
			AuditingFields auditFields = new AuditingFields();
			auditFields.setCreatedBy("EPWF_APP");
			// One timestamp serves as both creation and update date. The same audit object is
			// later shared by every jurisdiction tax.
			Timestamp mils = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			auditFields.setCreationDate(mils);
			auditFields.setLastUpdatedBy("EPWF_APP");
			auditFields.setLastUpdateDate(mils);
			ter.setAuditFields(auditFields);
			logger.debug("Setting TaxEvaluationRequest Fields");
			if (!MiscUtils.isStringNullOrEmpty(pay.getTarCd())) {
				ter.setTarCd(pay.getTarCd());
			}
			if (pay.getPaymentId() != null) {
				ter.setPaymentId(pay.getPaymentId());
			}
			String stateCd = "";
			// A tar code of exactly six characters yields the state from its first two, e.g.
			// "TX1234" gives "TX". Otherwise the first three characters of the billing account id
			// are used as an NPA, e.g. "2145551234" gives "214". The state is then looked up in
			// StateNPAViewCache; an account id shorter than three characters throws and fails the
			// build.
			if ((pay.getTarCd() != null) && (pay.getTarCd().length() == 6)) {
				logger.debug(new StringBuilder().append("TarCd = ").append(
						pay.getTarCd()).toString());
				stateCd = pay.getTarCd().substring(0, 2);
				logger.debug(new StringBuilder().append(
						"First two char of TarCd = ").append(stateCd)
						.toString());
			} else {
				String npa = pay.getBillingApplicationAccntId();
				npa = npa.substring(0, 3);
				StateNPAViewCache.getInstance();
				StateNPAView sv = StateNPAViewCache.getStateNPAView(npa);
				stateCd = sv.getState();
			}
			ter.setStateCd(stateCd);
			// Every new request starts in "Pending" status.
			ter.setTaxEvaluationStatusCd("Pending");
			// The evaluation time is taken from the CTS transaction date, not from the current
			// clock.
			ter.setTaxEvaluationDttm(wrapper.getTransactionInfo()
					.getTransactionDate().getTime());

			TaxResponseDocument.TaxResponse tr = wrapper.getTaxResponse();
			if (tr != null) {
				TransactionResponseDocument.TransactionResponse tranResp = tr.getTransactionResponse();
				if (tranResp != null) {
					// The record count comes from the response's tax detail count. If the tax
					// response or transaction response is absent, the count is left unset.
					int cnt = tranResp.getTaxDetailCount();
					Long lcnt = new Long(cnt);
					ter.setTaxRecordCnt(lcnt.longValue());
				}
			}
			logger.debug("Setting JurisdictionTax Fields");

			TaxDetailInfoDocument.TaxDetailInfo tdi = null;
			List<TaxDetailInfoDocument.TaxDetailInfo> tdiList = wrapper.getTaxDetailInfoList();

			// Running total of the rounded net tax amounts, kept as BigDecimal so summing adds no
			// binary rounding error.
			BigDecimal totalTaxAmt = new BigDecimal(0);
			for (int i = 0; i < tdiList.size(); i++) {
				logger.debug("Adding jurisdictionTaxes record");
				JurisdictionTax jTax = new JurisdictionTax();
				// Each child points back to its parent request and shares the request's audit
				// fields.
				jTax.setTaxEvaluation(ter);

				tdi = tdiList.get(i);
				TaxJurisdictionInfoDocument.TaxJurisdictionInfo tji = tdi.getTaxJurisdictionInfo();
				jTax.setAuditFields(auditFields);
				if (tji != null) {
					if (!MiscUtils.isStringNullOrEmpty(tji
							.getJurisdictionPhraseText())) {
						jTax.setJurisdictionPhraseTxt(tji
								.getJurisdictionPhraseText());
					}
					if (!MiscUtils.isStringNullOrEmpty(tji.getTaxId())) {
						jTax.setTaxId(Long.valueOf(tji.getTaxId()));
					}
					if (!MiscUtils.isStringNullOrEmpty(tji.getTaxAccrualCode())) {
						jTax.setTaxAccrualInd(tji.getTaxAccrualCode());
					}
					if (!MiscUtils
							.isStringNullOrEmpty(tji.getTaxBaseTierCode())) {
						jTax.setTaxBaseTierCd(Long.valueOf(tji
								.getTaxBaseTierCode()));
					}

					if (!MiscUtils.isStringNullOrEmpty(tji
							.getJurisdictionPhraseText())) {
						jTax.setJurisdictionPhraseTxt(tji
								.getJurisdictionPhraseText());
					}
					if (!MiscUtils
							.isStringNullOrEmpty(tji.getTaxBaseTierCode())) {
						jTax.setTaxBaseTierCd(Long.valueOf(tji
								.getTaxBaseTierCode()));
					}
					if (!MiscUtils.isStringNullOrEmpty(tji.getTaxAccrualCode())) {
						jTax.setTaxAccrualInd(tji.getTaxAccrualCode());
					}
				}
				logger.debug("Setting TaxDistributionInfo Fields");
				TaxDistributionInfoDocument.TaxDistributionInfo tdsti = tdi.getTaxDistributionInfo();
				if (tdsti != null) {
					if (!MiscUtils.isStringNullOrEmpty(tdsti
							.getTaxDistributionBaseAmt())) {
						jTax.setTaxBaseDistributionAmt(Double.valueOf(tdsti
								.getTaxDistributionBaseAmt()));
					}
					if (!MiscUtils
							.isStringNullOrEmpty(tdsti.getTaxBaseNetTaxAmt())) {
						// Net amounts are rounded to two places with HALF_UP before being stored
						// as a double, e.g. "3.145" becomes 3.15.
						jTax.setTaxBaseNetAmt(new BigDecimal(tdsti
								.getTaxBaseNetTaxAmt()).setScale(2,
								RoundingMode.HALF_UP).doubleValue());
					}
					if (!MiscUtils
							.isStringNullOrEmpty(tdsti.getTaxBaseNetTaxAmt())) {
						// The total adds the same rounded values, e.g. net amounts "1.005" and
						// "2.004" add 1.01 + 2.00 = 3.01. Entries without a net amount add
						// nothing.
						totalTaxAmt = totalTaxAmt.add(new BigDecimal(
								tdsti.getTaxBaseNetTaxAmt()).setScale(2,
								RoundingMode.HALF_UP));
					}
					if (!MiscUtils.isStringNullOrEmpty(tdsti
							.getTaxJurisdictionTypeId())) {
						jTax.setTaxJurisdictionTyp(tdsti
								.getTaxJurisdictionTypeId());
					}
					if (!MiscUtils.isStringNullOrEmpty(tdsti.getTaxTypeId())) {
						jTax.setTaxTyp(tdsti.getTaxTypeId());
					}
					if (!MiscUtils.isStringNullOrEmpty(tdsti
							.getTaxJurisdictionId())) {
						jTax.setTaxJurisdictionId(tdsti.getTaxJurisdictionId());
					}
					if (!MiscUtils.isStringNullOrEmpty(tdsti
							.getTaxDistributionCode())) {
						jTax.setTaxDistributionCd(tdsti.getTaxDistributionCode());
					}
					if (!MiscUtils.isStringNullOrEmpty(tdsti.getTaxRate())) {
						// Double.valueOf and Long.valueOf on these strings throw on non-numeric
						// text, failing the whole build.
						jTax.setTaxRate(Double.valueOf(tdsti.getTaxRate()));
					}
					logger.debug("Setting DistributionFinancialAccount Fields");
					DistributionFinancialAccountDocument.DistributionFinancialAccount dfa = tdsti
							.getDistributionFinancialAccount();
					// The financial account codes are only read when the distribution info is
					// present.
					if (dfa != null) {
						if (!MiscUtils.isStringNullOrEmpty(dfa
								.getFinancialAccountMainCode())) {
							jTax.setTaxFinancialMainCd(dfa
									.getFinancialAccountMainCode());
						}
						if (!MiscUtils.isStringNullOrEmpty(dfa
								.getFinancialAccountSubCode())) {
							jTax.setTaxFinancialSubCd(dfa
									.getFinancialAccountSubCode());
						}
					}
				}
				TransactionInfoDocument.TransactionInfo ti = tr.getTransactionInfo();
				if (ti != null) {
					TaxEvaluationRequest taxEvaluation = new TaxEvaluationRequest();
					if (!MiscUtils.isStringNullOrEmpty(ti.getTransactionId())) {
						taxEvaluation.setTaxEvaluationId(Long.valueOf(ti
								.getTransactionId()));
					}
				}
				logger.debug("Setting TaxReportInfo Fields");
				TaxReportInfoDocument.TaxReportInfo tri = tdi.getTaxReportInfo();
				if (tri != null) {
					if (!MiscUtils.isStringNullOrEmpty(tri.getTaxBaseAmt())) {
						jTax.setTaxBaseAmt(Double.valueOf(tri.getTaxBaseAmt()));
					}
					if (!MiscUtils
							.isStringNullOrEmpty(tri.getTaxBaseValCode())) {
						jTax.setTaxBaseVal(tri.getTaxBaseValCode());
					}
				}
				// The child is added whatever fields were filled, so each tax detail entry yields
				// exactly one jurisdiction tax.
				ter.getJurisdictionTaxes().add(jTax);
			}

			// Set after the loop, so an empty detail list gives a total of 0.0.
			ter.setTotalTaxAmt(totalTaxAmt.doubleValue());
		} catch (Exception exc) {
			logger.error(
					"Exception while building the Tax evaluation and Jurisdiction data records: \n",
					exc);
			throw new ControlledActivityException(exc.getMessage(), exc);
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}
}
