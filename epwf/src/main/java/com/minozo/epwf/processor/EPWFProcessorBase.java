/*
 * Abstract base for processors: it holds a processData value of type T and leaves process(U) to
 * each subclass. It also offers helpers that build a common transaction request from a direct
 * payment request. The build step merges three sources: values from the request, the payment
 * record reloaded by the request's payment id, and a project code looked up in a cache. A subclass
 * would normally call buildCommonTRXWrapperForCardAndACHVerify to fill the wrapper, then
 * parseIBMRequest to turn the wrapper's XML bean into text.
 */
package com.minozo.epwf.processor;

import com.ibm.xmlns.prod.ps.f1.schema.CUS;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.wrappers.epwf.directpayment.DirectPaymentRequestWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

/**
 * EPWFProcessorBase is the base class with the concrete implementation of
 * methods of EPWFProcessor. A new Processor is created by extending
 * EPWFProcessorBase.
 */
public abstract class EPWFProcessorBase<T,U> implements EPWFProcessor<T,U> {


	/**
	 * The logger is static and keyed on the base class, so log lines written by these helpers
	 * carry the base class name whichever subclass runs them.
	 */
	private static Log logger = LogFactory.getLog(EPWFProcessorBase.class);

	/**
	 * Processes the given object; implemented by each concrete processor.
	 */
	abstract public void process(U obj) throws EPWFProcessorException;


	/**
	 * Holds the Object to be processed which is of dataype T
	 */
	protected T processData; 
	

	/**
	 * Default Constructor.
	 */
	public EPWFProcessorBase() {
		super();
	}

	/**
	 * Constructor for initializing processData.
	 */
	public EPWFProcessorBase(T processData) {
		this.processData = processData;
	}

	/**
	 * Returns the processData.
	 */
	public T getProcessData() {
		return processData;
	}

	/**
	 * @param processData
	 *            <p>
	 *            method for setting processData.
	 *            </p>
	 */
	public void setProcessData(T processData) {
		this.processData = processData;
	}
	
	/**
	 *@param directPaymentReq EPWF direct payment request
	 *@return IBM transaction wrapper
	 * This to build the Common return fields which is common for all the IBMTRX
	 */
	protected IBMWebservicesTRXWrapper buildCommonTRXWrapperForCardAndACHVerify(
			DirectPaymentRequestWrapper directPaymentReq) throws Exception {
		logger.info("buildCommonTRXWrapperForCardAndACHVerify(+)");
		IBMWebservicesTRXWrapper ibmReqWrapper = new IBMWebservicesTRXWrapper();
		
		// The stored payment supplies the customer, address, label and project-code data. The
		// request's payment supplies the order, date and amount fields.
		Payment payment=EventHandlerHelper.getPaymentRecord(directPaymentReq.getPayment().getPaymentId());
		Set<PaymentAddress> paymentAddresses=payment.getPaymentAddresses();
		Address address=null;
		
		
		// Takes the first address whose type code equals ADDRESS_TYPE.BLG; if several match, the
		// Set's iteration order decides which one wins. If none matches, address stays null and
		// every address and email field is skipped further down.
		for(PaymentAddress paymentAddress:paymentAddresses){
			if(paymentAddress.getAddressTypeCd().equals(EPWFReferenceDataConstants.ADDRESS_TYPE.BLG.toString())){
				address= paymentAddress.getAddress();
				break;
			}
			
		}
		
		// Both amounts default to "0" so that the gross sum below still works when either amount
		// is absent from the request.
		String paymentAmt="0";
		String taxAmt="0";
		// The project code is set only when the lookup finds one; a null result from
		// getProjectCode leaves the wrapper's project code unset.
		String projCode = getProjectCode(payment);
		if (projCode != null)
			ibmReqWrapper.setProjectCd(projCode);
		ibmReqWrapper.setPRG("MINOZO".trim());
		ibmReqWrapper.setCounty("US".toString());
		
		
		 
	
			// Each optional request value is copied only when present: the order number when
			// non-empty, and the consent medium and order date when non-null.
			if(!MiscUtils.isStringNullOrEmpty(directPaymentReq.getPayment()
					.getOrderNumber()))
			 ibmReqWrapper.setOrderNumber
				   (directPaymentReq.getPayment().getOrderNumber());
		
		if(directPaymentReq.getPayment().getConsentMediumCode()!=null)
					 ibmReqWrapper.setConsentMedium
						   (directPaymentReq.getPayment().
							   getConsentMediumCode().toString());
		
		
		
		if(directPaymentReq.getPayment().getPaymentProcessDateTime()!=null)
					 ibmReqWrapper.setOrderDate
				     	(directPaymentReq.getPayment().
					    getPaymentProcessDateTime().getTime());
		
	
		if(directPaymentReq.getPayment().getPaymentProcessDateTime()!=null)
			 ibmReqWrapper.setOrderDate
		     	(directPaymentReq.getPayment().
			    getPaymentProcessDateTime().getTime());
		
		
		
		// The billing account id becomes the invoice number. The invoice date is always the time
		// this method runs, not a date taken from the payment.
		if(!MiscUtils.isStringNullOrEmpty(directPaymentReq.getPayment().getBillingAcctId()))
					 ibmReqWrapper.setInvoiceNumber
						(directPaymentReq.getPayment().getBillingAcctId());
		 ibmReqWrapper.setInvoiceDate(Calendar.getInstance().getTime());		
		
		 
		 
		 
		 // The payment id must be non-null, because toString is called on it; it is used as both
		 // the payment number and transaction label 1.
		 Long paymentId=directPaymentReq.getPayment().getPaymentId();
		 ibmReqWrapper.setPaymentNumber(paymentId.toString());

		 
		 
		 ibmReqWrapper.setCurrency("USD".toString());
		
			
		// Each amount goes through getXmlValue and getNotNullString and is then parsed as a
		// double. Text that is not numeric throws NumberFormatException out of the method before
		// the wrapper is returned.
		if (directPaymentReq.getPayment().getPaymentAmt() != null) {
			paymentAmt = MiscUtils
					.getNotNullString(WrapperHelper
							.getXmlValue(directPaymentReq.getPayment()
									.getPaymentAmt()));
			ibmReqWrapper.setNetAmount(Double.parseDouble(paymentAmt));
		}

		if (directPaymentReq.getPayment().getTotalTaxAmt() != null) {
			taxAmt = MiscUtils
					.getNotNullString(WrapperHelper.getXmlValue(directPaymentReq
							.getPayment().getTotalTaxAmt()));

			ibmReqWrapper.setTaxAmount(Double.parseDouble(taxAmt));
		}

		
		// Gross is tax plus net, e.g. 8.25 tax and 100.00 net give 108.25. It reads the strings
		// set above, where a missing amount counts as 0.
		ibmReqWrapper.setGrossAmount(Double.parseDouble(taxAmt) + Double.parseDouble(paymentAmt));
		

	
		// A fresh customer element is created, and each of its fields is set only when the source
		// value is non-empty, so absent data leaves the element unset rather than empty.
		CUS customerDtls=CUS.Factory.newInstance();
		if (!MiscUtils.isStringNullOrEmpty(payment.getVendorCustomerId())) {
			customerDtls.setCID(payment.getVendorCustomerId());
		}
		
		// The customer type code CUSTOMER_TYPE.CON maps to "Private" and any other non-empty code
		// maps to "Business". A null or empty code leaves CTP unset.
		if(!MiscUtils.isStringNullOrEmpty(payment.getCustomerTypeCd())){
		if(payment.getCustomerTypeCd().equals(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString())){
			
			customerDtls.setCTP("Private");
			
		}
		else{
			customerDtls.setCTP("Business");
		}}
		
		
		if(!MiscUtils.isStringNullOrEmpty(payment.getFirstNm())){
		customerDtls.setFNM(payment.getFirstNm());
		}
		
		if(!MiscUtils.isStringNullOrEmpty(payment.getLastNm())){
			customerDtls.setLNM(payment.getLastNm());
			}
		
		if(!MiscUtils.isStringNullOrEmpty(payment.getBusinessNm()))
		customerDtls.setCNM(payment.getBusinessNm());
		
			
		
		
		
		
		// The transaction labels are copied from the stored payment without null or empty checks.
		ibmReqWrapper.setTransactionLabel0(payment.getBillingApplicationAccntId());
		ibmReqWrapper.setTransactionLabel1(paymentId.toString());
		ibmReqWrapper.setTransactionLabel3(payment.getBillingApplicationCd());
		ibmReqWrapper.setTransactionLabel4(payment.getSourceApplicationCd());
		ibmReqWrapper.setTransactionLabel5(payment.getDestApplicationCd());
		
		
		// The email is copied inside this block too, so a payment with no matching billing address
		// sends no email even when one is stored.
		if(address!=null){
			
		if(!MiscUtils.isStringNullOrEmpty(address.getPrimaryDeliveryAdrs()))
			customerDtls.setAD1(address.getPrimaryDeliveryAdrs());
		 
		if(!MiscUtils.isStringNullOrEmpty(address.getSecondaryDeliveryAdrs()))
			 customerDtls.setAD2(address.getSecondaryDeliveryAdrs());
		 
			// The country code is tied to the city: it is set to "US" only when a city name is
			// present.
			if(!MiscUtils.isStringNullOrEmpty(address.getCityNm()))	 
			 customerDtls.setCTY("US");
		 if(!MiscUtils.isStringNullOrEmpty(address.getCityNm()))
			 customerDtls.setCIT(address.getCityNm());
		 if(!MiscUtils.isStringNullOrEmpty(address.getPostalCd()))
		 customerDtls.setZIP(address.getPostalCd());
		if(!MiscUtils.isStringNullOrEmpty(address.getStateCd()))
			customerDtls.setSTA(address.getStateCd());
		 if(!MiscUtils.isStringNullOrEmpty(payment.getEmailAdrs()))
		 customerDtls.setEMA(payment.getEmailAdrs());
		}
		
		
		
		
		ibmReqWrapper.setCustomerInfo(customerDtls);
		logger.info("buildCommonTRXWrapperForCardAndACHVerify (-)");
		return ibmReqWrapper;
	}
	
	
	/**
	 *@param ibmReqWrapper IBM transaction wrapper
	 *@return the request XML text
	 * This forms the Common Request XML based on the IBM wrapper
	 */

	protected String  parseIBMRequest(IBMWebservicesTRXWrapper ibmReqWrapper) {
		logger.info("parseIBMRequest(+)");
		XmlOptions options = ibmReqWrapper.getXmlOptions();
		
		HashMap namespaceMap = new HashMap();

        namespaceMap.put( "http://www.ibm.com/xmlns/prod/ps/f1/schema/", "" );

        namespaceMap.put( "http://www.w3.org/2001/XMLSchema", "" );

        namespaceMap.put( "http://www.ibm.com/xmlns/prod/ps/f1/schema/", "" );

        options.setLoadSubstituteNamespaces( namespaceMap );

        // XMLBeans' setUseDefaultNamespace makes xmlText declare the document's namespace as the
        // default xmlns rather than giving elements a prefix.
        options.setUseDefaultNamespace();

        logger.info("parseIBMRequest(-)");
        return ibmReqWrapper.getXmlBean().xmlText(options);
		
		}
		
	/**
	 * Returns the project code stored in ProjectCodeDefCache for this payment, or null. It returns
	 * null and sends alarm "4010" in two cases: when any of the five payment codes the check needs
	 * is null, in which case no key is built, or when the cache has no entry for the built key.
	 * Errors from the cache itself are thrown to the caller.
	 */
	private String getProjectCode(Payment pay) throws Exception{
		ProjectCodeDefCache theCache = ProjectCodeDefCache.getInstance();
		String pckey = null;
		ProjectCodeDef pcd = null;
		if (pay.getSourceApplicationCd() == null || pay.getInputChannelCd() == null ||
				pay.getPaymentScheduleCd() == null || pay.getBillingApplicationCd() == null ||
				pay.getCustomerTypeCd() == null){
			AlarmLogger.sendMessage("4010");
			logger.error("The cache of ProjectCodeDef (" + pckey + ") is not in the database.");
			return null;
		}
		pckey = theCache.buildKey(pay);
		logger.info("\nProjectCodeDefCacheKey=[" + pckey + "]");
		pcd = theCache.getProjectCodeDef(pckey);
		if(pcd!=null) return pcd.getProjectCode();
		
		AlarmLogger.sendMessage("4010");
		logger.error("The cache of ProjectCodeDef (" + pckey + ") is not in the database.");
		return null;
	}


}
