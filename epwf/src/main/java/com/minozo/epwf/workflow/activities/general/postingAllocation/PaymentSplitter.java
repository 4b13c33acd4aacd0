/*
 * Splits a customer payment across billing accounts and system entities as one workflow activity
 * step. execute reads the customer account document and default billing application id from
 * process parameters, turns each entity allocation into a PaymentSplitterEntity, and fetches a
 * split rule keyed by location state and lifeline codes. PaymentSplitterRulesProcessor then
 * computes posting and system splits. It runs once for the payment amount, or, when the pending
 * due amount exceeds the payment, twice, with the results paired per account and entity through
 * getPAEntitybyId and getSysAllcEntitybyId and subtracted. Results are written back into the
 * account document parameter, and the accumulated execution log is stored as its own parameter at
 * the end of execute.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.data.PaymentSplitterEntity;
import com.minozo.epwf.model.data.PostingAllocationEntity;
import com.minozo.epwf.services.cache.PaymentSplitRulesCache;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.EntityAllocation;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PostingAllocation;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.SystemEntityAllocation;
import com.minozo.mdw.model.StringDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs as a controlled workflow activity: execute reads all of its inputs from named process
 * parameters and writes its outputs back to them.
 */
@SuppressWarnings("restriction")
public class PaymentSplitter extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(PaymentSplitter.class);
	List<ErrorList> consolidatedErrors = new ArrayList<ErrorList>();

	/**
	 * When the account document or the default billing application id is missing, execute only
	 * stores an empty execution log. Rule lookup and splitting failures are caught and written to
	 * the execution log rather than thrown, but the entity copy loop runs outside those try
	 * blocks.
	 */
	public void execute() throws ControlledActivityException {

		// Get the customer account data from the parameter
		DocumentReference docRef = null;
		// Wrapper for xml bean
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		// Get customer account data and default billing application id
		docRef = (DocumentReference) getParameterValue("PostingAllocationProcess_CustomerAccountData");
		// Passed unchanged to every PaymentSplitterRulesProcessor run, and must be non-empty
		// together with the document for any splitting to happen.
		String defaultBillingAppCd = (String) super
				.getParameterValue("PostingAllocationProcess_BillingApplicationId");

		// Temporary variables
		String stateCd = null;
		String lifelineCd = null;
		List<EntityAllocation> adrEntities = null;
		String rule = null;
		String paymentAmt = null;

		
		// Arraylist for Payment Splitter Input 
		ArrayList<PaymentSplitterEntity> paymentSplitterEntities = new ArrayList<PaymentSplitterEntity>();
		
		// Arraylist for Payment Splitter Output 
		ArrayList<PostingAllocationEntity> splitterPostingAllcEntities = new ArrayList<PostingAllocationEntity>();
		// Hold the second-pass results, which are used only when the pending due amount exceeds
		// the payment.
		ArrayList<PostingAllocationEntity> splitterPostingAllcEntities1 = new ArrayList<PostingAllocationEntity>();
		ArrayList<PostingAllocationEntity> splitterPostingAllcEntities2 = new ArrayList<PostingAllocationEntity>();

		// Assigned from processor output in whichever branch runs; the 1 and 2 variants belong to
		// the two-pass branch.
		ArrayList<PaymentSplitterEntity> systemEntitiesAllcs;
		ArrayList<PaymentSplitterEntity> systemEntitiesAllcs1;
		ArrayList<PaymentSplitterEntity> systemEntitiesAllcs2;

		// Execution log
		StringBuffer log = new StringBuffer();
		// Execute is account doc is not null
		if (docRef != null && !MiscUtils.isStringNullOrEmpty(defaultBillingAppCd)) {
			// Read the document object
			AccountDataRetrieverSubServiceDataDocument doc = (AccountDataRetrieverSubServiceDataDocument) super
					.getDocument(docRef);
			// Init the wrapper
			acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(doc);

			if (acctDataRetrieveWrapper != null) {
				// Get payment amount
				paymentAmt = (String) super
						.getParameterValue("PostingAllocationProcess_PaymentAmount");

				// Get location state cd, lifeline cd
				if (!MiscUtils.isStringNullOrEmpty(acctDataRetrieveWrapper.getLocationStateCode())) {
					stateCd = acctDataRetrieveWrapper.getLocationStateCode();
				}

				// A missing lifeline code defaults to "N", so the rule key always has a lifeline
				// part and the lifeline check further down cannot fail.
				lifelineCd = acctDataRetrieveWrapper.getLifeLineCode();
				if (MiscUtils.isStringNullOrEmpty(lifelineCd)) {
					lifelineCd = "N";
				}

				// Get entities & populate into PaymentSplitterEntity objects
				adrEntities = acctDataRetrieveWrapper.getEntityAllocationList();
				// With no entity allocations the list stays empty, and execution falls through to
				// the not-enough-info branch instead of splitting.
				if (adrEntities != null && adrEntities.size() > 0) {
					for (EntityAllocation ea : adrEntities) {
						PaymentSplitterEntity psEntity = new PaymentSplitterEntity();
						psEntity.setEntityId(ea.getEntityId());
						psEntity.setEntityBillingAccountId(ea.getEntityBillingAccountId());
						psEntity.setEntityBillingAppCd(ea.getEntityBillingAppCd());
						psEntity.setEntityCode(ea.getEntityCode());
						psEntity.setEntityType(ea.getEntityType());
						// Past-due and current-due amounts are read without a null check, and
						// since this loop sits outside the try blocks any exception here leaves
						// execute; the partial write-off amount is copied only when present.
						psEntity.setPastDueAmount(ea.getPastDueAmount().getBigDecimalValue());
						psEntity.setCurrentDueAmount(ea.getCurrentDueAmount().getBigDecimalValue());
						if (ea.getPWOAmt() != null && ea.getPWOAmt().getBigDecimalValue() != null) {
							psEntity.setPartialWriteOffAmount(ea.getPWOAmt()
									.getBigDecimalValue());
						}

						paymentSplitterEntities.add(psEntity);
					}
				}

				// If state cd, lifeline cd are not null, proceed for rules processing. else log info and proceed.
				if (!MiscUtils.isStringNullOrEmpty(stateCd)
						&& !MiscUtils.isStringNullOrEmpty(lifelineCd)
						&& paymentSplitterEntities != null && paymentSplitterEntities.size() > 0) {

					// Get payment split rule from cache
					PaymentSplitRulesCache ruleCache = PaymentSplitRulesCache.getInstance();

					// Rules are looked up per pair of state code and lifeline code.
					String key = ruleCache.buildKey(stateCd, lifelineCd);

					// Any exception from the cache is logged, including the one thrown when
					// getPaymentSplitRule returns null. rule then stays null, which routes to the
					// Rule/PmtAmt unavailable message below.
					try {
						rule = ruleCache.getPaymentSplitRule(key).getRulesInfoText();
					} catch (Exception e) {
						log = appendErrToLog(log, logger, "Failed to get rule for state: "
								+ stateCd + "; lifelineCd: " + lifelineCd
								+ "; billingAccountId: " + acctDataRetrieveWrapper.getBillingAccntId()
								+ "): " + e.getMessage());
					}

					// Both a rule text and a payment amount are required. The payment string is
					// later parsed with new BigDecimal, so a non-numeric value throws inside the
					// try and is logged.
					if (!MiscUtils.isStringNullOrEmpty(rule)
							&& !MiscUtils.isStringNullOrEmpty(paymentAmt)) {
						logger.info("Initializing Payment Splitter...");

						logger.info("Billing Account Id for Payment Splitter: "
								+ acctDataRetrieveWrapper.getBillingAccntId()
								+ "\t"
								+ "State Cd: "
								+ stateCd
								+ "\t"
								+ "Lifeline Cd: "
								+ lifelineCd
								+ "\t" + "Payment Amount: " + paymentAmt);

						logger.info("Rule: " + rule);

						try {

							// Execute payment splitter rules engine
							int splitReq = 0;

							// splitReq stays 0 when the document has no pending due amount, so
							// that case takes the single-pass branch as if pending equalled
							// payment.
							if (acctDataRetrieveWrapper.getPedingDueAmt() != null
									&& acctDataRetrieveWrapper.getPedingDueAmt()
											.getBigDecimalValue() != null) {

									/* 	Compare the pending due amount in the ADR with 
									 	payment amount passed in the input message to decide 
									 	how the splits on current due and pastdue on entity 
									 	level are calculated. */
									splitReq = acctDataRetrieveWrapper
										.getPedingDueAmt().getBigDecimalValue()
										.setScale(2, RoundingMode.HALF_UP)
										.compareTo(new BigDecimal(paymentAmt).setScale(2, RoundingMode.HALF_UP));
							}

							// Both sides are rounded HALF_UP to two places before comparing. For
							// example, pending 25.004 and payment "25" both become 25.00,
							// compareTo gives 0, and the payment is split once directly.
							if (splitReq <= 0) {
								/*Payment splitter takes the Payment Amount (the Pending Amount does not exceed it in this case)
								  It uses the Payment Split Rules and Payment Split Entities (Current, PastDue) to calculate
								  the PostingSplits and SystemSplits for the payment amount
								 */
								PaymentSplitterRulesProcessor processor = new PaymentSplitterRulesProcessor(
										rule, paymentSplitterEntities,
										new BigDecimal(paymentAmt).setScale(2, RoundingMode.HALF_UP),
										defaultBillingAppCd);

								// Output slots as used here: index 0 is log text, index 1 the
								// posting allocation list, and index 2 the system entity
								// allocation list.
								Object[] output = processor
										.getOutputData();
								log.append(output[0]);
								splitterPostingAllcEntities = (ArrayList<PostingAllocationEntity>) output[1];

								// Populate the posting allocation list into the document object
								PostingAllocation[] postingAllocationADR = new PostingAllocation[splitterPostingAllcEntities
										.size()];

								// Change the list of posting allocation form payment splitter output in XMLBeans
								int loop = 0;
								// Each posting split becomes one PostingAllocation in the same
								// order, and its amount is written as the BigDecimal's string
								// form.
								for (PostingAllocationEntity paEntity : splitterPostingAllcEntities) {
									postingAllocationADR[loop] = PostingAllocation.Factory
											.newInstance();
									postingAllocationADR[loop].setBillingAccntId(paEntity
											.getBillingAppAcctId());
									postingAllocationADR[loop]
											.setBillingAppId(AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PostingAllocation.BillingAppId.Enum
													.forString(paEntity.getBillingAppCd()));
									postingAllocationADR[loop]
											.setAmount(paEntity.getTotalAmt() + "");
									loop++;
								}

								// Update the xml bean with the updated posting allocation entities
								acctDataRetrieveWrapper
										.setPostingAllocationList(postingAllocationADR);

								// Populate the system entity allocation list into the document object
								systemEntitiesAllcs = (ArrayList<PaymentSplitterEntity>) output[2];

								// When the processor returns no system list, the document's
								// existing system entity allocations are left as they were.
								if (systemEntitiesAllcs != null) {
									SystemEntityAllocation[] sysEntAllcADR = new SystemEntityAllocation[systemEntitiesAllcs
											.size()];

									// Change the list of system allocation form payment splitter output in XMLBeans
									int loopSysEntAllc = 0;
									for (PaymentSplitterEntity ea : systemEntitiesAllcs) {
										sysEntAllcADR[loopSysEntAllc] = SystemEntityAllocation.Factory
												.newInstance();
										sysEntAllcADR[loopSysEntAllc].setEntityId(ea
												.getEntityId());
										sysEntAllcADR[loopSysEntAllc].setEntityCode(ea
												.getEntityCode());
										sysEntAllcADR[loopSysEntAllc].setEntityType(ea
												.getEntityType());
										sysEntAllcADR[loopSysEntAllc]
												.setEntityBillingAccountId(ea
														.getEntityBillingAccountId());
										// The billing app code is converted with toString before
										// the schema enum lookup, so a null code throws here and
										// lands in the catch below.
										sysEntAllcADR[loopSysEntAllc]
												.setEntityBillingAppCd(SystemEntityAllocation.EntityBillingAppCd.Enum
														.forString((ea
																.getEntityBillingAppCd())
																.toString()));
										// Every amount is wrapped as a USD monetary value, taken
										// as the processor left it on the entity.
										MonetaryT mPdm = MonetaryT.Factory.newInstance();
										mPdm.setCurrency("USD");
										mPdm.setBigDecimalValue(ea.getPastDueAmount());
										sysEntAllcADR[loopSysEntAllc].setPastDueAmount(mPdm);

										MonetaryT mCdm = MonetaryT.Factory.newInstance();
										mCdm.setCurrency("USD");
										mCdm.setBigDecimalValue(ea.getCurrentDueAmount());
										sysEntAllcADR[loopSysEntAllc].setCurrentDueAmount(mCdm);

										MonetaryT mPwom = MonetaryT.Factory.newInstance();
										mPwom.setCurrency("USD");
										mPwom.setBigDecimalValue(ea.getPartialWriteOffAmount());
										sysEntAllcADR[loopSysEntAllc].setPWOAmt(mPwom);

										MonetaryT mOpm = MonetaryT.Factory.newInstance();
										mOpm.setCurrency("USD");
										mOpm.setBigDecimalValue(ea.getOverPaymentAmount());
										sysEntAllcADR[loopSysEntAllc].setOverPmtAmt(mOpm);

										loopSysEntAllc++;
									}

									// Update the xml bean with the updated system allocation entities
									acctDataRetrieveWrapper
											.setSystemEntityAllocationList(sysEntAllcADR);
								}

								// Update the param with the updated account object
								super.setParameterValueAsDocument(
										"PostingAllocationProcess_CustomerAccountData",
										"org.apache.xmlbeans.XmlObject",
										acctDataRetrieveWrapper.getXmlBean());
							} else { // Case when Pending Amount > Payment Amount
								/*Payment splitter is called multiple times from here 
								 * 1. Once with pending Amount
								 * 2. Once with pending Amount - payment amount
								 * 3. Finaly, subtract it to get the new value for splits
								 */
								
								PaymentSplitterRulesProcessor processor1 = new PaymentSplitterRulesProcessor(
										rule,
										paymentSplitterEntities,
										acctDataRetrieveWrapper.getPedingDueAmt()
												.getBigDecimalValue()
												.setScale(2, RoundingMode.HALF_UP), defaultBillingAppCd);

								// The first pass splits the whole pending due amount, for example
								// 100.00.
								Object[] output1 = processor1
										.getOutputData();
								// The execution log gets a labelled section for each pass,
								// followed by that processor's own log text.
								log.append("\n");
								log.append("***Calculating Split amounts for Total Pending Amount:"
										+ acctDataRetrieveWrapper
												.getPedingDueAmt()
												.getBigDecimalValue()
												.setScale(2, RoundingMode.HALF_UP)
										+ "***");
								log.append("\n");
								log.append(output1[0]);
								splitterPostingAllcEntities1 = (ArrayList<PostingAllocationEntity>) output1[1];
								systemEntitiesAllcs1 = (ArrayList<PaymentSplitterEntity>) output1[2];

								// The second pass splits what would remain after this payment, for
								// example 100.00 - 30.00 = 70.00. The final split for the payment
								// is the first pass minus this one.
								PaymentSplitterRulesProcessor processor2 = new PaymentSplitterRulesProcessor(
										rule,
										paymentSplitterEntities,
										acctDataRetrieveWrapper
												.getPedingDueAmt()
												.getBigDecimalValue()
												.setScale(2, RoundingMode.HALF_UP)
												.subtract(
														new BigDecimal(paymentAmt)
																.setScale(2, RoundingMode.HALF_UP)), defaultBillingAppCd);

								Object[] output2 = processor2
										.getOutputData();
								log.append("\n");
								log.append("***Calculating Split amounts for Total Pending Amount - Current Payment Amount:"
										+ acctDataRetrieveWrapper
												.getPedingDueAmt()
												.getBigDecimalValue()
												.setScale(2, RoundingMode.HALF_UP)
												.subtract(
														new BigDecimal(paymentAmt)
																.setScale(2, RoundingMode.HALF_UP))
										+ "***");
								log.append("\n");
								log.append(output2[0]);
								splitterPostingAllcEntities2 = (ArrayList<PostingAllocationEntity>) output2[1];
								systemEntitiesAllcs2 = (ArrayList<PaymentSplitterEntity>) output2[2];

								// Populate the posting allocation list into the document object
								PostingAllocation[] postingAllocationADR = new PostingAllocation[splitterPostingAllcEntities1
										.size()];

								// Change the list of posting allocation form payment splitter output in XMLBeans
								log.append("\n");
								log.append("***Final Allocation Split amounts are***");
								int loop = 0;
								// Pairs each first-pass account with the second-pass entry that
								// has the same account id and app code. For example, 60.00 in the
								// first pass and 40.00 in the second gives 20.00 for this payment.
								// Output follows first-pass order, so an account present only in
								// the second pass is not written.
								for (PostingAllocationEntity paEntity1 : splitterPostingAllcEntities1) {
									// When no pair exists this returns null and the subtraction
									// below throws. The outer catch logs it, and the account
									// document parameter is then not set again.
									PostingAllocationEntity paEntity2 = getPAEntitybyId(
											paEntity1,
											splitterPostingAllcEntities2);
									postingAllocationADR[loop] = PostingAllocation.Factory
											.newInstance();
									postingAllocationADR[loop].setBillingAccntId(paEntity1
											.getBillingAppAcctId());
									postingAllocationADR[loop]
											.setBillingAppId(AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PostingAllocation.BillingAppId.Enum
													.forString(paEntity1.getBillingAppCd()));
									postingAllocationADR[loop]
											.setAmount((paEntity1.getTotalAmt()
													.subtract(paEntity2.getTotalAmt()))
													+ "");
									// Each final allocation is echoed into the execution log under
									// the final-split header.
									log.append("\n");
									log.append("Billing Account Id: "
											+ postingAllocationADR[loop].getBillingAccntId()
											+ "; Billing App Cd: "
											+ postingAllocationADR[loop].getBillingAppId()
											+ "; Amount: "
											+ postingAllocationADR[loop].getAmount());

									loop++;
								}

								// Update the xml bean with the updated posting allocation entities
								acctDataRetrieveWrapper
										.setPostingAllocationList(postingAllocationADR);

								// Populate the system entity allocation list into the document object
								if (systemEntitiesAllcs1 != null) {
									SystemEntityAllocation[] sysEntAllcADR = new SystemEntityAllocation[systemEntitiesAllcs1
											.size()];

									// Change the list of system allocation form payment splitter output in XMLBeans
									int loopSysEntAllc = 0;
									// System entities are paired by entity id, and each of the
									// four amounts is the first-pass value minus the second-pass
									// value, for example past due 50.00 - 35.00 = 15.00.
									for (PaymentSplitterEntity ea1 : systemEntitiesAllcs1) {
										// As with posting splits, a missing partner or a null
										// amount on either side throws and is handled by the outer
										// catch.
										PaymentSplitterEntity ea2 = getSysAllcEntitybyId(
												ea1, systemEntitiesAllcs2);
										sysEntAllcADR[loopSysEntAllc] = SystemEntityAllocation.Factory
												.newInstance();
										sysEntAllcADR[loopSysEntAllc].setEntityId(ea1
												.getEntityId());
										sysEntAllcADR[loopSysEntAllc].setEntityCode(ea1
												.getEntityCode());
										sysEntAllcADR[loopSysEntAllc].setEntityType(ea1
												.getEntityType());
										sysEntAllcADR[loopSysEntAllc]
												.setEntityBillingAccountId(ea1
														.getEntityBillingAccountId());
										sysEntAllcADR[loopSysEntAllc]
												.setEntityBillingAppCd(SystemEntityAllocation.EntityBillingAppCd.Enum
														.forString((ea1
																.getEntityBillingAppCd())
																.toString()));

										MonetaryT mPdm = MonetaryT.Factory.newInstance();
										mPdm.setCurrency("USD");
										mPdm.setBigDecimalValue(ea1.getPastDueAmount()
												.subtract(ea2.getPastDueAmount()));
										sysEntAllcADR[loopSysEntAllc].setPastDueAmount(mPdm);

										MonetaryT mCdm = MonetaryT.Factory.newInstance();
										mCdm.setCurrency("USD");
										mCdm.setBigDecimalValue(ea1.getCurrentDueAmount()
												.subtract(ea2.getCurrentDueAmount()));
										sysEntAllcADR[loopSysEntAllc].setCurrentDueAmount(mCdm);

										MonetaryT mPwom = MonetaryT.Factory.newInstance();
										mPwom.setCurrency("USD");
										mPwom.setBigDecimalValue(ea1
												.getPartialWriteOffAmount()
												.subtract(ea2.getPartialWriteOffAmount()));
										sysEntAllcADR[loopSysEntAllc].setPWOAmt(mPwom);

										MonetaryT mOpm = MonetaryT.Factory.newInstance();
										mOpm.setCurrency("USD");
										mOpm.setBigDecimalValue(ea1.getOverPaymentAmount()
												.subtract(ea2.getOverPaymentAmount()));
										sysEntAllcADR[loopSysEntAllc].setOverPmtAmt(mOpm);

										loopSysEntAllc++;
									}

									// Update the xml bean with the updated system allocation entities
									acctDataRetrieveWrapper
											.setSystemEntityAllocationList(sysEntAllcADR);
								}

								// Update the param with the updated account object
								super.setParameterValueAsDocument(
										"PostingAllocationProcess_CustomerAccountData",
										"org.apache.xmlbeans.XmlObject",
										acctDataRetrieveWrapper.getXmlBean());
							}
						} catch (Exception e) {
							// Any exception from either branch is logged with the billing account
							// id. The account data parameter is then not rewritten, but the
							// execution log is still stored below.
							log = appendErrToLog(log, logger,
									"Exception occured while execute payment splitter("
											+ acctDataRetrieveWrapper.getBillingAccntId() + "): "
											+ e.getMessage());
						}
					} else {
						log = appendErrToLog(log, logger,
								"Not enough info to call Payment Splitter("
										+ acctDataRetrieveWrapper.getBillingAccntId()
										+ "): "
										+ ". Rule/PmtAmt unavailable");
					}
				} else {
					// Reached when the state code is empty or no entity allocations were read. The
					// inputs are logged as errors so the cause can be seen in the execution log.
					log = appendErrToLog(log, logger,
							"Not enough info to call Payment Splitter...");
					log = appendErrToLog(log, logger,
							"Billing Account Id for Payment Splitter: "
									+ acctDataRetrieveWrapper.getBillingAccntId()
									+ "\t"
									+ "State Cd: "
									+ stateCd
									+ "\t"
									+ "Lifeline Cd: "
									+ lifelineCd
									+ "\t"
									+ "Payment Amount: " + paymentAmt);
				}
			}
		}

		// Set execution log
		super.setParameterValueAsDocument("PostingAllocationProcess_RulesExecutionLog",
				StringDocument.class.getName(), log.toString());
	}

	/**
	 * Writes the text to the error log and appends it to the execution buffer with no separator,
	 * so consecutive messages run together. Returns the same buffer, which callers reassign.
	 */
	private StringBuffer appendErrToLog(StringBuffer log, Log logger, String text) {
		logger.error(text);
		log.append(text);
		return log;
	}

	/**
	 * Finds the first entry that matches both the billing account id and the billing app code, and
	 * returns a new entity holding only those two fields and the total amount. Returns null when
	 * searchPA, its id or its code is null, or when nothing matches.
	 */
	public PostingAllocationEntity getPAEntitybyId(
			PostingAllocationEntity searchPA,
			ArrayList<PostingAllocationEntity> paList) {

		PostingAllocationEntity pa = null;

		for (PostingAllocationEntity paLoop : paList) {
			if (searchPA != null && paLoop != null
					&& searchPA.getBillingAppAcctId() != null
					&& searchPA.getBillingAppAcctId().equals(
							paLoop.getBillingAppAcctId())
					&& searchPA.getBillingAppCd() != null
					&& searchPA.getBillingAppCd().equals(paLoop.getBillingAppCd())) {

				pa = new PostingAllocationEntity();
				pa.setBillingAppAcctId(paLoop.getBillingAppAcctId());
				pa.setBillingAppCd(paLoop.getBillingAppCd());
				pa.setTotalAmt(paLoop.getTotalAmt());

				break;
			}
		}

		return pa;
	}

	/**
	 * Returns a new entity copying every field of the first list entry whose entity id matches
	 * searchEA by ==, or null when searchEA is null or no entry matches.
	 */
	public PaymentSplitterEntity getSysAllcEntitybyId(
			PaymentSplitterEntity searchEA, ArrayList<PaymentSplitterEntity> eaList) {
		PaymentSplitterEntity ea = null;

		for (PaymentSplitterEntity eaLoop : eaList) {
			if (searchEA != null && eaLoop != null
					&& searchEA.getEntityId() == eaLoop.getEntityId()) {

				ea = new PaymentSplitterEntity();
				ea.setEntityId(eaLoop.getEntityId());
				ea.setEntityCode(eaLoop.getEntityCode());
				ea.setEntityType(eaLoop.getEntityType());
				ea.setEntityBillingAccountId(eaLoop.getEntityBillingAccountId());
				ea.setEntityBillingAppCd(eaLoop.getEntityBillingAppCd());

				ea.setPastDueAmount(eaLoop.getPastDueAmount());
				ea.setCurrentDueAmount(eaLoop.getCurrentDueAmount());
				ea.setPartialWriteOffAmount(eaLoop.getPartialWriteOffAmount());
				ea.setOverPaymentAmount(eaLoop.getOverPaymentAmount());

				break;
			}
		}

		return ea;
	}
}
