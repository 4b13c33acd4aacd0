/*
 * Prepares the posting allocations for a payment request and writes them into the customer account
 * data document. It loads the payment's allocation records through PaymentDao and adds any
 * UNLISTED amount to a CRIS-family record, creating a CRIS record when none exists. It then copies
 * every non-UNLISTED record into the document's allocation array with a billing account ID and an
 * amount. The document is stored back under the process variable it was read from, and lookup or
 * database failures raise an alarm and are rethrown as ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PostingAllocation.BillingAppId;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PostingAllocOneTimeCustomerReq extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(PostingAllocOneTimeCustomerReq.class);
	List<ErrorList> consolidatedErrors = new ArrayList<ErrorList>(); 

	public void execute() throws ControlledActivityException {
		DocumentReference docRef = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		String unlistedVar = "UNLISTED";
		boolean defaultAppRecFnd = false;
		Double unlistedAmt = null;
		// Next free slot in postingAllocationArr; it advances only for copied records, so skipped
		// UNLISTED records leave no gap.
		int cnt = 0;
		
		AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PostingAllocation[] postingAllocationArr = null;
		String paymentIdFromReq = 
				(String)super.getParameterValue("PostingAllocationProcess_PaymentId");
		List<PostingAllocation> postingAllocations = null;
		
		docRef = (DocumentReference)getParameterValue("PostingAllocationProcess_CustomerAccountData");

		// With no account data document there is nowhere to write the allocations, so the activity
		// changes nothing.
		if(docRef != null) {
			try{
				PaymentDao paymentDao = 
						(PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
				postingAllocations = paymentDao.getCustReqEntAllocations(paymentIdFromReq);
				
				// Add amounts for UNLISTED record to other default app record
				for (PostingAllocation pa : postingAllocations) {
					// Only the first UNLISTED record's amount is taken, and the match is
					// case-sensitive.
					if (unlistedVar.equals(pa.getBillingAppCd())) {
						unlistedAmt = pa.getTotalAmt();
						break;
					}
				}
				
				if (unlistedAmt != null) {
					for (PostingAllocation pa : postingAllocations) {
						// The amount goes onto the first CRIS, CRIS-E, CRIS-W or CRIS-C record
						// only, compared with exact case; e.g. [CRIS 40.0, UNLISTED 10.0] becomes
						// [CRIS 50.0, UNLISTED 10.0].
						if ("CRIS".equals(pa.getBillingAppCd())
								|| "CRIS-E".equals(pa.getBillingAppCd())
								|| "CRIS-W".equals(pa.getBillingAppCd())
								|| "CRIS-C".equals(pa.getBillingAppCd())) {
							
							pa.setTotalAmt(pa.getTotalAmt() + unlistedAmt); 

							defaultAppRecFnd = true;
							break;
						}
					}
					
					// With no CRIS-family record a new CRIS record carries the UNLISTED amount,
					// e.g. [LATIS 40.0, UNLISTED 10.0] becomes [LATIS 40.0, UNLISTED 10.0, CRIS
					// 10.0].
					if (!defaultAppRecFnd) {
						PostingAllocation newDefPA = new PostingAllocation();
						newDefPA.setBillingAppCd("CRIS");
						newDefPA.setTotalAmt(unlistedAmt);
						postingAllocations.add(newDefPA);
					}
					
					// In the example above, three records give an array of two. The size fits only
					// when the list holds exactly one UNLISTED record, since every one is skipped
					// in the copy loop.
					postingAllocationArr = new AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PostingAllocation[postingAllocations.size()-1]; //Discounting UNLISTED record while iterating the array.
				}
				else {
					postingAllocationArr = new AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PostingAllocation[postingAllocations.size()];
				}
								
				AccountDataRetrieverSubServiceDataDocument doc = 
						(AccountDataRetrieverSubServiceDataDocument)super.getDocument(docRef);
				acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(doc);

				for(PostingAllocation pa : postingAllocations) {
					if (!unlistedVar.equals(pa.getBillingAppCd())) { //Skipping UNLISTED record
						postingAllocationArr[cnt] = 
								AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PostingAllocation.Factory.newInstance();
						
						// ENS allocations are billed to the OBAN held in the account data
						// document, which RetrieveInvariantIdForLATIS stores there; every other
						// application uses the BTN_CC process variable.
						if(pa.getBillingAppCd().equalsIgnoreCase(BillingAppId.ENS.toString())) {
							postingAllocationArr[cnt].setBillingAccntId(acctDataRetrieveWrapper.getOBAN());
						}
						else {
							postingAllocationArr[cnt].setBillingAccntId(
									(String)super.getParameterValue("PostingAllocationProcess_BTN_CC"));
						}
						
						postingAllocationArr[cnt].setBillingAppId(
								BillingAppId.Enum.forString(pa.getBillingAppCd()));
						// The amount is written with Double.toString, so 50.0 becomes "50.0".
						postingAllocationArr[cnt].setAmount(
								pa.getTotalAmt().toString());
						cnt++;
					}
				}

				acctDataRetrieveWrapper.setPostingAllocationList(postingAllocationArr);
				// Writing the wrapper's XML bean back under the same variable name makes the
				// allocations visible to later activities.
				super.setParameterValueAsDocument("PostingAllocationProcess_CustomerAccountData", 
						"org.apache.xmlbeans.XmlObject", 
						acctDataRetrieveWrapper.getXmlBean());
			}catch(ServiceLocatorException e) {
	        	logger.error("Service Locator Exception" + e);
	        	// Alarm 9000 marks service lookup failures and 9001 marks DAO failures; both are
	        	// raised before the error is rethrown.
	        	AlarmLogger.sendMessage(9000);
	            throw new ControlledActivityException(-1, 
	            		"Exception caught in PostingAllocOneTimeCustomerReq.execute(). ", e);
	        }catch(EPWFDAOException e) {
	        	logger.error("Error occured while persisting/Updating/Retrieving records to/from database" + e);
	        	AlarmLogger.sendMessage(9001);
	            throw new ControlledActivityException(-1, 
	            		"Exception caught in PostingAllocOneTimeCustomerReq.execute(). ", e);
	        }
		}
	}
}
