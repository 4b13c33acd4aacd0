/*
 * Turns a BOSS/CARS notation inquiry response into a control table and a Yes/No posting flag, both
 * stored as process parameters. execute loads the payment named by the master request id and
 * derives the region from the first six characters of its billing account id. It then parses the
 * stored response document and maps up to ten notations to rule keys through
 * AccountRestoralRuleRefCache, keeping those whose rule has write fields. The instance fields
 * carry account, payment and notation data from execute to sendSNPStaticNote and
 * sendEmailNotification, so those helpers depend on execute having filled them. For SNP accounts
 * of class 1FR or 1FB the only key that can reach the table is the fixed SNP key. Failures raised
 * as ControlledActivityException also send a failure email, while other errors are only logged and
 * rethrown.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.bosscars.xmlSchema.NotationInquiryResponseDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.NotificationProcessHelper;
import com.minozo.epwf.model.AccountRestoralRuleRef;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.cache.AccountRestoralRuleRefCache;
import com.minozo.epwf.services.dao.NPANXXViewDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.NotationInquiryResponseWrapper;
import com.minozo.mbeng.MbengException;
import com.minozo.mbeng.MbengTableArray;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class BossCarsNotationInquiryResponseActivity extends ControlledActivityImpl
  {
	private static Log logger = LogFactory.getLog(BossCarsNotationInquiryResponseActivity.class);
	/**
	 * This and the following fields are filled during execute and read by the helper methods,
	 * which is why they are fields rather than locals.
	 */
	private String billingAppAcctId = null;
	private String paymentAmt = null;
	/**
	 * Holds the "[party,notation]" summary built in the loop; it stays null when no notation list
	 * is processed, and sendEmailNotification then passes null instead of text.
	 */
	private StringBuffer notationInfo = null;
	private String regCd = null;
	/**
	 * Prefix of every message that the ControlledActivityException and XmlException handlers mail
	 * or rethrow.
	 */
	private String failureMessage = "BossCars Notation Inquiry - Failed : ";
	private String cajInd = null;
	private String accountStatus = null;
	/**
	 * Control table stored as a document parameter; it is built either by the main loop or by
	 * sendSNPStaticNote, with the same eight-column header.
	 */
	MbengTableArray table = null;
	private String primaryClassOfService = null;

	@SuppressWarnings("unchecked")
	@Override
	public void execute() throws ControlledActivityException
	{
	    logger.info("(+)execute");
		PaymentDao paymentDao = null;
		NPANXXViewDao npaNxxViewDao = null;
		Payment payment = null;
		List<NotationInquiryResponseDocument.NotationInquiryResponse.NotationInfo> notationInfoList = null;
		String errorMsgHeader = "BossCarsNotationInquiry Failed:";
		String message = null;
		String response = null;
		String paymentId = null;

		try 
		{
			// Get MasterRequestId and assign it to pay id and then retrieve paymentEntity
			paymentId = getMasterRequestId();
			logger.info("MasterRequest / Payment id = " + paymentId );
			
			cajInd = (String)super.getParameterValue("CajunTreatmentInd");	
			logger.info("Cajoun Indicator = " + cajInd );
			
			accountStatus = (String)super.getParameterValue("VCSRAccountStatus");	
			logger.info("Account Status = " + accountStatus );
			
			primaryClassOfService = (String)super.getParameterValue("PrimaryClassOfService");
			
			// The three parameters above are read before this check, so a missing payment id still
			// leaves them set for any later use.
			if( MiscUtils.isStringNullOrEmpty(paymentId))
			{
				message = " PaymentId is NULL ";
				throw new Exception(message);
			}
			
			ServiceLocator serviceLocator = ServiceLocator.getInstance();

			if (serviceLocator == null)
			{
				message = "Service locator is NULL ";
				throw new Exception(message);
			}

			paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			if (paymentDao == null)
			{
				message = "PaymentDao is NULL ";
				throw new Exception(message);
			}

			// A non-numeric id throws NumberFormatException here, which reaches the generic catch,
			// so no email is sent.
			payment = paymentDao.findEntityById(Long.parseLong(paymentId));

			if (payment == null)
			{
				message = "Payment Entity is NULL ";
				throw new Exception(message);
			}

			paymentAmt = payment.getPaymentAmt().toString();
			billingAppAcctId = payment.getBillingApplicationAccntId();	
					
			// A null or empty id stops here as a plain Exception without an email, so the length
			// check below only ever sees non-empty ids.
			if (MiscUtils.isStringNullOrEmpty(billingAppAcctId))
			{
				message = " Billing Application Account ID is null ";
				throw new Exception(message);
			}
			
			// Ids shorter than 13 characters fail as a ControlledActivityException, the first
			// failure in this method that sends an email.
			if (MiscUtils.isStringNullOrEmpty(billingAppAcctId) || ( billingAppAcctId.length() < 13 ))
		      {
		        message = "Billing application account id is Blank/Incomplete :" + billingAppAcctId;
		        throw new ControlledActivityException(-1,message);
		      }
			
			// Look up the region for the BTN's NPA/NXX.
			npaNxxViewDao = (NPANXXViewDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.NPANXXViewDao");

			if (npaNxxViewDao == null)
			{
				message = " npaNxxViewDao is null";
				throw new Exception(message);
			}

			// Characters 0-2 and 3-5 of the account id are the two lookup keys; for
			// "1234567890123" they are "123" and "456".
			regCd = npaNxxViewDao.getRegion(billingAppAcctId.substring(0, 3), billingAppAcctId.substring(3, 6));

			if (MiscUtils.isStringNullOrEmpty(regCd))
			{
				message = "No Region Code found  for the BTN:" + billingAppAcctId;
		        throw new ControlledActivityException(-1,message);
			}

			// Getting BossCars Inquire response
			DocumentReference bossCarsResDocRef = (DocumentReference)super.getParameterValue("TreatmentSubProcess_BossCarsNotataionInqResponse");

			if (bossCarsResDocRef == null)
			{
				message = "document reference of BossCars response is null";
				throw new Exception(message);
			}
			
			// get the response of Notation inquire using document reference.
			response = (String)super.getDocumentForUpdate(bossCarsResDocRef);			
			logger.info("BossCars NotationInquiry Response is " + response);
			
			if( MiscUtils.isStringNullOrEmpty(response))
			{
				message = " BossCars NotationInquiry Response is empty ";
				throw new Exception(message);			
			}			
			
			NotationInquiryResponseWrapper notationInquiryResponseWrapper = new NotationInquiryResponseWrapper(response );
			
			String responseErrorMsg = null;
			String informationalMsg = null;
			
			if( notationInquiryResponseWrapper == null )
			{
				message = " inquiryResponseWrapper is null ";
				throw new Exception(message);							
			}
			
			// An error element with a non-empty message fails the activity with an email; an error
			// element without a message is ignored.
			if(notationInquiryResponseWrapper.getResponseError() != null)
				responseErrorMsg = notationInquiryResponseWrapper.getResponseError().getErrorMessage();
			
			if(!MiscUtils.isStringNullOrEmpty(responseErrorMsg))
			{
				message = responseErrorMsg + ",  Error Response from BOSS/CARS"; 
				//send email notification and throw exception
				throw new ControlledActivityException(-1, message );
			}
			
			// Get the list of NotationInfo objects from the XML  
			 notationInfoList = notationInquiryResponseWrapper.getNotationInfo();
			 informationalMsg = notationInquiryResponseWrapper.getInformationalMessage();
			 // The informational text is matched as a substring and only for SNP accounts: class
			 // 1FR or 1FB gets the static note written now and the list cleared, so the empty-list
			 // branch below accepts it, while any other class fails with the informational text.
			 if( !MiscUtils.isStringNullOrEmpty(informationalMsg) && informationalMsg.contains("There are no notations found on this account") && "SNP".equalsIgnoreCase(accountStatus))
			 {
			 	logger.info(informationalMsg);		
			 	if("1FR".equalsIgnoreCase(primaryClassOfService) || "1FB".equalsIgnoreCase(primaryClassOfService) )
			 	{
					sendSNPStaticNote();
					notationInfoList = null;
			 	}
			 	else
			 	{
			 		throw new ControlledActivityException(-1,  informationalMsg + " ,Error Response from BOSS/CARS");
			 	}
			 }

			
			// Reached both for a truly empty list and for the list cleared above; SNP accounts of
			// class 1FR or 1FB return normally here, and the posting flag on this path is set only
			// if sendSNPStaticNote ran above.
			if ( notationInfoList == null || notationInfoList.isEmpty() )
			{
				message = " No PERM notes received From BOSS/CARS";
				//send email notification and throw exception
				if( "SNP".equalsIgnoreCase(accountStatus) && ("1FR".equalsIgnoreCase(primaryClassOfService) || "1FB".equalsIgnoreCase(primaryClassOfService)) )
				{
					logger.info(message + " , so static SNP notation is posted as this is  SNP account ");
				}
				else
				{
					throw new ControlledActivityException(-1, message);
				}
			}
			else 
			{
		
					String responsibleParty = null;
					String notation =null;
					String notationType =null;
					String readNotation = null;
					// Cleared by an SNPFB or SNPFR responsible party or by a missing last PERM
					// note, then written as "Yes" or "No".
					boolean isPermNotesPostingReq = true;   
					notationInfo = new StringBuffer();
					String notationInfoString = null;
					// The key whose row is flagged as the last one; it stays null unless the
					// account is SNP or a rule with all five write fields matched.
					String lastPermNote = null;
					String writeRespParty = null;
					String writeNotationTxt = null;
					String writeNotationType = null;
					String writePositionCode = null;
					String writeActionCode = null;
					boolean is1FR1FBClass = false;	
					// Keys that become table rows, in the order found; duplicate keys are kept.
					List<String> validReadNotationsList =  new ArrayList<String>();
							
					// For SNP accounts the fixed SNP key is seeded as the first valid key and the
					// default last note, so only a later complete rule match replaces it, and for
					// class 1FR or 1FB nothing does.
					if( "SNP".equalsIgnoreCase(accountStatus))
					{
						lastPermNote = buildSNPStaticReadNotation();
						
						if("1FR".equalsIgnoreCase(primaryClassOfService) || "1FB".equalsIgnoreCase(primaryClassOfService) )
							is1FR1FBClass = true;
						
		        		validReadNotationsList.add(lastPermNote);
		        	}

					int notationListSize = notationInfoList.size(); 
					
					// Only the first ten notations are examined; with 14 notations, indexes 0-9
					// are read.
					notationListSize = (notationListSize <= 10)?notationListSize:10;
						
					for( int i =0 ; i < notationListSize ; i++)
					{	
						responsibleParty =  notationInfoList.get(i).getResponsibleParty();
						
						// One such responsible party in the first ten stops the scan and disables
						// posting; the summary then holds only the notes before it.
						if( "SNPFB".equalsIgnoreCase(responsibleParty) || "SNPFR".equalsIgnoreCase(responsibleParty) )
						{
							logger.info("PERM notes will not be posted for this request as it contains Responsible Party :" + responsibleParty);
							isPermNotesPostingReq = false;
							break;
						}
							
						notation =  notationInfoList.get(i).getNotation();
						notationType = notationInfoList.get(i).getNotationType();		
			     		
			     		// setting notationInfo to [responsibleParty,notation]
			     		
			     		notationInfo.append("["+responsibleParty);
			     		notationInfo.append(",");
			     		notationInfo.append(notation + "]");
			     		
		            	 // Entries get a comma except the one at the capped last index, and each
		            	 // is followed by a space; two notes give "[P1,N1], [P2,N2] ".
		            	 if( i != notationListSize-1 )
		            	 {
		            		 notationInfo.append(",");
		            	 }
		            	 notationInfo.append(" ");

			     		// The summary is appended before these checks, so notes skipped for
			     		// missing fields still appear in it.
			     		if( MiscUtils.isStringNullOrEmpty(responsibleParty) ) 
			     		{	
			     			logger.info("PERM note is skipped as responsibleParty is empty");
			     			continue;
			     		}
				     		
				     	if( MiscUtils.isStringNullOrEmpty(notation) )
				     	{
				     		logger.info("PERM note is skipped as notation is empty");
				     		continue;
				     	}
				     		
				     	if( MiscUtils.isStringNullOrEmpty(notationType) )
			     		{
			     			logger.info("PERM note is skipped as notationType is empty");
			     			continue;
			     		}
				     		
				     		// The lookup key is built from the note's party, text and type plus
				     		// the region found earlier.
				     		readNotation = AccountRestoralRuleRefCache.getInstance().buildKey(responsibleParty,notation,notationType,regCd);
				     		AccountRestoralRuleRefCache cache = AccountRestoralRuleRefCache.getInstance();				     
				     		if( cache != null)
				        	 {
				     			AccountRestoralRuleRef accountRestoralRuleRef = cache.getAcctRestoralRuleRef(readNotation);
								if(accountRestoralRuleRef != null)
								{
									writeRespParty = accountRestoralRuleRef.getWriteRespParty();
									writeNotationTxt = accountRestoralRuleRef.getWriteNotationTxt();
									writeNotationType = accountRestoralRuleRef.getWriteNotationType();
									writePositionCode = accountRestoralRuleRef.getWritePositionNoCd();
									writeActionCode = accountRestoralRuleRef.getWriteActionCd();
									// A note counts as valid once its rule has a party, text and
									// type to write; it becomes the last PERM note only if the
									// position and action codes are also set, so a later complete
									// match overrides an earlier one. For class 1FR or 1FB neither
									// the list nor the last note changes here.
									if(  !MiscUtils.isStringNullOrEmpty(writeRespParty))
									{
										if(!MiscUtils.isStringNullOrEmpty(writeNotationTxt) )
										{
											if(!MiscUtils.isStringNullOrEmpty(writeNotationType) )
											{
												if(!is1FR1FBClass)
												{
													validReadNotationsList.add(readNotation);
												}
												
												if(!MiscUtils.isStringNullOrEmpty(writePositionCode) )
												{
													if(!MiscUtils.isStringNullOrEmpty(writeActionCode) )
													{
														if(!is1FR1FBClass)
														{
															lastPermNote = readNotation;
														}
													}
													else
													{
														logger.info(" writeActionCode in AccountRestoralRuleRef is null ");
												     }
												 }
												 else
												 {
													 logger.info(" writePositionCode in AccountRestoralRuleRef is null ");
												 }
											}
											else
											{
												logger.info(" writeNotationType in AccountRestoralRuleRef is null ");											
											}
										}
										else
										{
											logger.info(" writeNotationTxt in AccountRestoralRuleRef is null ");
										}
				 				    }
									else
									{
										logger.info(" WriteRespParty in AccountRestoralRuleRef is null ");
									}
								}
								else
								{
									logger.info(" No data found in  AccountRestoralRuleRef for the readNotation:"+ readNotation);
								}
				        	 }
				        	 else
				        	 {
				        		 logger.info(" Cache instance is null ");
				        	 }
				     	 }
		
			     		 notationInfoString = notationInfo.toString();
						// When no note matched a complete rule and the account is not SNP, posting
						// is disabled here, unless an SNPFB or SNPFR party already disabled it.
						if( lastPermNote == null && isPermNotesPostingReq )
						{
							logger.info("BOSSCARS Update service will not be called as there is no Last PERM note available in Reference table- Process Ends here");
							isPermNotesPostingReq = false;
						} 
						
						 if( isPermNotesPostingReq)  // Creating Mbengtable only if PERM notes are to be posted
						 {
						 
			     			String [] header = {"BossCarsNotationUpdate_ReadNotation","BossCarsNotationUpdate_BTN","BossCarsNotationUpdate_AccountStatus","BossCarsNotationUpdate_CajunAccountInd","BossCarsNotationUpdate_PaymentAmount","BossCarsNotationUpdate_IsLastPermNote","BossCarsNotationUpdate_AllNotations","retcode"};
			     		    table = new MbengTableArray(header);
							List<String> duplicateLastPermNotes =  new ArrayList<String>();
			     		    
			     		    if( validReadNotationsList != null)
			     		    {
			     		    	if(! validReadNotationsList.isEmpty() )
			     		    	{
			     		    		for( int i =0 ; i < validReadNotationsList.size(); i++)
 		    				        {
			     		    			readNotation = validReadNotationsList.get(i);
			     		    			
	 		    				        // Keys equal to the last PERM note are held back and
	 		    				        // appended after all others; for valid keys [A,B,A] with
	 		    				        // last note A, the rows are B "No", A "No", A "Yes".
	 		    				        if(!readNotation.equals(lastPermNote))
	 		    				        {
										// The empty final value fills the retcode column.
										String [] oneRow = {readNotation,billingAppAcctId,accountStatus,cajInd,paymentAmt,"No", notationInfoString, "" };
									        table.addRow(oneRow);
	 		    				        }
	 		    				        else
	 		    				        {
	 		    				        	duplicateLastPermNotes.add(readNotation);
	 		    				        }
				     	 		    }
	 		    				    
			     		    		// rows matching the last PERM note go last; only the final one is flagged "Yes"
			     		    		String isLastDupPermNote = "No";
			     		    		if( duplicateLastPermNotes !=  null)
			     		    		{
			     		    			if(!duplicateLastPermNotes.isEmpty())
			     		    			{
											for( int k =0; k < duplicateLastPermNotes.size(); k++)
											{							
												if( k == duplicateLastPermNotes.size()-1)
													isLastDupPermNote = "Yes";
												
												readNotation = duplicateLastPermNotes.get(k);												
												String [] oneRow = {readNotation,billingAppAcctId,accountStatus,cajInd,paymentAmt,isLastDupPermNote , notationInfoString, "" };
										        table.addRow(oneRow);
											}
			     		    			} 
			     		    		} 
			     		    	}
			     		    }
		
							logger.info("MbengarrayCreated ...and the size is " + table.size());
							
							if(table.size() == 0)
							{
								isPermNotesPostingReq = false;
								logger.info("Received all invalid PERM notes from BOSS/CARS , setting isPermNotesPostingReq to false .. ");
								logger.info("isPermNotesPostingReq :" + isPermNotesPostingReq);
							}
							
					        Object doc = table;
					        // The table is stored under its class name, even when it has no rows.
					        super.setParameterValueAsDocument("TreatmentSubProcess_NotationUpdateControlTable", MbengTableArray.class.getName(), doc);
						}
					// Written whenever the notation branch completes, including when no table was
					// stored.
					super.setParameterValue("TreatmentSubProcess_isPermNotesPostingReq",isPermNotesPostingReq?"Yes":"No");

			}
		}
		catch (ControlledActivityException ex) 
		{
			// The message is wrapped in bold tags for the email body, and the same marked-up text
			// is rethrown; if the email itself fails, the exception from sendEmailNotification
			// replaces this one.
			logger.error(errorMsgHeader + ex.getMessage());
			message = failureMessage + "<b>" + ex.getMessage() + "</b>";
			sendEmailNotification(message );
			throw new ControlledActivityException(-1, message, ex);
		} 
		catch (XmlException xe) 
		{
			// Parsing errors from the response wrapper are rethrown without an email.
			logger.error(errorMsgHeader + "XmlException :" + xe.getMessage());
			message = failureMessage + xe.getMessage();
			throw new ControlledActivityException(-1, message, xe);
		} 
		catch (Exception ex)
		{
			// Any other error, including the plain Exceptions raised by the null checks above, is
			// logged with its stack trace and rethrown without an email.
			message =  errorMsgHeader + ex.getMessage();
			logger.error(message,ex);
			throw new ControlledActivityException(-1, message, ex);
		}
		logger.info("(-)execute");
	}
	
	/**
	 * Builds the fixed SNP key for the account's region, so regCd must be set before this is
	 * called.
	 */
	private String buildSNPStaticReadNotation()
	{
		return AccountRestoralRuleRefCache.getInstance().buildKey("SNPINTERNAL","SNPINT","PERM",regCd);
	}
	
	
	/* Send email */
	private void sendEmailNotification(String errormessage) throws ControlledActivityException 
	{		
		try 
		{
			logger.info("BossCarsNotationInquiryHandlerActivity :: sendEmailNotification()(+)");
            // The body uses the fields execute filled, so values not reached before the failure
            // are sent as null; the notation summary is passed only when it holds text.
            String paymentId = getMasterRequestId();
            String notationInfoData = null;
            
            if (notationInfo != null )
               if (!MiscUtils.isStringNullOrEmpty(notationInfo.toString()))
                  notationInfoData =  notationInfo.toString();
                
			/* Constructing email message */
			NotificationProcessHelper.invokeTreatmentFailureNotice(NotificationProcessHelper.setEmailBody(errormessage,paymentId,paymentAmt,billingAppAcctId,accountStatus,cajInd,notationInfoData,primaryClassOfService),"Treatment Process Failed :"+paymentId);
		}
		catch (Exception e)
		{
			// Any failure while building or sending the notice is rethrown, and when called from
			// execute's handler it replaces the exception being reported.
			String message = "BossCarsNotationInquiryHandlerActivity::sendEmailNotification" + e.getMessage();
			logger.error(message,e);
			throw new ControlledActivityException(message);
		}
		logger.info("BossCarsNotationInquiryHandlerActivity :: sendEmailNotification()(-)");
	}
	
	/**
	 * Writes a one-row control table holding the fixed SNP key, flagged as the last PERM note, and
	 * sets the posting flag to "Yes"; regCd and the account fields must already be set by execute.
	 */
	private void sendSNPStaticNote() throws ControlledActivityException 
	{
		logger.info("BossCarsNotationInquiryHandlerActivity :: sendSNPStaticNote()(+)");
		String message = "Exception in sendSNPStaticNote()";
		
		try 
		{
			
			String staticSNPReadNotation = buildSNPStaticReadNotation();
			
		    String [] oneRow = {staticSNPReadNotation,billingAppAcctId,accountStatus,cajInd,paymentAmt,"Yes","[ This is static SNP Note ]", "" };
     		// Same eight columns as the table built in execute, so both paths store the same
     		// layout.
     		String [] header = {"BossCarsNotationUpdate_ReadNotation","BossCarsNotationUpdate_BTN","BossCarsNotationUpdate_AccountStatus","BossCarsNotationUpdate_CajunAccountInd","BossCarsNotationUpdate_PaymentAmount","BossCarsNotationUpdate_IsLastPermNote","BossCarsNotationUpdate_AllNotations","retcode"};
     		table = new MbengTableArray(header);
	        
		    table.addRow(oneRow);
		    logger.info("Adding row with Boss Cars readNotation with Static SNP read notation : " + staticSNPReadNotation );
		    logger.info("MbengarrayCreated ...and the size is " + table.size());
		   
	        Object doc = table;
	        super.setParameterValueAsDocument("TreatmentSubProcess_NotationUpdateControlTable", MbengTableArray.class.getName(), doc);
			super.setParameterValue("TreatmentSubProcess_isPermNotesPostingReq","Yes");
            
		}
		catch (MbengException ex) 
        {
			// Both failures are rethrown with the same generic message; since the call comes from
			// inside execute's try, they reach its ControlledActivityException handler and send
			// the email.
			logger.error(message);
			throw new ControlledActivityException(-1, message, ex);
        }
		catch (ControlledActivityException ex) 
        {
			logger.error(message);
			throw new ControlledActivityException(-1, message, ex);
        } 
		logger.info("BossCarsNotationInquiryHandlerActivity :: sendSNPStaticNote()(-)");
	}
}
