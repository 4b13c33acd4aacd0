/*
 * Works out the minimum, maximum and default payment amounts for the master request's payment and
 * stores them as workflow parameters. It loads the payment through the PaymentDao and reads
 * configured amounts from rule text values and application properties. The adjusted due amount
 * comes from the account data document named by the ProcessName parameter, or from the payment
 * itself for PPP billing. A credit balance beyond the configured threshold stops the flow with an
 * error document and return code "Stop"; otherwise the amounts are set and the return code is
 * "CONTINUE". If no customer account document was passed in, the email update is skipped and the
 * due amount is treated as 0.0 unless billing is PPP.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * This class calculates the Default,Minimum and Threshold Amounts and sets in the workflow variables
 * 
 */
public class CalculateAllAmountsFromADRResponseActivity extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;

	/** The Log variable which contains logger information */
	private static Log logger = LogFactory.getLog(CalculateAllAmountsFromADRResponseActivity.class);
	
	/**
	 * Both fields are reassigned at the start of every execute call and are read only there.
	 */
	Payment payment = null;
	private PaymentDao paymentDao = null;
	/**
	 * Rule values for HCDE_Default_Amt_Typ: an empty value or MIN_AMT makes the default the
	 * minimum, ZERO makes it 0, and any other value leaves the default unset.
	 */
	private static final String ZERO_DEFAULT_AMOUNT_TYPE = "ZERO";
	private static final String MIN_DEFAULT_AMOUNT_TYPE = "MIN_AMT";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.minozo.mdw.workflow.activity.ControlledActivity#execute()
	 */
	@Override
	public void execute() throws ControlledActivityException {

		logger.info("CalculateAllAmountsFromADRResponseActivity - execute(+)");

		DocumentReference docRef = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		Double adjustDueAmt = null;
		String minimumAmount = null;
		String maximumAmount = null;
		String defaultAmount = null;
		
		try {
		    	paymentDao = (PaymentDao) ServiceLocator.getInstance()
				.getEJB("com.minozo.epwf.services.dao.PaymentDao");
		payment = paymentDao.getCompletePayment(Long.valueOf(getMasterRequestId()));
		
		SubmitPaymentSubServiceDataDocument submitPaymentSubServiceDataDocument=SubmitPaymentSubServiceDataDocument.Factory.newInstance();
		SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData submitPaymentSubServiceData=SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.Factory.newInstance();

			// For a ProcessName of "X", this reads the parameter "X_CustomerAccountData"; it may
			// hold null, which leaves the wrapper null further down.
			String processName = (String) super
					.getParameterValue("ProcessName")
					+ "_" + "CustomerAccountData";

			docRef = (DocumentReference) getParameterValue(processName);

			// Minimum amount lookup falls back in three steps: the rule with the destination
			// application, then the rule without it, then the DefaultMinPmtAmt property.
			String configuredMinPmtAmt=MiscUtils.getRuleTxtValues(payment.getSourceApplicationCd(), payment.getInputChannelCd(), "MinPmtAmt", payment.getDestApplicationCd());
			if(MiscUtils.isStringNullOrEmpty(configuredMinPmtAmt)){
				configuredMinPmtAmt=MiscUtils.getRuleTxtValues(payment.getSourceApplicationCd(), payment.getInputChannelCd(), "MinPmtAmt");
			}
			if(MiscUtils.isStringNullOrEmpty(configuredMinPmtAmt)){
				configuredMinPmtAmt=MiscUtils.getApplicationProperty("HCDEMaxAllowedPayment", "DefaultMinPmtAmt");
			}

			// When no threshold rule exists, the maximum comes straight from a property chosen by
			// customer type (CON means residential), so the later calls to calculateMaxPmtAmount
			// are skipped because maximumAmount is already set.
			String tresoldPmtAmtFromDb=MiscUtils.getRuleTxtValues(payment.getSourceApplicationCd(), payment.getInputChannelCd(), "ThresholdPmtAmt");
			if(MiscUtils.isStringNullOrEmpty(tresoldPmtAmtFromDb)){
				if(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.name().equalsIgnoreCase(payment.getCustomerTypeCd())){
					maximumAmount=MiscUtils.getApplicationProperty("HCDEMaxAllowedPayment", "ResidentialMaxPaymentAmount");
				}else{
					maximumAmount=MiscUtils.getApplicationProperty("HCDEMaxAllowedPayment", "BusinessMaxPaymentAmount");
				}
			}

			if (docRef != null) {
				acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(
						(AccountDataRetrieverSubServiceDataDocument) super
								.getDocument(docRef));

			}
			
			// Update the email address if it is empty
			if (acctDataRetrieveWrapper != null
					&& MiscUtils.isStringNullOrEmpty(payment.getEmailAdrs())
					&& !MiscUtils.isStringNullOrEmpty(acctDataRetrieveWrapper.getEmail())) {

				// The email is copied only when the payment has none and the account data has one;
				// flushing writes it before the amount logic runs.
				payment.setEmailAdrs(acctDataRetrieveWrapper.getEmail());
				paymentDao.merge(payment);
				paymentDao.flush();
				
			}
			
			// Determine the adjusted due amount
			if (EPWFReferenceDataConstants.Billing_App_Cd.PPP.name().equals(payment.getBillingApplicationCd())) {
				// For PPP billing, the payment's own amount is used as the due amount instead of
				// the account data.
				adjustDueAmt = payment.getPaymentAmt();
			} else if (acctDataRetrieveWrapper != null){
				if(acctDataRetrieveWrapper.getAdjustedDueAmt()==null){
				    adjustDueAmt = 0.0;
				}else{
				    adjustDueAmt = MiscUtils.convertMonetaryTToDouble(acctDataRetrieveWrapper.getAdjustedDueAmt());
				}
			} else {
				adjustDueAmt = 0.0;
			}
			
			logger.info("Adjusted Due Amount from the ADR Response: " + adjustDueAmt);
			
			// Set the Minimum,Maximum and Default amount
			if(new BigDecimal(adjustDueAmt).compareTo(new BigDecimal(0)) <= 0){

				// if the Credit Balance is less than the allowed amount, stop the payment.
				if(!MiscUtils.isStringNullOrEmpty(tresoldPmtAmtFromDb) && new BigDecimal(adjustDueAmt).subtract(new BigDecimal(configuredMinPmtAmt)).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(new BigDecimal(tresoldPmtAmtFromDb).multiply(new BigDecimal(-1)))<0){
					
					// Reached when the due amount is zero or a credit, a threshold is configured,
					// and the due amount minus the minimum, rounded to 2 places, is below the
					// negative threshold. For example, due -100, minimum 5 and threshold 100 give
					// -105 < -100, so the flow stops.
					SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[] errorList = new SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[1];
					errorList[0] = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList.Factory.newInstance();
					errorList[0].setErrorCode("10076");
					errorList[0].setErrorMessage("Account has enough credit amount, No more credit amount is allowed");
					submitPaymentSubServiceData.setErrorListArray(errorList);
					submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
					super.setParameterValueAsDocument("SubmitPmtSubSvcData", XmlObject.class.getName(), submitPaymentSubServiceDataDocument);
					super.setReturnCode("Stop");
					return;
				
				}
				// Zero or credit balance: the minimum stays the configured minimum, and the
				// default depends on the rule type.
				String defalutAmttype=MiscUtils.getRuleTxtValues(payment.getSourceApplicationCd(), payment.getInputChannelCd(), "HCDE_Default_Amt_Typ");
				minimumAmount = configuredMinPmtAmt;
				if (MiscUtils.isStringNullOrEmpty(maximumAmount)) {
				    maximumAmount = calculateMaxPmtAmount(adjustDueAmt,tresoldPmtAmtFromDb);
				}
				
				if(MiscUtils.isStringNullOrEmpty(defalutAmttype) || MIN_DEFAULT_AMOUNT_TYPE.equals(defalutAmttype)){
					// Default Amount -> Minimum 
					defaultAmount=configuredMinPmtAmt;
				}else if(ZERO_DEFAULT_AMOUNT_TYPE.equals(defalutAmttype)){
					// Default Amount -> Zero
					defaultAmount=String.valueOf(new BigDecimal(0));
				}
			}else if(new BigDecimal(adjustDueAmt).compareTo(new BigDecimal(0)) > 0 && new BigDecimal(adjustDueAmt).compareTo(new BigDecimal(configuredMinPmtAmt)) < 0 ){
				// Due amount is positive but below the configured minimum, for example 3.5 with a
				// minimum of 5. The minimum and the default both become the due amount, so the
				// customer is not asked for more than is owed.
				minimumAmount = String.valueOf(adjustDueAmt);
				if (MiscUtils.isStringNullOrEmpty(maximumAmount)) {
				    maximumAmount = calculateMaxPmtAmount(adjustDueAmt,tresoldPmtAmtFromDb);
				}
				defaultAmount = String.valueOf(adjustDueAmt);
			}else if(new BigDecimal(adjustDueAmt).compareTo(new BigDecimal(configuredMinPmtAmt)) >= 0){
				// Due amount is at least the configured minimum: the minimum is the configured
				// value and the default is the full due amount.
				minimumAmount = configuredMinPmtAmt;
				if(MiscUtils.isStringNullOrEmpty(maximumAmount)){
				    maximumAmount = calculateMaxPmtAmount(adjustDueAmt, tresoldPmtAmtFromDb);
				}
				defaultAmount = String.valueOf(adjustDueAmt);
			}
			
			// Each parameter is written only when a value was derived, so an unrecognised default
			// type leaves InitiatePaymentSessionService_PmtAmount untouched.
			if(!MiscUtils.isStringNullOrEmpty(minimumAmount)){
				logger.info("Minimum Payment Amount: " + minimumAmount);
				super.setParameterValue("InitiatePaymentSessionService_MinPmtAmount",minimumAmount);
			}
			if(!MiscUtils.isStringNullOrEmpty(maximumAmount)){
				logger.info("Maximum Payment Amount:" + maximumAmount);
				super.setParameterValue("InitiatePaymentSessionService_TresholdPmtAmount",maximumAmount);
			}
			if(!MiscUtils.isStringNullOrEmpty(defaultAmount)){
				logger.info("Default Payment Amount:" + defaultAmount);
				super.setParameterValue("InitiatePaymentSessionService_PmtAmount",defaultAmount );
			}
			
			// Not reached on the Stop path, which returns early.
			super.setReturnCode("CONTINUE");
			
		} catch (Exception e) {
			logger.error("Exception Occured in CalculateAllAmountsFromADRResponseActivity", e);
			// Any failure, including a non-numeric configured amount, is wrapped so the workflow
			// sees a ControlledActivityException.
			throw new ControlledActivityException(
					"Caught exception in CalculateAllAmountsFromADRResponseActivity",
					e);
		}
		// Skipped when the Stop path returns or an exception is thrown.
		logger.info("CalculateAllAmountsFromADRResponseActivity - execute(-)");
	}

	/**
	 * The maximum is the due amount plus the threshold, rounded half-up to 2 places, capped by the
	 * MaxPaymentAmount property when that property is present.
	 */
	private String calculateMaxPmtAmount(Double adjustDueAmt,
	        String tresoldPmtAmtFromDb) {
	
		String maximumPaymentAmount=null;
		BigDecimal maxPmtAmtCalculated=new BigDecimal(adjustDueAmt).add(new BigDecimal(tresoldPmtAmtFromDb)).setScale(2, BigDecimal.ROUND_HALF_UP);
		String allowedMaxPmtAmt=(MiscUtils.getApplicationProperty("HCDEMaxAllowedPayment", "MaxPaymentAmount"));
		
		// For example, due 50 and threshold 200 give 250.00; with a cap of 1000 the result is
		// "250.00", while with a cap of 200 it is "200". When the property is absent, the
		// calculated value is returned uncapped.
		if(allowedMaxPmtAmt!=null && maxPmtAmtCalculated.compareTo(new BigDecimal(allowedMaxPmtAmt).setScale(2, BigDecimal.ROUND_HALF_UP))>=0){
			maximumPaymentAmount=new BigDecimal(allowedMaxPmtAmt).toString();
		}else{
			maximumPaymentAmount=String.valueOf(maxPmtAmtCalculated);
		}
		
	        return maximumPaymentAmount;
    }



	
}
