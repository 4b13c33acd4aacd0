/*
 * Builds an auto-pay wallet request for the current enrollment, records the reply, and reports
 * failures. getRequestData reads the AutoPaySubProcess parameters, picks the enroll or unenroll
 * builder by user action, and returns the WalletInfoRequestDocument serialized as XML text.
 * handleAdapterSuccess stores a non-null response as a document parameter, and
 * handleAdapterFailure raises an alarm and an email and then always throws. Every failure ends as
 * a ControlledActivityException, and ControlledActivityExceptions caught in getRequestData or
 * handleAdapterSuccess also send an alarm email whose subject ends with the master request id.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.OESAutoPay;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.model.StringDocument;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.xmlSchema.WalletInfoRequestDocument;

import java.math.BigInteger;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OESAutoPayAdapterActivity extends EPWFBusAdapterActivityBase {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(OESAutoPayAdapterActivity.class);
	/**
	 * Used only as the tag when the formatted request XML is logged; the alarm emails compute the
	 * simple class name again.
	 */
	private final String className = this.getClass().getSimpleName();
	/**
	 * Prefix of the alarm email body; the cause message is appended wrapped in b tags.
	 */
	private String failureMessage = "OESAutoPayAdapterActivity Call - Failed : ";
	/**
	 * The master request id is appended to this subject each time an email is sent.
	 */
	private static final String autoPayExceptionMailSubject = "AUTOPAY PROCESS FAILED FOR ENROLLMENT REQUEST ID:";

	/**
	 * Get the data to be passed into the Auto Pay Request
	 * 
	 * @return Object The Input Request XML Document as String
	 * @throws ControlledActivityException
	 */
	protected Object getRequestData() throws ControlledActivityException {

		logger.info("getRequestData()(+)");

		String billingApplicationCd = (String) super.getParameterValue("AutoPaySubProcess_BillingApplicationCd");
		String autoPayUserAction = (String) super.getParameterValue("AutoPaySubProcess_AutoPayUserAction");
		String billingApplicationAccntId = (String) super.getParameterValue("AutoPaySubProcess_BillingApplicationAccntId");
		String walletRef = (String) super.getParameterValue("AutoPaySubProcess_WalletRef");		
		
		String errorMsgHeader = "OESAutoPayAdapterActivity::getRequestData errorMessage:";
		String oesRequestFormed = null;
		String message = null;
		String enrollmentReqId = super.getMasterRequestId();

		logger.info("MasterRequest / enrollmentReqId  = " + enrollmentReqId);		
		logger.info("billingApplicationCd = " + billingApplicationCd);
		logger.info("autoPayUserAction = " + autoPayUserAction);
		logger.info("billingApplicationAccntId = " + billingApplicationAccntId);
		
		try {
			
			// Matching ignores case, and both EnrollAutopay and ModifyEnrollAutoPay build the same
			// enroll request with the wallet reference. Any other action leaves oesRequestFormed
			// null, which is then logged and returned. A null action throws NullPointerException
			// here, which the generic catch wraps without sending an email.
			if (autoPayUserAction.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString())
					|| autoPayUserAction.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString())) {
				
				oesRequestFormed = createEnrollRequest(billingApplicationAccntId, walletRef);
				
			}else if (autoPayUserAction.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay.toString())) {
				
				// The action is passed on because createUnEnrollRequest tests it again.
				oesRequestFormed = createUnEnrollRequest(billingApplicationAccntId, autoPayUserAction);
			}
				
			logger.info("OES Request Formed: " + oesRequestFormed);
			logger.info(EPWFLogFormatter.logXmlStr(this.className, "REQUEST", oesRequestFormed, String.valueOf(getProcessInstanceId()), getMasterRequestId()));
		}
		catch (ControlledActivityException cae) {
			logger.error(errorMsgHeader + cae.getMessage());			
			message = failureMessage + "<b>" + cae.getMessage() + "</b>";
			AlarmLogger.sendEmail(super.getMasterRequestId(), this.getClass().getSimpleName(), message, autoPayExceptionMailSubject + super.getMasterRequestId());
			throw new ControlledActivityException(-1, message, cae);
		}
		catch (Exception e) {
			message = errorMsgHeader + e.getMessage();
			logger.error(message, e);
			throw new ControlledActivityException(-1, message, e);
		}
		
		return oesRequestFormed;
	}

	/**
	 * Called when the Adapter successfully makes a call to OES
	 * 
	 * @param response
	 *            The Response in String format
	 * @throws ControlledActivityException
	 * @throws AdapterException
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {

		logger.info("handleAdapterSuccess()(+)");
		logger.info("Response from OES:" + response);

		String errorMsgHeader = "OESAutoPayAdapterActivity - Failed:";
		String message = null;
		
		try {

			// For a null response the exception thrown here is caught just below, so the final
			// message becomes failureMessage plus the bold text " Response from OES is Blank ",
			// and an email is sent.
			if (response == null) {
				message = " Response from OES is Blank ";
				throw new ControlledActivityException(-1, message);
			}
			else {
				
				// Stored as a StringDocument under the LATISAutoPaySubProcess_OESResponse
				// parameter for later steps.
				super.setParameterValueAsDocument("LATISAutoPaySubProcess_OESResponse", StringDocument.class.getName(), response);
			}
		}
		catch (ControlledActivityException cae) {
			logger.error(errorMsgHeader + cae.getMessage());			
			message = failureMessage + "<b>" + cae.getMessage() + "</b>";
			AlarmLogger.sendEmail(super.getMasterRequestId(), this.getClass().getSimpleName(), message, autoPayExceptionMailSubject + super.getMasterRequestId());
			throw new ControlledActivityException(-1, message, cae);
		}
		catch (Exception e) {
			message = errorMsgHeader + e.getMessage();
			logger.error(message, e);
			throw new ControlledActivityException(-1, message, e);
		}

		logger.info("handleAdapterSuccess()(-)");
	}

	/**
	 * Always throws and keeps the adapter's returnCode, unlike the other paths, which use -1; the
	 * logged and mailed message is fixed whatever the cause.
	 */
	protected void handleAdapterFailure(int returnCode, Throwable e) throws ControlledActivityException {

		logger.info("handleAdapterFailure()(+)");

		String message = "BossCarsNotationInquiry Failed.";
		logger.fatal(message, e);
		// The alarm is raised first, then the email is sent, then the exception is thrown, so both
		// notifications go out before control leaves.
		sendAlarm();

		logger.info("handleAdapterFailure()(-)");
		AlarmLogger.sendEmail(super.getMasterRequestId(), this.getClass().getSimpleName(), message, autoPayExceptionMailSubject + super.getMasterRequestId());
		throw new ControlledActivityException(returnCode, message, e);
	}

	public String getAccount() {
		return "CUSTQM16";
	}
	
	/**
	 * Sends one fixed alarm code through AlarmLogger.
	 */
	@Override
	protected void sendAlarm() {
		
		AlarmLogger.sendMessage("6132");
	}
	
	/**
	 * Binds and creates XML Request(String format) for UnEnroll Auto Pay Request
	 * 
	 * @param billingApplicationAccntId
	 * @throws ControlledActivityException
	 */
	private String createUnEnrollRequest(String billingApplicationAccntId, String autoPayUserAction)
			throws ControlledActivityException {

		String xmlReq = null;
		String errorMessage = null;

		logger.info("(+)OESAutoPayAdapterActivity : createUnEnrollRequest");

		try {

			//Instantiate the root node XML doc object
			WalletInfoRequestDocument reqDoc = WalletInfoRequestDocument.Factory.newInstance();

			WalletInfoRequestDocument.WalletInfoRequest req = reqDoc.addNewWalletInfoRequest();
			String srcSystem = EPWFReferenceDataConstants.APPLICATION_CD.EPWF.toString();

			// The source system comes from the enum name, so this guard throws only if that name
			// is empty; the throw is caught below and wrapped.
			if (null == srcSystem || srcSystem.length() == 0) {
				errorMessage = "epwf.source.system property not set";
				throw new Exception(errorMessage);
			}
			else {
				
				// The account id must be a decimal integer: "12345" becomes 12345, while "ABC"
				// throws NumberFormatException and null throws NullPointerException, and both are
				// wrapped as ControlledActivityException.
				BigInteger bi = new BigInteger(billingApplicationAccntId);
				req.setCustomerAcctId(bi);
				
				//Generate the current date and time
				Calendar cal = Calendar.getInstance();
				req.setSrcSystemCd(srcSystem);
				// Unenroll requests always use payment method CA, while enroll requests use PS.
				req.setPaymentMethodCd(WalletInfoRequestDocument.WalletInfoRequest.PaymentMethodCd.CA);
				
				// getRequestData calls this builder only when the action equals UnEnrollAutopay
				// ignoring case, so on that path this block is skipped. The request then holds
				// only the account id, the source system and the payment method.
				if(!(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay.toString().equalsIgnoreCase(autoPayUserAction))){
					
					req.setEffectiveDate(cal);
					req.setEffectiveStatusCd(WalletInfoRequestDocument.WalletInfoRequest.EffectiveStatusCd.I);  
				}
				
				// xmlText serializes the whole document, including its root element, into the
				// string that is returned.
				xmlReq = reqDoc.xmlText();
			}
		}
		catch (Exception e) {
			errorMessage = "Exception encountered while creating OES WalletInfoRequest OESAutoPayAdapterActivity : createUnEnrollRequest:\n"
					+ e.getMessage();
			logger.error(errorMessage, e);
			throw new ControlledActivityException(-1, errorMessage, e);
		}

		logger.info("(-)OESAutoPayAdapterActivity : createUnEnrollRequest");
		return xmlReq;
	}
	
	/**
	 * Binds and creates XML Request(String format) for Auto Pay Enroll Request
	 * 
	 * @param billingApplicationAccntId
	 * @throws ControlledActivityException
	 */
	private String createEnrollRequest(String billingApplicationAccntId, String walletRef)
			throws ControlledActivityException {

		// The request is marked active (A) from the current time, with payment method PS and the
		// wallet id taken from walletRef.
		String xmlReq = null;
		String errorMessage = null;

		logger.info("(+)OESAutoPayAdapterActivity : createEnrollRequest");

		try {

			//Instantiate the root node XML doc object
			WalletInfoRequestDocument reqDoc = WalletInfoRequestDocument.Factory.newInstance();
			WalletInfoRequestDocument.WalletInfoRequest req = reqDoc.addNewWalletInfoRequest();			
			String srcSystem = EPWFReferenceDataConstants.APPLICATION_CD.EPWF.toString();

			if (null == srcSystem || srcSystem.length() == 0) {
				
				errorMessage = "epwf.source.system property not set";
				throw new Exception(errorMessage);
			}else {
				
				BigInteger bi = new BigInteger(billingApplicationAccntId);
				req.setCustomerAcctId(bi);				
				Calendar cal = Calendar.getInstance();				
				req.setEffectiveDate(cal);
				req.setSrcSystemCd(srcSystem);				
				req.setPaymentMethodCd(WalletInfoRequestDocument.WalletInfoRequest.PaymentMethodCd.PS);	
				req.setEffectiveStatusCd(WalletInfoRequestDocument.WalletInfoRequest.EffectiveStatusCd.A);
				// walletRef is passed through unchecked from the AutoPaySubProcess_WalletRef
				// parameter.
				req.setIBMPSWalletId(walletRef);				
				xmlReq = reqDoc.xmlText();
			}
		}
		catch (Exception e) {
			
			errorMessage = "Exception encountered while creating OES WalletInfoRequest OESAutoPayAdapterActivity : createEnrollRequest:\n"
					+ e.getMessage();
			logger.error(errorMessage, e);
			// The wrapped exception reaches getRequestData's first catch, which logs it, emails it
			// and wraps it once more.
			throw new ControlledActivityException(-1, errorMessage, e);
		}

		logger.info("(-)OESAutoPayAdapterActivity : createEnrollRequest");
		return xmlReq;
	}
}
