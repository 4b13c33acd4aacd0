/*
 * Builds a tax-service request from a stored payment, sends it through the inherited synchronous
 * bus adapter, and keeps a successful reply as a process document. getRequestData has buildRequest
 * fill the transaction, account, tax area and tax info sections of a CTSRequestWrapper from the
 * Payment whose id is the master request id, then logs and returns the XML. handleAdapterSuccess
 * parses the reply string and stores it under "TaxingSubProcess_CTSResponse" only when its audit
 * return code is the success code. Any other reply fails the activity with the return code and
 * each tax error detail. Connection and adapter failures raise alarm 5007 through sendAlarm.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.CTSConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StateNPAView;
import com.minozo.epwf.services.cache.StateNPAViewCache;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.cts.CTSRequestWrapper;
import com.minozo.epwf.wrappers.cts.CTSResponseWrapper;
import com.minozo.epwf.xmlSchema.AccountInfoDocument;
import com.minozo.epwf.xmlSchema.TaxAreaInfoDocument;
import com.minozo.epwf.xmlSchema.TaxErrorDetailDocument;
import com.minozo.epwf.xmlSchema.TaxInfoDocument;
import com.minozo.epwf.xmlSchema.TransactionInfoDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Custom communication adapter implementation, invokes external Bus service with
 * CTSRequest request data, populate CTSResponse to process variable
 * "TaxingSubProcess_CTSResponse".
 */
public class CallCts extends EPWFBusAdapterActivityBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public CallCts() throws ControlledActivityException {
		super();
	}

	private static Log logger = LogFactory.getLog(CallCts.class);

	/**
	 * Get request document content.
	 */
	@Override
    protected Object getRequestData() throws ControlledActivityException {
		CTSRequestWrapper reqt = new CTSRequestWrapper();
		// buildRequest fills reqt in place; if it throws, nothing is logged or returned here.
		buildRequest(reqt);

		super.loggerInfoRequest(reqt.getXml());	
		return reqt.getXml();
	}

	/**
	 * Process response document and store it in process variable for agent activity to retrieve.
	 */
	@Override
    protected void handleAdapterSuccess(Object response)
	        throws ControlledActivityException, AdapterException {
		logger.debug(EPWFLogFormatter.formatStartMethod());
        CTSResponseWrapper resp = null;
		StringBuffer err = new StringBuffer();
		try {
			// The cast assumes the adapter returns a String; any other type raises
			// ClassCastException, which the catch below wraps into a ControlledActivityException.
			if (response == null || ((String)response).isEmpty()) { 	
				throw new ControlledActivityException("Response ruturned null!!");	
			}

			super.loggerInfoResponse((String)response);

        	resp = new CTSResponseWrapper((String)response);	        
        	
			if (resp != null) {
				 loggerInfoResponse(resp.getXml());
			}
			// Success needs a non-null return code equal, ignoring case, to
			// CTS_RESPONSE_SUCCESS_CODE; a null code goes to the failure branch and appears there
			// as an empty string via getNotNullString.
			if (resp != null && resp.getAuditInfo().getReturnCode() != null && 
				resp.getAuditInfo().getReturnCode().equalsIgnoreCase(CTSConstants.CTS_RESPONSE_SUCCESS_CODE)) {
				logger.info("Setting TaxingSubProcess_CTSResponse"); 
				setParameterValueAsDocument("TaxingSubProcess_CTSResponse", "org.apache.xmlbeans.XmlObject", resp.getXmlBean());
				
				logger.info(CTSConstants.CTS_RESPONSE_SUCCESS_MSG);
			}else{
				if (resp != null) {
					err.append("CallCts fail - Return code: " +  MiscUtils.getNotNullString(resp.getAuditInfo().getReturnCode()));
					err.append(" and message: " + CTSConstants.CTS_RETURN_CODE_MSG.get(MiscUtils.getNotNullString(resp.getAuditInfo().getReturnCode())));
					
					List<TaxErrorDetailDocument.TaxErrorDetail> tel = resp.getTaxErrorDetailList();
					// One line is appended per tax error detail, so a reply with two details gives
					// the return-code line plus two "Tax error code" lines.
					for(int i = 0; i < tel.size(); i++){
						err.append("\nTax error code: " + MiscUtils.getNotNullString(tel.get(i).getTaxErrorCode()) + " and message: " + MiscUtils.getNotNullString(tel.get(i).getTaxErrorDesc()));
					}
					
					logger.error(getFalloutMessage(err.toString()));	
					throw new  ControlledActivityException(getFalloutMessage(err.toString()));
				} else {	
					logger.error(getFalloutMessage("CTS Returned a null message!"));
					AlarmLogger.sendMessage("5030");
					throw new  ControlledActivityException(getFalloutMessage(err.toString()));	
				}
			}
		} catch(Exception e) {
			// Every exception from the try block reaches this point, including the
			// ControlledActivityExceptions thrown on purpose above, so each failure sends alarm
			// 5032. ControlledActivityException is rethrown unchanged; anything else is wrapped
			// with the original kept as its cause.
			AlarmLogger.sendMessage("5032");
			logger.error(e.getMessage());
			if(e instanceof ControlledActivityException)  {
				throw (ControlledActivityException) e;
			} else {
				throw new  ControlledActivityException(e.getMessage(), e);
			}
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
	}
	
	/**
	 * Get request document.
	 */
	private void buildRequest(CTSRequestWrapper reqt)
	        throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		try {
			// The master request id doubles as the payment id and must parse as a long; a
			// non-numeric id raises NumberFormatException, which the catch below wraps.
			String paymentId = getMasterRequestId();
			if (paymentId == null || paymentId.isEmpty()) {
	            throw new ControlledActivityException("Process Variable paymentId is null!");	
			}
			
			logger.debug("paymentId = " + paymentId);
			/* get Payment DB */

			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			// The DAO is looked up by name through ServiceLocator on every request build.
			PaymentDao payDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			Payment pay = payDao.findById(Long.valueOf(paymentId));

			if (pay == null) {
				throw new ControlledActivityException("Unable to retrive Payment DB Object for id: " + paymentId);
			}

			/*Transaction Info Section*/
			TransactionInfoDocument.TransactionInfo tranInfo = reqt.getTransactionInfo();
			tranInfo.setTransactionId(String.valueOf(pay.getPaymentId()));

			Calendar createDate = Calendar.getInstance();
			// The payment's creation date becomes the transaction date in the default time zone;
			// missing audit fields or a null date throw, and the catch below wraps the failure.
			Date day = pay.getAuditFields().getCreationDate();
			createDate.setTime(day);
			tranInfo.setTransactionDate(createDate);
			String convAmtt = String.valueOf(pay.getConvenienceFeeAmt());
			//zero pad the fee amount into the format sent to the tax service
			convAmtt = MiscUtils.zeroPadDoubleFraction(convAmtt, 6);
			logger.debug("convAmtt = " + convAmtt);
			
			tranInfo.setTransactionAmt(convAmtt);
			tranInfo.setTransactionQty(CTSConstants.TRAN_QTY);

			/*Account Info Section*/
			AccountInfoDocument.AccountInfo acctInfo = reqt.getAccountInfo(); 
			acctInfo.setBusinessActivityCode(CTSConstants.BUSINESS_ACTIVITY_CODE);
			acctInfo.setEntityCode(CTSConstants.ENTITY_CODE);
			acctInfo.setEnterpriseId(CTSConstants.ENTERPRISE_ID);
			acctInfo.setMaterialSuppliesUsedCode(CTSConstants.MATERIAL_CODE);

			/*Tax Area Info Section*/
			TaxAreaInfoDocument.TaxAreaInfo taxAreaInfo = reqt.getTaxAreaInfo();
			String stateCd="";
			// A six-character TarCd supplies the state directly, e.g. "CO1234" gives "CO".
			// Otherwise the state is looked up by the first three characters of the billing
			// account id.
			if (pay.getTarCd() != null && pay.getTarCd().length() == 6) {
				logger.debug("TarCd = " + pay.getTarCd());
				stateCd = pay.getTarCd().substring(0, 2);
				logger.debug("First two char of TarCd = " + stateCd);
			} else {
				/* get stateCd from npa. */
				String npa = pay.getBillingApplicationAccntId();
				// The fallback needs an account id of at least three characters; a shorter or null
				// id throws, as does a null StateNPAView from the cache.
				npa = npa.substring(0,3);
				// The return value is discarded; the lookup on the next line is a static call.
				StateNPAViewCache.getInstance();
				StateNPAView sv = StateNPAViewCache.getStateNPAView(npa);
				stateCd = sv.getState();
			}
			taxAreaInfo.setCountry(CTSConstants.COUNTRY);
			taxAreaInfo.setStateProvince(stateCd);
			// The tax area id is the raw TarCd even when the state came from the NPA lookup, so it
			// may be null or not six characters long.
			taxAreaInfo.setTaxAreaId(pay.getTarCd());


			/*Tax Info Section*/
			TaxInfoDocument.TaxInfo taxInfo = reqt.getTaxInfo();
			// A null customer type code throws here and is wrapped below; any type other than CON
			// gets OTH_TAX_CAT_ID.
			if (pay.getCustomerTypeCd().equalsIgnoreCase(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.name())) {
				taxInfo.setTaxCatId(CTSConstants.TAX_CAT_ID); 
			} else {
				taxInfo.setTaxCatId(CTSConstants.OTH_TAX_CAT_ID);
			}
			
			taxInfo.addNewTaxTypeId();
			// This overwrites index 0, which is the slot just added when the request starts with
			// no tax type ids.
			taxInfo.setTaxTypeIdArray(0, CTSConstants.TAX_TYPE_ID); 


			/*
			 * If TaxExemptCode is not empty (one or more comma separated tax exemption codes)
			 * pass them as TaxExemptionIds in the request,
			 * else no TaxExemptionId is passed to CTS service.
			*/
			String taxExemptionCd = pay.getTaxExemptCd();
			
			if (!MiscUtils.isStringNullOrEmpty(taxExemptionCd)) {
				
				// StringTokenizer skips empty fields and does not trim, so "A,,B" gives two ids
				// and "A, B" gives "A" and " B"; the array is sized from countTokens before any
				// token is taken.
				StringTokenizer st = new StringTokenizer(taxExemptionCd , ",");
				  
				String[] taxExempt = new String[st.countTokens()];
  
				logger.info("Tokenizer begin" + st.countTokens());
				int i = 0;
				while (st.hasMoreTokens())
				  {
				    taxExempt[i]= st.nextToken();
				    logger.info("tax exempt code value "+i+"is "+taxExempt[i]);
				    i++;
				
				  } 
			    taxInfo.setTaxExemptionIdArray(taxExempt);
			
			    logger.info("tax exempt code"+taxExempt);
			}	
							
		} catch(Exception e) {
			logger.error(e.getMessage());
			if(e instanceof ControlledActivityException)  {
				throw (ControlledActivityException) e;
			} else {
				// Same wrapping rule as in handleAdapterSuccess: ControlledActivityException
				// passes through and other exceptions keep their cause.
				throw new  ControlledActivityException(e.getMessage(), e);
			}
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Log the failure, raise the alarm and rethrow.
	 */

	 @Override
	 protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
         logger.info(EPWFLogFormatter.formatStartMethod());
		 String message = "CallCts Failed.";
		 // Logs fatally, raises alarm 5007 through sendAlarm, then always throws, keeping the
		 // adapter's error code and cause.
		 logger.fatal(message, errorCause);
		 sendAlarm();		 
		 logger.info(EPWFLogFormatter.formatEndMethod());		 
		 throw new ControlledActivityException(errorCode, message, errorCause);
   	 }
	 
	public String getAccount(){
		return "INVOC96";
	}
	
	/**
	 * Also called by the base class invoke when the connection fails, so that path raises 5007 as
	 * well.
	 */
	@Override
	protected void sendAlarm() {
		//ALARM
		AlarmLogger.sendMessage("5007");
	}

}
