/*
 * Moves a payment's posting allocations to the ENS billing entity. The CRIS BTN parameter is
 * mapped to an ENS BAN. If none is found, a failure email is sent and the activity ends without
 * touching the database. Otherwise the complete payment is loaded, its existing allocations are
 * deleted, and one new ENS allocation for the full payment amount is inserted. The payment
 * variable links the two try blocks: the second block does its database work only when the first
 * one loaded a payment.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.batch.posting.CRISPaymentPostingFileProcessor;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CrisToEnsUtil;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PostingAllocationDao;
import com.minozo.mdw.common.exception.MDWException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *	Action:-
 *Map the CRIS BTN of the posting allocation process to get the corresponding ENS BAN. 
 *Delete the existing Posting Allocations of the payment 
 *Insert a new posting allocation with Entity as ENS and ENS BAN
 *
 *An email notification is sent when no ENS BAN is mapped
 */
public class UpdatePostingAllocationsToENS extends  ControlledActivityImpl {

	private static Log logger = LogFactory.getLog(UpdatePostingAllocationsToENS.class);
	
	public void execute() throws ControlledActivityException {
		Payment payment = null;
		String crisBTN = null;
		String ensBAN = null;
		String emailContent = null;
		String ensBanEmailSubject =null;
		try
		{
			logger.info("execute(+)");
			//Get CRIS BTN from posting allocation process
			crisBTN = (String) super.getParameterValue("PostingAllocationProcess_BTN_CC");
			logger.info("crisBTN:"+ crisBTN );
			
			//Get ENS_BAN for the given CRIS BTN
		    ensBAN = CrisToEnsUtil.getEnsBan(crisBTN);
		    logger.info("Mapped ENS_BAN:"+ ensBAN );
		    // A missing mapping is reported by email only and no exception is thrown, so payment
		    // stays null and the second block does nothing.
		    if(ensBAN == null)
		    {
		    	// Email Notification
		    	 emailContent = "Mapped ENS BAN is not found for the input CRIS BTN ["+crisBTN+"]  ";
		    	 ensBanEmailSubject = "Mapped ENS BAN is not found for the input CRIS BTN ["+crisBTN+"]  ";
		    	logger.error("Mapped ENS BAN is not found for the input CRIS BTN");
		    	logger.info("---------------sending an email notification--------------------");
		    	CRISPaymentPostingFileProcessor.sendFailureNotification(emailContent, ensBanEmailSubject);		    	
		    	logger.info("---------------email sent--------------------");
		    }else
		    {
		    	PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
				logger.info("payment Id::"+ super.getParameterValue("PostingAllocationProcess_PaymentId"));
				// The payment id parameter is cast to String and parsed with Long.valueOf, so a
				// non-numeric value throws NumberFormatException, which is not among the
				// exceptions caught below.
				payment = paymentDao.getCompletePayment(Long.valueOf((String)  super.getParameterValue("PostingAllocationProcess_PaymentId")));
			    
		    }
		}catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception"+ e );
			throw new ControlledActivityException(-1, "Exception caught while connecting to payment dao. ", e);
		} catch (EPWFDAOException e) {
			logger.error("Exception occured while getting a payment record."+ e );
			throw new ControlledActivityException(-1, "Exception occured while getting a payment record ", e);
		}catch (MDWException e) {
			logger.error("Exception occured while getting a payment record"+ e );
			AlarmLogger.sendMessage(9001);
			throw new ControlledActivityException(-1, "Exception occured while getting a payment record", e);
		}
		
		try
		{
			if(payment!=null)
			{
				PostingAllocationDao postingAllocationDao = (PostingAllocationDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PostingAllocationDao");
				// Delete the existing posting allocation(s) for the payment 
				postingAllocationDao.deletePostingAllocationsForPmtId(payment.getPaymentId());
				logger.info("Existing Posting Allocations for payment Id:"+payment.getPaymentId()+" are deleted successfully");
				// Create Posting Allocation for the payment
				List<PostingAllocation> postingAllocationList = new ArrayList<PostingAllocation>();
				PostingAllocation postingAllocation = new PostingAllocation();
				// The billing application code stored is the enum constant's name, ENS.
				postingAllocation.setBillingAppCd(EPWFReferenceDataConstants.Billing_App_Cd.ENS.name());
				postingAllocation.setBillingAppAcctId(ensBAN);
				// The single allocation carries the whole payment amount as a Double; for example,
				// a payment of 125.50 yields one ENS allocation of 125.50.
				postingAllocation.setTotalAmt(new Double(payment.getPaymentAmt().doubleValue()));
				postingAllocation.setPayment(payment);
				postingAllocationList.add(postingAllocation);
				 //Insert the posting allocations to DB
				postingAllocationDao.createPostingAllocationsForPmtId(postingAllocationList);
				logger.info("Posting Allocations with ENS entity inserted successfully");
			}
		}catch (ServiceLocatorException e) {
			logger.error("Exception caught in UpdatePostingAllocationToENS while connecting to posting allocation dao."+"Service Locator Exception"+ e );
			throw new ControlledActivityException(-1, "Exception caught in UpdatePostingAllocationToENS while connecting to posting allocation. ", e);
		}catch (EPWFDAOException e) {
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database"+ e );
			throw new ControlledActivityException(-1, "Exception caught while updating a record in the posting allocation with the ENS BAN. ", e);
		}
		logger.info("execute(-)");
	}

}
