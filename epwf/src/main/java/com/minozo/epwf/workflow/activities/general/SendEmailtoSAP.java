/*
 * Builds an HTML table that describes a refund payment and passes it to a separate email
 * notification process, which receives it as process variables. execute loads the refund, and then
 * the original payment it points to, through the payment DAO. It renders the body with
 * buildMailBody and builds the subject from the original payment's vendor code plus the billing
 * account id. It then launches the mail process, and only after that launch returns does it set
 * the PaymentStatusForPostingNotesAndNotifications parameter. buildMailBody writes each row
 * through setRowData and hands the name and address rows to populateCustAddressDetail, which
 * prefers customer account data from a process document and falls back to fields on the payment.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SendEmailtoSAP extends ControlledActivityImpl{
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(SendEmailtoSAP.class);
	/**
	 * The master request id is read as the refund payment's id, and its associated payment id
	 * leads to the original payment, whose vendor code picks the subject prefix.
	 */
	public void execute() throws ControlledActivityException {

		
		try{
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			Payment payment = paymentDao.findById(new Long(getMasterRequestId()));
			Payment orignalPayment = paymentDao.findById(payment.getAssociatedPaymentId());
			String mailBody = buildMailBody(payment);
			// If the vendor code matches neither constant, the subject carries no prefix and is
			// only the billing account id.
			String subject = "";
			if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.toString().equalsIgnoreCase(orignalPayment.getVendorCd())){
				subject = "ATM SPEEDPAY REFUNDS - ".toString();
			}else if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.RPS.toString().equalsIgnoreCase(orignalPayment.getVendorCd())){
				subject = "CHECK RPS REFUNDS - ".toString();
			}
			subject += payment.getBillingApplicationAccntId();
			// Sending comes before the status parameter is set, so a failure while launching the
			// mail process leaves the status unset and goes to the catch below.
			sendRefundTransactionDetailsInMail(mailBody,subject);
			//Upon successful completion of this activity, update the PaymentStatus to SETTLMENT COMPLETED for PostingNotes & Notification
			super.setParameterValue(
				"PaymentStatusForPostingNotesAndNotifications",
				EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name());
		}catch (Exception e) {
			logger.error("Caught exception in SendEmailtoSAP activity", e);
			// Every exception raised above is logged and wrapped, so the workflow engine sees the
			// activity fail.
			throw new ControlledActivityException(
					"Caught exception in SendEmailtoSAP activity", e);
		}
	}
	
	/**
	 * Returns an empty string when payment is null. Otherwise it returns an intro line followed by
	 * a bordered table with rows in a fixed order: ids, per-application amounts, total, process
	 * date, account ids, then name and address rows. Missing amounts and dates become empty cells
	 * instead of being dropped, so the table keeps the same row labels.
	 */
	private String buildMailBody(Payment payment) throws ControlledActivityException {
		
		StringBuffer mailBody=new StringBuffer();
		Double crisAmt= null; Double ensAmt= null;
		String oban= null; String crisBan= null;
		if(payment!=null){
			if(payment.getPostingAllocations()!=null){
				// Only allocations whose billing app code matches CRIS or ENS are kept, ignoring
				// case; if several share a code, the last one in iteration order supplies both the
				// amount and the account id.
				for(PostingAllocation postallocation:payment.getPostingAllocations()){
						if(postallocation.getBillingAppCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.CRIS.toString())){
							crisAmt = postallocation.getTotalAmt();
							crisBan = postallocation.getBillingAppAcctId();
						}else if(postallocation.getBillingAppCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.ENS.toString())){
							ensAmt = postallocation.getTotalAmt();
							oban = postallocation.getBillingAppAcctId();
						}
				}
			}
			mailBody.append("Issue the following Refund Voucher Request to SAP" +"<br>" +"<br>");
			mailBody.append("<table border=1>");
			mailBody.append(setRowData("REFUND_ID",payment.getPaymentId().toString()));
			mailBody.append(setRowData("ORIGINAL_PAYMENT_ID",payment.getAssociatedPaymentId().toString()));
			if(crisAmt!=null) 
				mailBody.append(setRowData("PAYMENT_AMT_CRIS",crisAmt.toString()));
			else mailBody.append(setRowData("PAYMENT_AMT_CRIS",""));
			
			if(ensAmt!=null) 
				mailBody.append(setRowData("PAYMENT_AMT_ENS",ensAmt.toString()));
			else mailBody.append(setRowData("PAYMENT_AMT_ENS",""));
			
			if(payment.getPaymentAmt()!=null) 
				mailBody.append(setRowData("TOTAL REFUND AMOUNT",payment.getPaymentAmt().toString()));
			else mailBody.append(setRowData("TOTAL REFUND AMOUNT",""));
			
			if(payment.getPaymentProcDt()!=null) 
				mailBody.append(setRowData("PROCESS_DT",payment.getPaymentProcDt().toString()));
			else mailBody.append(setRowData("PROCESS_DT",""));
			
			// crisBan and oban stay null when no matching allocation exists, and setRowData turns
			// null into an empty cell.
			mailBody.append(setRowData("BAN(CRIS)",crisBan));
			mailBody.append(setRowData("O_BAN(Ensemble)",oban));
			populateCustAddressDetail(mailBody,payment);
			mailBody.append("</table>");
		}
		return mailBody.toString();
	}
	
	/**
	 * Renders one two-column HTML row and logs it at info level; a null value or a lone "."
	 * becomes an empty cell, e.g. ("PROCESS_DT", null) gives
	 * <tr><td>PROCESS_DT</td><td></td></tr>.
	 */
	private String setRowData(String fieldName,String value){
		
		if(value==null ||".".equals(value)){
			value="";
		}
		String rowData = "<tr><td>"+fieldName+"</td><td>"+value+"</td></tr>";
		logger.info("rowData: "+rowData);
		return rowData;
	}
	
	/**
	 * Hands the mail to the process named "EPWF Email Notification Process" instead of sending it
	 * here. Recipients come from the RefundTransaction.EmailGrp application properties, and the
	 * subject, body and template go into variables that the launched process reads.
	 */
	private void sendRefundTransactionDetailsInMail(String mailBody,String subject) throws ServiceLocatorException, 
																				 ProcessException, 
																				 DataAccessException,  
																				 ControlledActivityException {
		logger.info("(+)sendRefundTransactionDetailsInMail");
		
		ProcessManager processMgr=(ProcessManager)ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");
		Long processId = processMgr.findProcessId("EPWF Email Notification Process", 0);
		Map<String, Object> processVarMap = new HashMap<String, Object>();
		String toAddresses=MiscUtils.getApplicationProperty(
				"RefundTransaction.EmailGrp", "email.to").toString();
		String ccAddresses=MiscUtils.getApplicationProperty(
				"RefundTransaction.EmailGrp", "email.cc").toString();
		String fromAddresses=MiscUtils.getApplicationProperty(
				"RefundTransaction.EmailGrp", "email.from").toString();
		String template="RefundTransactionNotification.html";
		processVarMap.put("EPWFEmailNotification_TO",toAddresses);
		// The CC variable is added only when a cc value exists, while TO, FROM, template, subject
		// and body are always set.
		if(ccAddresses!=null) processVarMap.put("EPWFEmailNotification_CC",ccAddresses);
		processVarMap.put("EPWFEmailNotification_FROM",fromAddresses);
		processVarMap.put("EPWFEmailNotification_Template",template);
		processVarMap.put("EPWFEmailNotification_EmaiSubject",subject);
		processVarMap.put("EPWFEmailNotification_EmailBody",mailBody);
		
		processMgr.launchProcess(processId, SendEmailtoSAP.class.getSimpleName(), 
				SendEmailtoSAP.class.getSimpleName(),
				processId, null, null, processVarMap);
		logger.info("(-)sendRefundTransactionDetailsInMail");
	}
	
	private  void populateCustAddressDetail(StringBuffer mailBody,Payment payment) throws ControlledActivityException {
		 Address addrs=null;
		 AccountDataRetrieverWrapper acctDataRetrieveWrapper=null;
		 if(payment.getPaymentAddresses()!=null){
			 Iterator<PaymentAddress> pmtAddrsItr=payment.getPaymentAddresses().iterator();
			 // Only the first payment address in iteration order is considered.
			 if(pmtAddrsItr.hasNext()) addrs=pmtAddrsItr.next().getAddress();
		 }
		 
				//Get customer account details from ContextData, stored under the process name
				//with the "_CustomerAccountData" suffix.
				String processName = (String) super.getParameterValue("ProcessName");
				processName += "_CustomerAccountData";
				// If this parameter is unset, acctDataRetrieveWrapper stays null and both the name
				// and the address fall back to the payment.
				DocumentReference docRef = (DocumentReference) getParameterValue(processName);
				if (docRef != null) {
					try {
						// A document of another type fails the cast, and the activity ends with a
						// ControlledActivityException.
						acctDataRetrieveWrapper = new AccountDataRetrieverWrapper((AccountDataRetrieverSubServiceDataDocument)super.getDocument(docRef));
					}catch (Exception e) {
						logger.error("Caught exception in SendEmailtoSAP activity", e);
						throw new ControlledActivityException(
								"Caught exception in SendEmailtoSAP activity", e);
					}
				}
			
		 if(acctDataRetrieveWrapper!=null && !MiscUtils.isStringNullOrEmpty(
				 acctDataRetrieveWrapper.getCustomerName())){
			// Consumer customers (CON) have the account name split into first and last name with
			// BUSINESS_NM blank; every other type gets the whole name as BUSINESS_NM and blank
			// personal names.
			if( EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString().equalsIgnoreCase(payment.getCustomerTypeCd())){
				// The split is on single spaces, so consecutive spaces produce empty tokens, which
				// the checks below write as empty strings.
				String[] custNameArr = acctDataRetrieveWrapper.getCustomerName().split(" ");
				if(custNameArr.length==2){
					mailBody.append(setRowData("FIRST_NM", !MiscUtils.isStringNullOrEmpty(
							custNameArr[0])?custNameArr[0]:""));
					mailBody.append(setRowData("LAST_NM", !MiscUtils.isStringNullOrEmpty(
							custNameArr[1])?custNameArr[1]:""));
				}else if(custNameArr.length>2){
					// With three or more tokens, every token but the last joins the first name,
					// each with a leading space, and the last token is the last name: "ANN MARIE
					// LEE" gives first " ANN MARIE" and last "LEE".
					String firstName = "";
					String lastName = "";
					for(int i = 0;i<custNameArr.length;i++){
						if(i<custNameArr.length-1){
							firstName += " "+(!MiscUtils.isStringNullOrEmpty(
									custNameArr[i])?custNameArr[i]:""); 
						}else{
							lastName = !MiscUtils.isStringNullOrEmpty(
									custNameArr[i])?custNameArr[i]:""; 
						}
					}
					mailBody.append(setRowData("FIRST_NM", firstName));
					mailBody.append(setRowData("LAST_NM", lastName));
				}else{
					// A single-token name goes wholly into FIRST_NM, with LAST_NM empty.
					mailBody.append(setRowData("FIRST_NM", !MiscUtils.isStringNullOrEmpty(
							acctDataRetrieveWrapper.getCustomerName())?acctDataRetrieveWrapper.getCustomerName():""));
					mailBody.append(setRowData("LAST_NM",""));
				}
		
				mailBody.append(setRowData("BUSINESS_NM", ""));
			}else{
				mailBody.append(setRowData("FIRST_NM", ""));
				mailBody.append(setRowData("LAST_NM",""));
				mailBody.append(setRowData("BUSINESS_NM", !MiscUtils.isStringNullOrEmpty(
						acctDataRetrieveWrapper.getCustomerName())?acctDataRetrieveWrapper.getCustomerName():""));
				
			}
		}else{
			// Without a usable account name, the payment's own first, last and business name
			// fields are used under the same CON rule.
			if(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString().equalsIgnoreCase(payment.getCustomerTypeCd())){
				mailBody.append(setRowData("FIRST_NM", !MiscUtils.isStringNullOrEmpty(
						payment.getFirstNm())?payment.getFirstNm():""));
				mailBody.append(setRowData("LAST_NM", !MiscUtils.isStringNullOrEmpty(
						payment.getLastNm())?payment.getLastNm():""));
				
				mailBody.append(setRowData("BUSINESS_NM",""));
			}else{
				mailBody.append(setRowData("FIRST_NM", ""));
				mailBody.append(setRowData("LAST_NM", ""));
				mailBody.append(setRowData("BUSINESS_NM", !MiscUtils.isStringNullOrEmpty(
						payment.getBusinessNm())?payment.getBusinessNm():""));
			}
		}
		
		if(acctDataRetrieveWrapper!=null && acctDataRetrieveWrapper.getCustomerAddress()!=null &&
				acctDataRetrieveWrapper.getCustomerAddress().getStreetAddress1()!=null &&
				acctDataRetrieveWrapper.getCustomerAddress().getCity()!=null &&
				acctDataRetrieveWrapper.getCustomerAddress().getStateProvince()!=null &&
				acctDataRetrieveWrapper.getCustomerAddress().getPostalCode() !=null){
				mailBody.append(setRowData("ADDRESS_LINE1", acctDataRetrieveWrapper.getCustomerAddress().getStreetAddress1()));
				mailBody.append(setRowData("ADDRESS_LINE2", acctDataRetrieveWrapper.getCustomerAddress().getStreetAddress2()));
				mailBody.append(setRowData("CITY_NM", acctDataRetrieveWrapper.getCustomerAddress().getCity()));
				// The state value is converted with toString, unlike the other address fields,
				// which are passed on directly.
				mailBody.append(setRowData("STATE_CD", acctDataRetrieveWrapper.getCustomerAddress().getStateProvince().toString()));
				mailBody.append(setRowData("POSTAL_CD", acctDataRetrieveWrapper.getCustomerAddress().getPostalCode()));
			}else if(addrs!=null && addrs.getPrimaryDeliveryAdrs()!=null && 
		    		addrs.getCityNm()!=null && addrs.getStateCd()!=null && 
		    		addrs.getPostalCd()!=null){
				mailBody.append(setRowData("ADDRESS_LINE1", addrs.getPrimaryDeliveryAdrs()));
				mailBody.append(setRowData("ADDRESS_LINE2", addrs.getSecondaryDeliveryAdrs()));
				mailBody.append(setRowData("CITY_NM", addrs.getCityNm()));
				mailBody.append(setRowData("STATE_CD", addrs.getStateCd()));
				mailBody.append(setRowData("POSTAL_CD", addrs.getPostalCd()));
			}else{
				mailBody.append(setRowData("ADDRESS_LINE1", ""));
				mailBody.append(setRowData("ADDRESS_LINE2", ""));
				mailBody.append(setRowData("CITY_NM", ""));
				mailBody.append(setRowData("STATE_CD", ""));
				mailBody.append(setRowData("POSTAL_CD", ""));
			}		 
		 }
}
