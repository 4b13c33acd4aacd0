/*
 * Decides whether a failed auto-pay enrollment request (ER) should be un-enrolled, using the
 * payment processor response code on the stage vendor transaction whose id is the process's master
 * request id. execute reads the ER from a process variable and asks checkIfUnEnrolmentRequired for
 * a decision, then sets the return code to YES or NO. Some codes send the ER to DOCS fallout
 * instead: raiseDocsFallout saves the ER with Error status, polls until it can be read back, and
 * launches DocsFalloutSubProcess. The sentToDocs field carries that outcome from the check back to
 * execute.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.processor.walletmgmt.EnrollAndUnEnrollAutoPayProcessor;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This activity class is used for determining if un enrollment of ER is
 * required as per the rules.
 * DOCS Fall out is raised for certain R0X codes.
 */

public class CheckForUnEnrolmentEligibility extends ControlledActivityImpl
{

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(CheckForUnEnrolmentEligibility.class);
	
	// Property manager for the R0X and LTR code properties
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	

	/**
	 * Starts false and is only set to true, by the DOCS-list and R01 branches once
	 * raiseDocsFallout has run; execute then skips saving the ER as Failed, because it was already
	 * saved with Error status.
	 */
	boolean sentToDocs = false;

	public void execute() throws ControlledActivityException
	{
		

		DocumentReference documentRefMap = (DocumentReference) super.getParameterValue("NachaComplianceProcess_ERRecordObj");
		// The ER object read here is the one the check mutates (description, account number,
		// account type), and the same object is saved or written back afterwards.
		EnrollmentRequest enrollmentDetail = (EnrollmentRequest) getDocument(documentRefMap);
	
		boolean issueUnEnrolmentOrder = false;		

		try
		{
			// Instantiate the Enrollment Request Data Access Object for
			// persisting data
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
											
				// This gives three outcomes: YES to un-enroll, NO after a DOCS fallout, or NO with
				// the ER saved as Failed.
				issueUnEnrolmentOrder = checkIfUnEnrolmentRequired(enrollmentDetail);				
				logger.info("sentToDocs in unenrollment--> "+sentToDocs);
				if (issueUnEnrolmentOrder){
					// Writes the ER back into the same process variable so later activities in the
					// YES path see this object.
					super.setParameterValueAsDocument("NachaComplianceProcess_ERRecordObj", Object.class.getName(), enrollmentDetail);
					super.setReturnCode("YES");
					}
				else{
					// Don't issue an order here.
					if(sentToDocs){
							super.setReturnCode("NO");}
					else{
							// Here the check returned false without raising fallout, so its reason
							// text (e.g. "R28- BI.RoutingCd != NSF.RoutingCd") is persisted with
							// Failed status.
							enrollmentDetail.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.toString());
							String responseError = enrollmentDetail.getResponseErrorDesc();
							enrollmentDetail.setResponseErrorDesc(responseError);
							enrollmentRequestDao.createEntity(enrollmentDetail);
							super.setReturnCode("NO");
					}
				}

					
		}
		catch (Exception e)
		{
			logger.error("Exception occured in CheckForUnEnrolmentEligibility activity");
			// Every failure in the lookup, DAO calls, property parsing or the check itself
			// surfaces as a ControlledActivityException carrying the cause.
			throw new ControlledActivityException("Caught exception in CheckForUnEnrolmentEligibility activity", e);
		}
	}

	/**
	 * Description: Decides from the payment processor response code of the
	 * stage vendor transaction whether the ER has to be un enrolled
	 * 
	 * @param enrollmentDetail
	 * @return boolean
	 * @throws Exception
	 */

	private boolean checkIfUnEnrolmentRequired(EnrollmentRequest enrollmentDetail) throws Exception
	{

		String prevBankRoutingCd = null;

		String prevBankAcctNum =null;
		String prevBankAcctTyp =null;
		
		logger.info("checkIfUnEnrolmentRequired(+)");

		// The master request id must be numeric; for example "12345" becomes 12345L, while any
		// other value throws NumberFormatException, which execute wraps.
		Long stageVendorTransId = Long.valueOf(super.getMasterRequestId());
		
		
		//Load the R0X codes from custom properties
		String unEnrollR0XCodes = propMgr.getStringProperty(
				"LTRCodes",
				"UnEnrollR0XCodes");
		
		List<String> unEnrollR0XCodesList = null; 
		
		// The split does not trim, so a property of "R05, R06" yields "R05" and " R06", and a
		// response code of "R06" would not match the second entry.
		if(unEnrollR0XCodes!=null)
		unEnrollR0XCodesList =Arrays.asList(unEnrollR0XCodes.split(","));
		
		//Load the DOCS R0X codes from custom properties
		String docsR0XCodes = propMgr.getStringProperty(
						"LTRCodes",
						"DOCSR0XCodes");
				
		List<String> docsR0XCodesList = null; 
				
		if(docsR0XCodes!=null)
		      docsR0XCodesList =Arrays.asList(docsR0XCodes.split(","));
		
		
		StageVendorTransactionDAO stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		
		List<StageVendorTransaction> stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
		
		// Only the first matching record is used; with none, control drops to the end and returns
		// false with the "MISC" reason.
		if (stageVendorTransList != null && stageVendorTransList.size() > 0)
		{

			// The branches run in a fixed order: a code listed in UnEnrollR0XCodes wins over the
			// DOCS list, and both lists win over the single-code R0XCodes properties checked
			// below.
			StageVendorTransaction stageVendorTransRec = stageVendorTransList.get(0);

			prevBankAcctNum = stageVendorTransRec.getBankAcctNum();
			 
			prevBankRoutingCd = stageVendorTransRec.getPrevBankRoutingCd();
			
			//This if block checks for any R0X code if its present
			//in the property "UnEnrollR0XCodes". For these the straight UnEnrollment is done.
			
			if(unEnrollR0XCodesList != null
					&& unEnrollR0XCodesList.contains(stageVendorTransRec.getPaymentProcessorResponseCd())){
			    logger.info("Called : Straight UnEnroll for certain R0X codes");
				return true;
				}
			
			else if(docsR0XCodesList != null
					&& docsR0XCodesList.contains(stageVendorTransRec.getPaymentProcessorResponseCd())){
			    logger.info("Called : Straight DOCS Issue for certain R0X codes");
				// The DOCS-list path overwrites the ER's account number with the stage record's,
				// fills a blank account type from the original payment, raises fallout and reports
				// no un-enrollment.
				enrollmentDetail.setResponseErrorDesc("Straight-SentTODOCS for certain R0X");
				enrollmentDetail.setBankAccountNumber(prevBankAcctNum);
				logger.info("Print acct type-> "+enrollmentDetail.getBankAccountType());
				if(enrollmentDetail.getBankAccountType()==null || "".equals(enrollmentDetail.getBankAccountType())){
					logger.info("payment id is --> "+stageVendorTransRec.getOriginalPaymentId());
					// The account type stays blank when there is no original payment id or the
					// payment lookup returns nothing.
					if(stageVendorTransRec.getOriginalPaymentId()!=null){
					 PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					 List<Payment> paymentList = paymentDao.getPaymentByPaymentId(stageVendorTransRec.getOriginalPaymentId());
					 if (paymentList != null && paymentList.size() > 0) {
						 logger.info("paymnt.getBankAcctTypeCd()--> "+paymentList.get(0).getBankAcctTypeCd());
						 enrollmentDetail.setBankAccountType(paymentList.get(0).getBankAcctTypeCd());}
					}
				}
				raiseDocsFallout(enrollmentDetail);
				sentToDocs = true;				
				return false;
			}
			
			else if (propMgr.getStringProperty("R0XCodes", "R01").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd()))
			{
			    // Unlike the DOCS-list branch, this one does not return, so after raising fallout
			    // control reaches the end of the method, which sets the in-memory description to
			    // "MISC - R0X Code undefined" and returns false; execute then returns NO without
			    // saving, since sentToDocs is true.
			    logger.info("Called : R01");
				enrollmentDetail.setResponseErrorDesc("R01/R16- SentTODOCS");
				enrollmentDetail.setBankAccountNumber(prevBankAcctNum);
				logger.info("Print acct type-> "+enrollmentDetail.getBankAccountType());
				if(enrollmentDetail.getBankAccountType()==null || "".equals(enrollmentDetail.getBankAccountType())){
					logger.info("payment id is 1--> "+stageVendorTransRec.getOriginalPaymentId());
					if(stageVendorTransRec.getOriginalPaymentId()!=null){
					 	PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					 	List<Payment> paymentList = paymentDao.getPaymentByPaymentId(stageVendorTransRec.getOriginalPaymentId());
					 	logger.info("paymnt is null "+(paymentList == null ? 0 : paymentList.size()));
					 	if (paymentList != null && paymentList.size() > 0) {
					 		logger.info("paymnt.getBankAcctTypeCd()forNOC--> "+paymentList.get(0).getBankAcctTypeCd()); 
					 		enrollmentDetail.setBankAccountType(paymentList.get(0).getBankAcctTypeCd());}
					}
				}
				raiseDocsFallout(enrollmentDetail);
				sentToDocs = true;
			}
			
			else if (propMgr.getStringProperty("R0XCodes", "R07").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())
					|| propMgr.getStringProperty("R0XCodes", "R10").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())
					|| propMgr.getStringProperty("R0XCodes", "R29").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd()))
			{
				// R07, R10 and R29 always lead to un-enrollment, whatever the ER holds.
				return true;
				}
			else if (propMgr.getStringProperty("R0XCodes", "R02").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())
					|| propMgr.getStringProperty("R0XCodes", "R04").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd()))
			{
			    logger.info("Called : R02 || R04");
				// For R02/R04, un-enrollment happens only when the ER has no bank account number;
				// otherwise the reason is recorded and execute saves the ER as Failed.
				if (enrollmentDetail.getBankAccountNumber() != null)
				{
					enrollmentDetail.setResponseErrorDesc("R02/R04- Pref ER's AcntNum not null");
					return false;
				}
				else
				{
					return true;
				}

			}
			else if (propMgr.getStringProperty("R0XCodes", "R03").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())
					|| propMgr.getStringProperty("R0XCodes", "R13").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())
					|| propMgr.getStringProperty("R0XCodes", "R14").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd())
					|| propMgr.getStringProperty("R0XCodes", "R15").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd()))
			{
			    logger.info("Called : R03 || R13 || R14 || R15");
				// Same rule as R02/R04: a null ER account number means un-enroll, and any non-null
				// value means keep the enrollment and record the reason.
				if (enrollmentDetail.getBankAccountNumber() != null)
				{
					enrollmentDetail.setResponseErrorDesc("R03/R13/R14/R15- Pref ER's AcctNum not null");
					return false;
				}
				else
				{
					return true;
				}

			}
			else if (propMgr.getStringProperty("R0XCodes", "R28").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd()))
			{
			    logger.info("Called : R28");
				// The comparison ignores case, so "021000021" and "021000021" match and give true;
				// the ER's routing number must be non-null here.
				if (enrollmentDetail.getRoutingNumber().equalsIgnoreCase(prevBankRoutingCd))
				{
					return true;
				}
				else
				{
					enrollmentDetail.setResponseErrorDesc("R28- BI.RoutingCd != NSF.RoutingCd");
					return false;
				}

			}
			else if (propMgr.getStringProperty("R0XCodes", "R20").equalsIgnoreCase(stageVendorTransRec.getPaymentProcessorResponseCd()))
			{
			    logger.info("Called : R20");
				// The R20 rule matches R02/R04: only a null ER account number triggers
				// un-enrollment.
				if (enrollmentDetail.getBankAccountNumber() != null)
				{
					enrollmentDetail.setResponseErrorDesc("R20-Pref ER's AcntNum not null");
					return false;
				}
				else
				{
					return true;
				}

			}

		}
		// This point is reached when there is no stage record, when no configured code matches, or
		// after the R01 branch.
		logger.info("checkIfUnEnrolmentRequired(+)");
		enrollmentDetail.setResponseErrorDesc("MISC - R0X Code undefined");
		return false;
	}
	
	/**
	 * Description: Saves the Enrollment Request with Error status and
	 * launches the DOCS fall out sub process for it
	 * 
	 * @param enrollmentDetail
	 * @throws Exception
	 */

	private void raiseDocsFallout(EnrollmentRequest enrollmentDetail) throws Exception
	{
		EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
		
		
		logger.info("Enrollment Request Id Before ::"+enrollmentDetail.getEnrollmentRequetId());
		// The status is set before the save so the stored record already carries Error when the
		// subprocess picks it up.
		enrollmentDetail.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Error.name());
		// The saved entity replaces the local reference so the id used below is the one the save
		// produced.
		enrollmentDetail = enrollmentRequestDao.createEnrollmentRequest(enrollmentDetail);
		logger.info("Enrollment Request Id After ::"+enrollmentDetail.getEnrollmentRequetId());
		
		
		EnrollmentRequestDao enrollmentRequestDao1 = (EnrollmentRequestDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
		
		
		EnrollmentRequest enrollmentDetail1 = null;
		
		// Poll until the saved record is readable with its audit fields, at most LoopCount times
		int count = Integer.valueOf(propMgr.getStringProperty("LTRCodes", "LoopCount"));
		// LoopCount is parsed with Integer.valueOf, so a non-numeric value throws; zero or less
		// skips polling. The reads follow each other with no wait, and the launch proceeds even if
		// no read returns the record with createdBy set.
		for(int i=0; i<count; i++)
		{
		enrollmentDetail1 = enrollmentRequestDao1.findEntityById(enrollmentDetail.getEnrollmentRequetId());
		
		if(enrollmentDetail1==null)
			logger.info("===>NULL Value of enrollmentDetail1");
		
		else if(enrollmentDetail1.getAuditFields() !=null && enrollmentDetail1.getAuditFields().getCreatedBy() !=null)
		{
			
			logger.info("enrollmentDetail1 ==> "+enrollmentDetail1.getAuditFields().getCreatedBy());
		     
		     break;
		}
		
		
		
		}
		
		// Invoke the DOCSFalloutSubProcess to work on the record:
		logger.info("invokeDocsFalloutSubProcessAsynchronously(+)");
		
		ServiceLocator locator = ServiceLocator.getInstance();
	
		ProcessManager procMgr =
		 (ProcessManager)locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		 // Launches DocsFalloutSubProcess, passing the saved ER's id as a string and the numeric
		 // master request id, so the subprocess works on the record saved above.
		 procMgr.launchProcess(
		 procMgr.findProcessId("DocsFalloutSubProcess", 0),
		 String.valueOf(enrollmentDetail.getEnrollmentRequetId()),
		EnrollAndUnEnrollAutoPayProcessor.class.getSimpleName(),
		 Long.valueOf(super.getMasterRequestId()), null, null, null);

		logger.info("invokeDocsFalloutSubProcessAsynchronously(-)");

		logger.info("invokeDesignerProcessAsynchronously(-)");
	}

}
