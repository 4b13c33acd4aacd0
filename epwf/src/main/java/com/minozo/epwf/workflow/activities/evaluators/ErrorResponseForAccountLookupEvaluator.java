/*
 * Decides whether the account lookup flow must build its response now because an Xcash inquiry did
 * not come back cleanly. It reads the account lookup request, derives an input channel and a
 * source application, and asks PaymentProcessRuleRefCache for the RecPmtMethodReg rule of that
 * pair. When that rule exists with applied indicator Y, all four inquiry responses (account data,
 * cash, multiple account, treatment data) are checked; otherwise only the cash and multiple
 * account responses are checked. NO is returned only when every checked response is present, has
 * response data and a status, and none reports FAILURE; every other outcome, including any
 * exception, returns BuildResponse.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashAccountInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashCashInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashTreatmentDataInqResponseWrapper;
import com.minozo.epwf.xmlSchema.AcctLookupRequestDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;
import com.minozo.xcashcashsvcs.xmlSchema.AccountDataInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CashDataInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqResponseDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorResponseForAccountLookupEvaluator  extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(ErrorResponseForAccountLookupEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		try {
			DocumentReference docref=(DocumentReference)super.getParameterValue("EPWFAccountLookupProcess_AcctLookupSvcReq");
			AcctLookupRequestDocument acctLookupDoc=(AcctLookupRequestDocument)super.getDocument(docref);
			
			AccountLookUpRequestWrapper accReqt=new AccountLookUpRequestWrapper(acctLookupDoc);
			String srcApplicationId;
			// When the request carries no source application code, the header's message source
			// system is used instead.
			if (!MiscUtils.isStringNullOrEmpty(accReqt.getSourceApplicationCode()))srcApplicationId=accReqt.getSourceApplicationCode();
			 else srcApplicationId =accReqt.getEPWFHeaderInfo().getMessageSrcSystem();		
				
			String inputChannelId;
			// The input channel uses the same fallback, so a request with neither code ends up
			// with the header's message source system as both channel and source application, and
			// the rule key is built from that pair.
			if (!MiscUtils.isStringNullOrEmpty(accReqt.getInputChannelCode()))inputChannelId=accReqt.getInputChannelCode();
			  else inputChannelId=accReqt.getEPWFHeaderInfo().getMessageSrcSystem();

			//build the rule key for the RecPmtMethodReg payment process rule
			String XCashAcctDataCallKey=PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelId, srcApplicationId,"RecPmtMethodReg");
			
			// The indicator is compared ignoring case, so a lower-case y also selects the
			// four-response branch. A null key, a missing rule or any other indicator falls to the
			// two-response branch.
			if(XCashAcctDataCallKey!=null && 
					PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(XCashAcctDataCallKey)!=null && 
					"Y".equalsIgnoreCase(PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(XCashAcctDataCallKey).getRuleAppliedInd()))  {
				
				logger.debug("Rule ref Record Found and indicator Y");
				//read document reference variables
				DocumentReference acctInqDocRef=(DocumentReference)super.getParameterValue("EPWFAccountLookupProcess_XcashAcctDataInqResponseData");
				DocumentReference cashInqDocRef=(DocumentReference)super.getParameterValue("EPWFAccountLookupProcess_XcashCashInqResponseData");
				DocumentReference multiInqDocRef=(DocumentReference)super.getParameterValue("EPWFAccountLookupProcesss_XcashMultInqResponseData");
				DocumentReference treatDataInqDocRef=(DocumentReference)super.getParameterValue("EPWFAccountLookupProcess_XcashTreatmentDataInqResponseData");
				
				// All four document references must be set; if any variable is unset, the branch
				// returns BuildResponse without loading any document.
				if(acctInqDocRef!=null && cashInqDocRef!=null && multiInqDocRef!=null && treatDataInqDocRef!=null)
				{ 
					//load response document objects
					AccountDataInqResponseDocument acctInqRespDoc =(AccountDataInqResponseDocument)super.getDocument(acctInqDocRef);
					// The wrappers serve only the null checks on response data and status objects;
					// the return statuses themselves are read straight from the documents further
					// down.
					XcashAccountInquiryResponseWrapper acctResp=new XcashAccountInquiryResponseWrapper(acctInqRespDoc);
					
					CashDataInqResponseDocument cashInqRespDoc =(CashDataInqResponseDocument)super.getDocument(cashInqDocRef);
					XcashCashInquiryResponseWrapper cashResp=new XcashCashInquiryResponseWrapper(cashInqRespDoc);
					
					MultipleAcctInqResponseDocument multInqRespDoc =(MultipleAcctInqResponseDocument)super.getDocument(multiInqDocRef);
					XcashMultipleInquiryResponseWrapper multResp=new XcashMultipleInquiryResponseWrapper(multInqRespDoc);
					
					TreatmentDataInqResponseDocument treatDataInqRespDoc =(TreatmentDataInqResponseDocument)super.getDocument(treatDataInqDocRef);
					XcashTreatmentDataInqResponseWrapper treatResp=new XcashTreatmentDataInqResponseWrapper(treatDataInqRespDoc);
					
					//check the response data	
					if (acctResp.getResponseData()!=null &&  cashResp.getResponseData()!=null && 
							multResp.getResponseData()!=null && treatResp.getResponseData()!=null)
					{
						// Both the data and the status objects must be non-null in all four
						// wrappers before any status is read; one missing object is enough for
						// BuildResponse.
						if(acctResp.getResponseStatus()!=null && cashResp.getResponseStatus()!=null
								&& multResp.getResponseStatus()!=null && treatResp.getResponseStatus()!=null)
						{ 
							//get the response status of all the responses
							String cashinqResponseStatus=cashInqRespDoc.getCashDataInqResponse().getResponseStatus().getReturnStatus().toString();
							logger.debug("CashInq Response Status :"+cashinqResponseStatus);
							String multiInqResponseStatus=multInqRespDoc.getMultipleAcctInqResponse().getResponseStatus().getReturnStatus().toString();
							logger.debug("MultiInq Response Status :"+multiInqResponseStatus);
							String acctInqResponseStatus=acctInqRespDoc.getAccountDataInqResponse().getResponseStatus().getReturnStatus().toString();
							logger.debug("AcctInq Response Status :"+acctInqResponseStatus);
							String treatDataInqResponseStatus=treatDataInqRespDoc.getTreatmentDataInqResponse().getResponseStatus().getReturnStatus().toString();
							logger.debug("TreatDataInq Response Status :"+treatDataInqResponseStatus);							
							//condition true when all the status values are present
							if(multiInqResponseStatus!=null && cashinqResponseStatus!=null && 
									acctInqResponseStatus!=null && treatDataInqResponseStatus!=null)
							{
								// One FAILURE among the four is enough, compared ignoring case.
								// For example, three statuses other than FAILURE plus a multiple
								// account status of failure still gives BuildResponse. Only when
								// none of the four equals FAILURE is NO set.
								if(multiInqResponseStatus.equalsIgnoreCase("FAILURE") || cashinqResponseStatus.equalsIgnoreCase("FAILURE") || 
										acctInqResponseStatus.equalsIgnoreCase("FAILURE") || treatDataInqResponseStatus.equalsIgnoreCase("FAILURE"))
								{
									//if FAILURE response received,route to build account look response activity									
										setReturnCode("BuildResponse");
										logger.debug("FAILURE response is recieved");
								}
								else //if FAILURE response not received
								{
									// NO is reached only here and on the matching path in the
									// two-response branch; every other path sets BuildResponse.
									setReturnCode("NO");
									logger.debug("FAILURE response is not recieved");
								}
							}
							else //condition true when one of the responses is null
							{
								setReturnCode("BuildResponse");
								logger.debug("ResponseStatus Value is null in the response");
							}
						}
						else //when response Status Object is null route to build response
						{
							setReturnCode("BuildResponse");
							logger.debug("ResponseStatus object is Null in the response");
						}
					}
					else //when response Data Object is null route to build response
					{
						setReturnCode("BuildResponse");
						logger.debug("ResponseData is Null in the response");
					}
					
				}
				else //when DocReference Objects are null
				{
					setReturnCode("BuildResponse");
					logger.debug("Process Variables Contains null Values");
				}
			}
			else
			{
				// Without an applied rule, the account data and treatment data responses are not
				// read at all, so their variables may be unset here without changing the result.
				logger.debug("Rule ref Record not Found or indicator N");
				//read document reference variables
				DocumentReference cashInqDocRef=(DocumentReference)super.getParameterValue("EPWFAccountLookupProcess_XcashCashInqResponseData");
				DocumentReference multiInqDocRef=(DocumentReference)super.getParameterValue("EPWFAccountLookupProcesss_XcashMultInqResponseData");
				
				// These are the same checks as the four-response branch, limited to the cash and
				// multiple account responses; either reference being unset returns BuildResponse.
				if(cashInqDocRef!=null && multiInqDocRef!=null)
				{ 					
					CashDataInqResponseDocument cashInqRespDoc =(CashDataInqResponseDocument)super.getDocument(cashInqDocRef);
					XcashCashInquiryResponseWrapper cashResp=new XcashCashInquiryResponseWrapper(cashInqRespDoc);
					
					MultipleAcctInqResponseDocument multInqRespDoc =(MultipleAcctInqResponseDocument)super.getDocument(multiInqDocRef);
					XcashMultipleInquiryResponseWrapper multResp=new XcashMultipleInquiryResponseWrapper(multInqRespDoc);

					//check the response data	
					if (cashResp.getResponseData()!=null && multResp.getResponseData()!=null)
					{
						if(cashResp.getResponseStatus()!=null && multResp.getResponseStatus()!=null)
						{ 
							//get the response status of all the responses
							String cashinqResponseStatus=cashInqRespDoc.getCashDataInqResponse().getResponseStatus().getReturnStatus().toString();
							logger.debug("CashInq Response Status :"+cashinqResponseStatus);
							String multiInqResponseStatus=multInqRespDoc.getMultipleAcctInqResponse().getResponseStatus().getReturnStatus().toString();
							logger.debug("MultiInq Response Status :"+multiInqResponseStatus);							
							//condition true when all the status values are present
							if(multiInqResponseStatus!=null && cashinqResponseStatus!=null)
							{
								// Either response reporting FAILURE, ignoring case, routes to
								// BuildResponse; otherwise NO is set.
								if(multiInqResponseStatus.equalsIgnoreCase("FAILURE") || cashinqResponseStatus.equalsIgnoreCase("FAILURE"))
								{
									//if FAILURE response received,route to build account look response activity									
										setReturnCode("BuildResponse");
										logger.debug("FAILURE response is recieved");
								}
								else //if FAILURE response not received
								{
									setReturnCode("NO");
									logger.debug("FAILURE response is not recieved");
								}
							}
							else //condition true when one of the responses is null
							{
								setReturnCode("BuildResponse");
								logger.debug("ResponseStatus Value is null in the response");
							}
						}
						else //when response Status Object is null route to build response
						{
							setReturnCode("BuildResponse");
							logger.debug("ResponseStatus object is Null in the response");
						}
					}
					else //when response Data Object is null route to build response
					{
						setReturnCode("BuildResponse");
						logger.debug("ResponseData is Null in the response");
					}
				}
				else //when DocReference Objects are null
				{
					setReturnCode("BuildResponse");
					logger.debug("Process Variables Contains null Values");
				}
			}			
		} catch (Exception e) {
			// Exceptions are logged and not rethrown. The workflow is routed to build response.
			logger.error("Exception Occured in ErrorResponseForAccountLookupEvaluator"+e.getMessage(),e);
			// This also covers a failed document load or a cast to the wrong document type, so no
			// exception from the checks above leaves this method.
			setReturnCode("BuildResponse");
		}
		 
	}
}
