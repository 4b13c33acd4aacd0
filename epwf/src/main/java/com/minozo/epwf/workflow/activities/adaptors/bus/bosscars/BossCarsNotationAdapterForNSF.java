/*
 * Builds a notation-update XML request for the Boss/Cars system from a stage vendor transaction,
 * and checks the system's reply. The master request ID is used as the transaction ID.
 * getRequestData fills the request from BOSSCarsParams properties and the transaction record, then
 * rewrites namespace prefixes in the serialized text. The NotationReqdInd parameter picks one of
 * two passes: unset gives a letter-code notation with a region-based position code, and "YES"
 * gives a zero-dollar notation. After a successful first pass, handleAdapterSuccess sets that
 * parameter to YES for zero-dollar records, which is what a second pass reads.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus.bosscars;

import com.minozo.bosscars.bim.xmlSchema.LECBTNType;
import com.minozo.bosscars.xmlSchema.NotationUpdateRequestDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.NPANXXViewDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.epwf.workflow.activities.adaptors.bus.EPWFBusAdapterActivityBase;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BossCarsNotationAdapterForNSF extends EPWFBusAdapterActivityBase {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(BossCarsNotationAdapterForNSF.class);

	private final String className = this.getClass().getSimpleName();

	/**
	 * Shared source of every BOSSCarsParams and LTRCodes value read below.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();

	@Override
	protected Object openConnection() throws ConnectionException {
		return super.openConnection();
	}

	@Override
	protected Object getRequestData() throws ControlledActivityException {
		String notation = null;
		String bUserId = null;
		String btn = null;
		String nurdXML = null;
		String regCd= null;
		NPANXXViewDao npaNxxViewDao=null;
		// Null selects the standard notation and "YES" in any case selects the zero-dollar one.
		// Any other value fills neither the notation nor the position code.
		String notationReqdInd = (String) super
				.getParameterValue("NotationReqdInd");
		logger.info("notationReqdInd in getrequest()=====> " + notationReqdInd);
		try {
			logger.info(EPWFLogFormatter.formatStartMethod());
			// The master request ID must parse as a long. A NumberFormatException is caught below
			// and rethrown as a ControlledActivityException.
			Long stageVendorTransId = Long.valueOf(super.getMasterRequestId());
			String officeCode = propMgr.getStringProperty("BOSSCarsParams",
					"OfficeCode");

			NotationUpdateRequestDocument nurd = NotationUpdateRequestDocument.Factory
					.newInstance();
			NotationUpdateRequestDocument.NotationUpdateRequest nur = nurd
					.addNewNotationUpdateRequest();
			nur.setFunctionality(propMgr.getStringProperty("BOSSCarsParams",
					"Functionality"));
			LECBTNType lbt = nur.addNewLECBTN();
			btn = (String) super.getParameterValue("Billing_Acct_ID");
			// Needs a BTN of at least 10 characters, or buildLECBTN throws before any notation
			// work.
			buildLECBTN(btn, lbt);
			nur.setResponsibleParty(propMgr.getStringProperty("BOSSCarsParams",
					"RespParty"));
			nur.setNotationType(propMgr.getStringProperty("BOSSCarsParams",
					"NotationType"));
			bUserId = propMgr
					.getStringProperty("BOSSCarsParams", "UserInitial");
			nur.setUserId(bUserId);
			nur.setOfficeCode(officeCode);
			// Creates the ApplicationInfo element that getApplicationInfo() then fills in.
			nur.addNewApplicationInfo();
			nur.getApplicationInfo().setApplicationName(
					propMgr.getStringProperty("BOSSCarsParams",
							"ApplicationName"));

			if (notationReqdInd == null) {

				notation = buildNotationForBossCars(stageVendorTransId);
				nur.setNotation(notation);

				//Read the NPA and NXX values from the btn and pass it to the utility method to get the regcd value
				npaNxxViewDao=(NPANXXViewDao)ServiceLocator.getInstance().getEJB(NPANXXViewDao.class.getName());
				if(npaNxxViewDao==null){
					String message = " npaNxxViewDao is null";
					throw new Exception(message);
				}
				// The region lookup uses the BTN's first six characters as NPA and NXX; for
				// example "3035551234" gives "303" and "555".
				regCd = npaNxxViewDao.getRegion(btn.substring(0, 3), btn.substring(3, 6));
				
				
				if(MiscUtils.isStringNullOrEmpty(regCd))
				{
					String errMessage = "No Region Code found  for the BTN:"+ btn;
					throw new ControlledActivityException(-1, errMessage);
				}
				logger.info("RegionCode--> "+regCd);

				
				// Regions C and E share CEPositionCode, W uses WPositionCode, and any other code
				// throws. The outer catch then wraps that exception again.
				if (regCd
						.equalsIgnoreCase("C")
						||regCd
						.equalsIgnoreCase("E")) {
					nur.setPositionCode(propMgr.getStringProperty(
							"BOSSCarsParams", "CEPositionCode"));
				} else if (regCd
						.equalsIgnoreCase("W")) {
					nur.setPositionCode(propMgr.getStringProperty(
							"BOSSCarsParams", "WPositionCode"));
				} else {
					throw new ControlledActivityException(-1,
							"RegionCode not supported");
				}

				nur.setActionCode(propMgr.getStringProperty("BOSSCarsParams",
						"ActionCode"));
				// Follow-up is today's month and day, each as two digits separated by a hyphen.
				nur.setFollowUpMonthDate(new SimpleDateFormat("MM-dd")
						.format(new Date()));

			} else if ((notationReqdInd != null && notationReqdInd
					.equalsIgnoreCase("YES"))) {
				notation = buildNotationForZeroDollarRecord(stageVendorTransId);
				nur.setNotation(notation);
			}
			nurdXML = nurd.xmlText();

			// These rewrites run on the serialized text and not on the XML object. The bim prefix
			// is renamed to qb, the xs prefix is dropped, and then both namespace declarations are
			// removed.
			nurdXML = nurdXML.replaceAll("bim:", "qb:");
			nurdXML = nurdXML.replaceAll("xs:", "");
			nurdXML = nurdXML
					.replaceAll(
							" xmlns:xs=\"http://www.telco.example/XMLSchema\"",
							"");
			nurdXML = nurdXML
					.replaceAll(
							" xmlns:bim=\"http://www.telco.example/XMLSchema/BIM\"",
							"");

			// Prepends a UTF-8 XML declaration to the serialized request.
			nurdXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".concat(nurdXML);
			logger.info(EPWFLogFormatter.logXmlStr(className, "REQUEST",
					nurdXML, String.valueOf(this.getProcessInstanceId()),
					this.getMasterRequestId()));

			logger.info("Request XML=" + nurdXML.toString());
			logger.info(EPWFLogFormatter.formatEndMethod());
		} catch (Exception e) {
			logger.error("Exception occured in BossCarsNotationAdapterForNSF activity");
			throw new ControlledActivityException(
					"Caught exception in BossCarsNotationAdapterForNSF activity",
					e);
		}

		// nurdXML is set here because the catch block always throws.
		return nurdXML.toString();
	}

	@Override
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		logger.info("BossCarsNotationAdapterForNSF::handleAdapterSuccess()(+)");
		logger.info(EPWFLogFormatter.formatStartMethod());

		String notationReqdInd = (String) super
				.getParameterValue("NotationReqdInd");

		loggerInfoResponse(response.toString());

		String resp = (String) response;

		logger.info("Response from BOSSCARS:"
				+ response);

		// A reply passes only if it contains both "CommonUpdateResponse" and "Note added
		// successfully". Without the first it is reported as invalid; with only the first it is
		// reported as unknown.
		if (resp.contains("CommonUpdateResponse")) {

			if (!resp.contains("Note added successfully")) {
				throw new ControlledActivityException(
						-1,
						"Unknown response from Boss/Cars for MasterReq ID:"
								+ this.getMasterRequestId());
			}

			if (resp.contains("Note added successfully")) {
				logger.info("Successfully able to get response from Boss/Cars");
			}
			logger.info("notationReqdInd--> " + notationReqdInd);
			// Only the first pass (indicator still null) can trigger this. Because the indicator
			// is set to YES, the zero-dollar pass that follows does not set the ZeroDollarNotation
			// return code again.
			if (isZeroDollarNSFRecord() && (notationReqdInd == null)) {
				super.setParameterValue("NotationReqdInd", "YES");
				super.setReturnCode("ZeroDollarNotation");

			}
			logger.info("BossCarsNotationAdapterForNSF::handleAdapterSuccess()(-)");
			return;
		}
		throw new ControlledActivityException(
				-1,
				"Invalid response from Boss/Cars for MasterReq ID:"
						+ this.getMasterRequestId());
	}

	@Override
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		logger.info("BossCarsNotationAdapterForNSF::handleAdapterFailure()(+)");
		// The alarm goes out before the exception, so a failed call is signalled even though this
		// activity then fails.
		this.sendAlarm();
		logger.info("BossCarsNotationAdapterForNSF::handleAdapterFailure()(-)");
		throw new ControlledActivityException(-1, "Failed Response Received");
	}
	
	/**
	 * Reads the first transaction record for the ID and joins ZeroDollarNotation, the deposit date
	 * in parentheses, PreNote in parentheses, and the processor response description. For example,
	 * properties "ZD" and "PN" with description "desc" give "ZD (<date>)(PN)desc". Returns null
	 * when no record is found, and wraps any exception.
	 */
	private String buildNotationForZeroDollarRecord(Long stageVendorTransId)
			throws ControlledActivityException {
		String paymentProcessorRespDesc = null;
		Date depositDate = null;
		String formattedDate = null;
		String notation = null;
		String preNoteText = null;
		try {

			StageVendorTransactionDAO stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator
					.getInstance().getEJB(
							StageVendorTransactionDAO.class.getName());
			List<StageVendorTransaction> stageVendorTransList = stageVendorTransactionDAO
					.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
			if (stageVendorTransList != null && stageVendorTransList.size() > 0) {

				paymentProcessorRespDesc = stageVendorTransList.get(0)
						.getPaymentProcessorRespDesc();
				
				depositDate = stageVendorTransList.get(0)
					.getDepositDate();
				if ((depositDate != null)) {
				// Month is the abbreviated name and is upper-cased, followed by a two-digit day
				// and a four-digit year.
				formattedDate = new SimpleDateFormat("MMM dd yyyy")
						.format(depositDate);
				formattedDate = formattedDate.toUpperCase();
			}	
				notation = propMgr.getStringProperty("BOSSCarsParams",
						"ZeroDollarNotation");
				preNoteText = propMgr.getStringProperty("BOSSCarsParams",
								"PreNote");
				notation = notation + " " + "(" + formattedDate + ")" + "(" + preNoteText
						+ ")" + paymentProcessorRespDesc;
			}

			return notation;
		} catch (Exception e) {
			logger.error("Exception occured in BossCarsNotationAdapterForNSF activity");
			throw new ControlledActivityException(
					"Caught exception in BossCarsNotationAdapterForNSF activity",
					e);
		}

	}
	/**
	 * Builds the standard notation. LTRCodes/CodeNotations holds comma-separated "code|key" pairs,
	 * and the record's response code is looked up among the codes. The mapped key is then read as
	 * another LTRCodes property to get the text, followed by " (amount) date". For example, with
	 * "R01|L1,R02|L2" and code "R02", the text of property L2, say "T", gives "T (25.0) <date>".
	 * Returns null when no record exists.
	 */
	private String buildNotationForBossCars(Long stageVendorTransId)
			throws ControlledActivityException {
		String paymentProcessorRespCd = null;
		double paymentAmt = 0;
		Date depositDate = null;
		String formattedDate = null;
		String notation = null;

		try {
			StageVendorTransactionDAO stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator
					.getInstance().getEJB(
							StageVendorTransactionDAO.class.getName());
			HashMap<String, String> ltrCodeMap = new HashMap<String, String>();
			String codeNotationMap = propMgr.getStringProperty("LTRCodes",
					"CodeNotations");
			String codeNotation[]; 
			
				
			// An entry without "|" throws an ArrayIndexOutOfBoundsException, which is wrapped
			// below. If a code appears twice, its last pair wins.
			String[] keyValue = codeNotationMap.split(",");
			for (String tmp : keyValue) {
				codeNotation = tmp.split("\\|");
				ltrCodeMap.put(codeNotation[0], codeNotation[1]);
			}
			List<StageVendorTransaction> stageVendorTransList = stageVendorTransactionDAO
					.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
			if (stageVendorTransList != null && stageVendorTransList.size() > 0) {

				paymentProcessorRespCd = stageVendorTransList.get(0)
						.getPaymentProcessorResponseCd();
				paymentAmt = stageVendorTransList.get(0).getPaymentAmt();
				depositDate = stageVendorTransList.get(0).getDepositDate();
				if ((depositDate != null)) {
				formattedDate = new SimpleDateFormat("MMM dd yyyy")
						.format(depositDate);
				formattedDate = formattedDate.toUpperCase();
			}

				if (paymentProcessorRespCd != null
						&& ltrCodeMap.containsKey(paymentProcessorRespCd)) {
					notation = propMgr.getStringProperty("LTRCodes",
							ltrCodeMap.get(paymentProcessorRespCd));
					notation = notation + " " + "(" + paymentAmt + ") "
							+ formattedDate;
				} else {
					logger.error("Exception occured in BossCarsNotationAdapterForNSF activity");
					// Thrown inside the try, so the catch wraps it and this message becomes the
					// cause.
					throw new ControlledActivityException(
							"Letter code is not defined for R0X Code : "
									+ paymentProcessorRespCd);
				}
			}

			return notation;
		} catch (Exception e) {
			logger.error("Exception occured in BossCarsNotationAdapterForNSF activity");
			throw new ControlledActivityException(
					"Caught exception in BossCarsNotationAdapterForNSF activity",
					e);
		}

	}
	
	/**
	 * Fetches the transaction record again. Returns true only when a record exists, its payment
	 * amount is non-null and equal to 0.0, and it has no original payment ID. Otherwise it returns
	 * false, and any lookup failure is wrapped.
	 */
	private boolean isZeroDollarNSFRecord() throws ControlledActivityException{
		try {
			Long stageVendorTransId = Long.valueOf(super.getMasterRequestId());
			
			StageVendorTransactionDAO stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator
					.getInstance().getEJB(
							StageVendorTransactionDAO.class.getName());
			List<StageVendorTransaction> stageVendorTransList = stageVendorTransactionDAO
					.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
			if (stageVendorTransList != null && stageVendorTransList.size() > 0) {
				StageVendorTransaction svtRecord = stageVendorTransList.get(0); 
				Double paymentAmt = svtRecord.getPaymentAmt();
				Long originalPaymentId = svtRecord.getOriginalPaymentId();
				logger.info("paymentAmt in isZeroDollarNSFRecord--> " + paymentAmt
						+ " and original payment id : " + originalPaymentId);
				if((paymentAmt==null) || (originalPaymentId!=null)){
					return false;
				}
				if(paymentAmt.compareTo(new Double(0)) == 0 ){
					return true;
				}else return false;
			}else return false;
		}catch (Exception e) {
			logger.error("Exception occured in BossCarsNotationAdapterForNSF activity");
			throw new ControlledActivityException(
					"Caught exception in BossCarsNotationAdapterFor0$NSF activity",
					e);	
		}
		
	}

	/**
	 * Splits the account ID into NPA (characters 0–3), NXX (3–6) and line number (6–10), plus a
	 * customer code from 10–13 when it is longer than 10. For example, "3035551234ABC" gives 303,
	 * 555, 1234 and ABC. A null ID, one shorter than 10 characters, or one of 11 or 12 characters
	 * throws a substring error. That error is reported with the "BTN is missing" message.
	 */
	private void buildLECBTN(String billAcctId, LECBTNType lbt)
			throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		// Created before the try so that every getBTN() call inside it has an element to set.
		lbt.addNewBTN();
		try {
			lbt.getBTN().setNPA(billAcctId.substring(0, 3));
			lbt.getBTN().setNXX(billAcctId.substring(3, 6));
			lbt.getBTN().setLineNumber(billAcctId.substring(6, 10));
			if (billAcctId.length() > 10)
				lbt.setCustomerCode(billAcctId.substring(10, 13));
			else
				lbt.setCustomerCode("");
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			throw new ControlledActivityException(
					"buildBTN Error: BTN is missing");
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Returns a fixed account identifier.
	 */
	public String getAccount() {
		return "INVOC96";
	}
	
	 /**
	  * Raises a fixed alarm code through AlarmLogger; handleAdapterFailure calls it.
	  */
	 @Override
		protected void sendAlarm() {
			AlarmLogger.sendMessage("6043");

		}
	

}
