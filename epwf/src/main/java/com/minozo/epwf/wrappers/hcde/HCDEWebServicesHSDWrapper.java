/*
 * Wraps an HSD XMLBeans document and reads or writes its child values through named getters and
 * setters, so callers never touch the generated bean directly. Nearly every accessor goes through
 * getHsdInfo, which creates an empty HSD element when the document has none, so even a read can
 * add that element. Many string setters ignore null or empty input and keep the earlier value,
 * while others pass their argument straight through. The CUS, CRD and BAC children are created on
 * first access in the same way, but PMT, RES and TRX are not. The PCF and PSC accessors work only
 * after SetTRX has stored a TRX.
 */
package com.minozo.epwf.wrappers.hcde;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.hcde.xmlSchema.BACDocument;
import com.minozo.hcde.xmlSchema.CRDDocument;
import com.minozo.hcde.xmlSchema.CUSDocument;
import com.minozo.hcde.xmlSchema.ELTDocument;
import com.minozo.hcde.xmlSchema.HSDDocument;
import com.minozo.hcde.xmlSchema.PMTDocument;
import com.minozo.hcde.xmlSchema.RESDocument;
import com.minozo.hcde.xmlSchema.TRXDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.HashMap;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class HCDEWebServicesHSDWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every parse done through the string constructor; it is assigned only in the static
	 * block below.
	 */
	private static XmlOptions options = null;

	static {
		// Maps the empty namespace to the schema namespace, so request XML written without a
		// namespace declaration still loads as HSD elements.
		HashMap<String, String> namespaceMap = new HashMap<String, String>();
		namespaceMap.put("", "http://www.ibm.com/xmlns/prod/ps/f1/schema/");

		options = new XmlOptions();
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
	};

	public HCDEWebServicesHSDWrapper() {
		// Adds the HSD root straight away, so a freshly built wrapper always has an HSD element to
		// fill in.
		super(HSDDocument.Factory.newInstance());
		getHsdDocument().addNewHSD();
	}

	/**
	 * Keeps the given document as it is and adds no HSD here; getHsdInfo creates one on demand if
	 * it is missing.
	 */
	public HCDEWebServicesHSDWrapper(HSDDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * @param reqXml
	 *            request XML
	 * @throws XmlException
	 */
	public HCDEWebServicesHSDWrapper(String reqXml) throws XmlException {
		// Parses with the shared namespace-substitution options; parse failures propagate as
		// XmlException, so no wrapper exists for bad input.
		this(HSDDocument.Factory.parse(reqXml, options));
	}

	public HSDDocument getHsdDocument() {
		// Casts the bean held by the base class; every constructor in this class stores an
		// HSDDocument there.
		return (HSDDocument) getXmlBean();
	}

	public HSDDocument.HSD getHsdInfo() {
		// Creates and attaches an empty HSD when none exists, which is why even a getter can
		// change the document. The result is read back from the document, so callers always get
		// the attached element and never null.
		if (getHsdDocument().getHSD() == null) {
			getHsdDocument().setHSD(HSDDocument.HSD.Factory.newInstance());
		}
		return getHsdDocument().getHSD();
	}

	/**
	 * @param batch
	 *            the batch to set
	 */
	public void setHsdInfo(HSDDocument.HSD batch) {
		// A null argument is ignored and the current HSD stays in place, so this method cannot
		// remove the HSD.
		if (batch == null) {
			return;
		}
		getHsdDocument().setHSD(batch);
	}

	public String getSessionRequestedSource() {
		return getHsdInfo().getSRS();
	}

	public void setSessionRequestedSource(String srs) {
		// Null or empty input returns early and keeps the previous SRS, so this setter cannot
		// clear the value. The same guard applies wherever a setter below calls
		// isStringNullOrEmpty.
		if (MiscUtils.isStringNullOrEmpty(srs)) {
			return;
		}
		getHsdInfo().setSRS(srs);
	}

	public String getSessioRequestedUser() {
		return getHsdInfo().getSRU();
	}

	public void setSessioRequestedUser(String sru) {
		if (MiscUtils.isStringNullOrEmpty(sru)) {
			return;
		}
		getHsdInfo().setSRU(sru);
	}

	public String getSessionRequestorTransactionID() {
		return getHsdInfo().getSRT();
	}

	public void setSessionRequestorTransactionID(
			String sessionRequestorTransactionID) {
		if (MiscUtils.isStringNullOrEmpty(sessionRequestorTransactionID)) {
			return;
		}
		getHsdInfo().setSRT(sessionRequestorTransactionID);
	}

	public String getSessionServiceType() {
		return getHsdInfo().getSTY();
	}

	public void setSessionServiceType(String sessionServiceType) {
		if (MiscUtils.isStringNullOrEmpty(sessionServiceType)) {
			return;
		}
		getHsdInfo().setSTY(sessionServiceType);
	}

	public String getZipRequiredIndicator() {
		return getHsdInfo().getZPI();
	}

	public void setZipRequiredIndicator(String zipRequiredIndicator) {
		if (MiscUtils.isStringNullOrEmpty(zipRequiredIndicator)) {
			return;
		}
		getHsdInfo().setZPI(zipRequiredIndicator);
	}

	public String getAddressRequiredIndicator() {
		return getHsdInfo().getADI();
	}

	public void setAddressRequiredIndicator(String addressRequiredIndicator) {
		if (MiscUtils.isStringNullOrEmpty(addressRequiredIndicator)) {
			return;
		}
		getHsdInfo().setADI(addressRequiredIndicator);
	}

	public String getCVVRequiredIndicator() {
		return getHsdInfo().getCVI();
	}

	public void setCVVRequiredIndicator(String cvvRequiredIndicator) {
		if (MiscUtils.isStringNullOrEmpty(cvvRequiredIndicator)) {
			return;
		}
		getHsdInfo().setCVI(cvvRequiredIndicator);
	}

	public String getCustomerNameRrequiredIndicator() {
		return getHsdInfo().getCNI();
	}

	public void setCustomerNameRrequiredIndicator(
			String customerNameRrequiredIndicator) {
		if (MiscUtils.isStringNullOrEmpty(customerNameRrequiredIndicator)) {
			return;
		}
		getHsdInfo().setCNI(customerNameRrequiredIndicator);
	}

	public String getAllowedAcceptedPpaymentMethods() {
		return getHsdInfo().getAPM();
	}

	public void setAllowedAcceptedPpaymentMethods(
			String allowedAcceptedPpaymentMethods) {
		if (MiscUtils.isStringNullOrEmpty(allowedAcceptedPpaymentMethods)) {
			return;
		}
		getHsdInfo().setAPM(allowedAcceptedPpaymentMethods);
	}

	public String getSessionTimeoutValue() {
		return getHsdInfo().getSTV();
	}

	public void setSessionTimeoutValue(String sessionTimeoutValue) {
		if (MiscUtils.isStringNullOrEmpty(sessionTimeoutValue)) {
			return;
		}
		getHsdInfo().setSTV(sessionTimeoutValue);
	}

	public String getStylesheetURL() {
		return getHsdInfo().getSSU();
	}

	public void setStylesheetURL(String stylesheetURL) {
		if (MiscUtils.isStringNullOrEmpty(stylesheetURL)) {
			return;
		}
		getHsdInfo().setSSU(stylesheetURL);
	}

	public String getSuccessNotificationURL() {
		return getHsdInfo().getSNU();
	}

	public void setSuccessNotificationURL(String successNotificationURL) {
		if (MiscUtils.isStringNullOrEmpty(successNotificationURL)) {
			return;
		}
		getHsdInfo().setSNU(successNotificationURL);
	}

	public String getFailureNotificationURL() {
		return getHsdInfo().getFNU();
	}

	public void setFailureNotificationURL(String failureNotificationURL) {
		if (MiscUtils.isStringNullOrEmpty(failureNotificationURL)) {
			return;
		}
		getHsdInfo().setFNU(failureNotificationURL);
	}

	public String getCancelNotificationURL() {
		return getHsdInfo().getCNU();
	}

	public void setCancelNotificationURL(String cancelNotificationURL) {
		if (MiscUtils.isStringNullOrEmpty(cancelNotificationURL)) {
			return;
		}
		getHsdInfo().setCNU(cancelNotificationURL);
	}

	public CUSDocument.CUS getCustomerDetails() {
		// Stores an empty CUS when none exists, then re-reads it from the HSD, so callers can fill
		// in fields on the attached element.
		if (getHsdInfo().getCUS() == null) {
			setCustomerDetails(CUSDocument.CUS.Factory.newInstance());
		}
		return getHsdInfo().getCUS();
	}

	public void setCustomerDetails(CUSDocument.CUS cus) {
		// Takes no null check, unlike the guarded string setters; the argument goes straight to
		// the bean.
		getHsdInfo().setCUS(cus);
	}

	public String getPaymentProcessDate() {
		return getHsdInfo().getPDT();
	}

	public void setPaymentProcessDate(String date) {
		// Skips the null-or-empty check, so an empty string is stored as given rather than
		// ignored.
		getHsdInfo().setPDT(date);
	}

	public String getAssumedApprovalIndicator() {
		return getHsdInfo().getAAI();
	}

	public void setAssumedApprovalIndicator(String assumedApprovalIndicator) {
		if (MiscUtils.isStringNullOrEmpty(assumedApprovalIndicator)) {
			return;
		}
		getHsdInfo().setAAI(assumedApprovalIndicator);
	}

	public PMTDocument.PMT getPaymentDetails() {
		// Unlike getCustomerDetails, this creates no PMT, so the result is null when the HSD has
		// none.
		return getHsdInfo().getPMT();
	}

	public void setPayemntDetails(PMTDocument.PMT pmt) {
		getHsdInfo().setPMT(pmt);
	}

	public String getSessionID() {
		return getHsdInfo().getSID();
	}

	public void setSessionID(String sessionID) {
		if (MiscUtils.isStringNullOrEmpty(sessionID)) {
			return;
		}
		getHsdInfo().setSID(sessionID);
	}

	public String getSessionURL() {
		return getHsdInfo().getSEU();
	}

	public void setSessionURL(String sessionURL) {
		if (MiscUtils.isStringNullOrEmpty(sessionURL)) {
			return;
		}
		getHsdInfo().setSEU(sessionURL);
	}

	public String getSessionCreatedTimestamp() {
		return getHsdInfo().getSCT();
	}

	public void setSessionCreatedTimestamp(String sessionCreatedTimestamp) {
		if (MiscUtils.isStringNullOrEmpty(sessionCreatedTimestamp)) {
			return;
		}
		getHsdInfo().setSCT(sessionCreatedTimestamp);
	}

	public String getSessionStatusCode() {
		return getHsdInfo().getSSC();
	}

	public void setSessionStatusCode(String sessionStatusCode) {
		if (MiscUtils.isStringNullOrEmpty(sessionStatusCode)) {
			return;
		}
		getHsdInfo().setSSC(sessionStatusCode);
	}

	public String getSessionStatusTimestamp() {
		return getHsdInfo().getSST();
	}

	public void setSessionStatusTimestamp(String sessionStatusTimestamp) {
		if (MiscUtils.isStringNullOrEmpty(sessionStatusTimestamp)) {
			return;
		}
		getHsdInfo().setSST(sessionStatusTimestamp);
	}

	public String getTokenId() {
		return getHsdInfo().getTKN();
	}

	public void setTokenId(String tokenId) {
		// Unguarded like setPaymentProcessDate, so an empty token string replaces any earlier
		// value.
		getHsdInfo().setTKN(tokenId);
	}

	public String getDeTokenLimit() {
		return getHsdInfo().getDTL();
	}

	public void setDeTokenLimit(String limit) {
		getHsdInfo().setDTL(limit);
	}

	// Response Parameters
	public RESDocument.RES getResponseStatus() {
		// Returns the RES child without creating it, so the result is null when none is present.
		return getHsdInfo().getRES();
	}

	public void setResponseStatus(RESDocument.RES res) {
		getHsdInfo().setRES(res);
	}

	/**
	 * Reads through RES without creating it, so a RES must already exist before this call, either
	 * from the parsed XML or from setResponseStatus.
	 */
	public String getResponseStatusCode() {
		return getResponseStatus().getRCD();
	}

	public void setResponseStatusCode(String responseCode) {
		// An empty code is ignored, but a non-empty one still needs an existing RES to be written
		// into.
		if (MiscUtils.isStringNullOrEmpty(responseCode)) {
			return;
		}
		getResponseStatus().setRCD(responseCode);
	}

	public ELTDocument.ELT[] getErrorListAsArray() {
		return getResponseStatus().getELTArray();
	}

	/**
	 * Carries the same precondition as the status code: the array is written only into a RES that
	 * is already present.
	 */
	public void setErrorListAsArray(ELTDocument.ELT[] eltArr) {
		getResponseStatus().setELTArray(eltArr);
	}

	public String getConfirmationLabelName() {
		return getHsdInfo().getCFL();
	}

	public void setConfirmationLabelName(String lableName) {
		getHsdInfo().setCFL(lableName);
	}

	public String getCancelLabelName() {
		return getHsdInfo().getCNL();
	}

	public void setCancelLabelName(String lableName) {
		getHsdInfo().setCNL(lableName);
	}

	/**
	 * Returns the stored TRX or null; nothing in this class creates a TRX on demand.
	 */
	public TRXDocument.TRX getTRX() {
		return getHsdInfo().getTRX();
	}

	/**
	 * Stores the TRX that setPCF, getPCF, setPSC and getPSC work on, so it must be called before
	 * those setters can keep a value.
	 */
	public void SetTRX(TRXDocument.TRX trx) {
		getHsdInfo().setTRX(trx);
	}

	public String getProjectCode() {
		return getHsdInfo().getPRJ();
	}

	public void setProjectCode(String prj) {
		getHsdInfo().setPRJ(prj);
	}

	public String getWalletRefNumber() {
		return getHsdInfo().getWRN();
	}

	public void setWalletRefNumber(String wrn) {
		getHsdInfo().setWRN(wrn);
	}

	public String getRecurringIndicator() {
		return getHsdInfo().getREC();
	}

	public void setRecurringIndicator(String rec) {
		getHsdInfo().setREC(rec);
	}

	public String getExternalInterfacingVendor() {
		return getHsdInfo().getEIV();
	}

	public void setExternalInterfacingVendor(String eiv) {
		getHsdInfo().setEIV(eiv);
	}

	public String getAllowedPaymentSchedule() {
		return getHsdInfo().getASP();
	}

	public void setAllowedPaymentSchedule(String paymentSchedule) {
		getHsdInfo().setASP(paymentSchedule);
	}

	public String getMaximumPaymentAmt() {
		return getHsdInfo().getMXP();
	}

	public void setMaximumPaymentAmt(String maxPmtAmt) {
		getHsdInfo().setMXP(maxPmtAmt);
	}

	public String getMinmumPaymentAmt() {
		return getHsdInfo().getMNP();
	}

	public void setMinmumPaymentAmt(String minPmtAmt) {
		getHsdInfo().setMNP(minPmtAmt);
	}

	public String getConsentMediumCd() {
		return getHsdInfo().getCOM();
	}

	public void setConsentMediumCd(String consentMedium) {
		getHsdInfo().setCOM(consentMedium);
	}

	/**
	 * TX0 to TX5 are plain pass-through fields with no null-or-empty guard on their setters.
	 */
	public String getTX0() {
		return getHsdInfo().getTX0();
	}

	public void setTX0(String tx0) {
		getHsdInfo().setTX0(tx0);
	}

	public String getTX1() {
		return getHsdInfo().getTX1();
	}

	public void setTX1(String tx1) {
		getHsdInfo().setTX1(tx1);
	}

	public String getTX2() {
		return getHsdInfo().getTX2();
	}

	public void setTX2(String tx2) {
		getHsdInfo().setTX2(tx2);
	}

	public String getTX3() {
		return getHsdInfo().getTX3();
	}

	public void setTX3(String tx3) {
		getHsdInfo().setTX3(tx3);
	}

	public String getTX4() {
		return getHsdInfo().getTX4();
	}

	public void setTX4(String tx4) {
		getHsdInfo().setTX4(tx4);
	}

	public String getTX5() {
		return getHsdInfo().getTX5();
	}

	public void setTX5(String tx5) {
		getHsdInfo().setTX5(tx5);
	}

	public String getVendorCd() {
		return getHsdInfo().getVCD();
	}

	public void setVendorCd(String vcd) {
		if (MiscUtils.isStringNullOrEmpty(vcd)) {
			return;
		}
		getHsdInfo().setVCD(vcd);
	}

	public String getMultiPmtIndicator() {
		return getHsdInfo().getMPI();
	}

	public void setMultiPmtIndicator(String indicator) {
		if (MiscUtils.isStringNullOrEmpty(indicator)) {
			return;
		}
		getHsdInfo().setMPI(indicator);
	}

	public void setAmountEditableIndicator(String indicator) {
		if (MiscUtils.isStringNullOrEmpty(indicator)) {
			return;
		}
		getHsdInfo().setAEI(indicator);
	}

	public String getAutoPayEnrollmentStatus() {
		return getHsdInfo().getAES();
	}

	public void setAutoPayEnrollmentStatus(String autopayStatus) {
		if (MiscUtils.isStringNullOrEmpty(autopayStatus)) {
			return;
		}
		getHsdInfo().setAES(autopayStatus);
	}

	public CRDDocument getCrdDocument() {
		// Builds a new standalone CRDDocument around the current CRD, or returns null when there
		// is none; unlike getCRDInfo, it never adds a CRD to the HSD.
		CRDDocument.CRD crd = getHsdInfo().getCRD();
		if (crd == null) {
			return null;
		}
		CRDDocument crdDocument = CRDDocument.Factory.newInstance();
		crdDocument.setCRD(crd);
		return crdDocument;
	}

	public CRDDocument.CRD getCRDInfo() {
		// Creates an empty CRD through setCRDInfo when none is present; the null guard in that
		// setter never triggers for this fresh instance.
		if (getHsdInfo().getCRD() == null) {
			setCRDInfo(CRDDocument.CRD.Factory.newInstance());
		}
		return getHsdInfo().getCRD();
	}

	public void setCRDInfo(CRDDocument.CRD cardType) {
		// A null argument is ignored, so a stored CRD cannot be removed through this method.
		if (cardType == null) {
			return;
		}
		getHsdInfo().setCRD(cardType);
	}

	public BACDocument getBacDocument() {
		// Returns null when no BAC exists. After any call to getBACInfo or to the BAC field
		// accessors below, an empty BAC has been created, and this then returns a document instead
		// of null.
		BACDocument.BAC bac = getHsdInfo().getBAC();
		if (bac == null) {
			return null;
		}
		BACDocument bacDocument = BACDocument.Factory.newInstance();
		bacDocument.setBAC(bac);
		return bacDocument;
	}

	public BACDocument.BAC getBACInfo() {
		// Attaches a new BAC directly rather than through setBACInfo, then re-reads it so the
		// returned element is the one held by the HSD.
		if (getHsdInfo().getBAC() == null) {
			getHsdInfo().setBAC(BACDocument.BAC.Factory.newInstance());
		}
		return getHsdInfo().getBAC();
	}

	public void setBACInfo(BACDocument.BAC bac) {
		// A null argument is ignored, leaving any existing BAC untouched.
		if (bac == null) {
			return;
		}
		getHsdInfo().setBAC(bac);
	}

	public String getInstrumentId() {
		// Goes through getBACInfo, so merely reading the instrument ID adds an empty BAC when none
		// exists.
		return getBACInfo().getIID();
	}

	public void setInstrumentId(String instrumentId) {
		if (MiscUtils.isStringNullOrEmpty(instrumentId)) {
			return;
		}
		// Written into the BAC that getBACInfo returns, creating the BAC first if needed, so a
		// later getBacDocument will see it.
		getBACInfo().setIID(instrumentId);
	}

	public String getMaskedAccountNumber() {
		return getBACInfo().getMAC();
	}

	public void setMaskedAccountNumber(String maskedAccountNumber) {
		if (MiscUtils.isStringNullOrEmpty(maskedAccountNumber)) {
			return;
		}
		getBACInfo().setMAC(maskedAccountNumber);
	}

	public String getRoutingNumber() {
		return getBACInfo().getRTN();
	}

	public void setRoutingNumber(String routingNumber) {
		if (MiscUtils.isStringNullOrEmpty(routingNumber)) {
			return;
		}
		getBACInfo().setRTN(routingNumber);
	}

	public String getAccontType() {
		// Reads the ATP value through getBACInfo, with the same BAC-creating side effect as the
		// other BAC getters.
		return getBACInfo().getATP();
	}

	public void setAccountType(String accountType) {
		if (MiscUtils.isStringNullOrEmpty(accountType)) {
			return;
		}
		getBACInfo().setATP(accountType);
	}

	public void setEmailRequiredIndicator(String indicator) {
		if (MiscUtils.isStringNullOrEmpty(indicator)) {
			return;
		}
		getHsdInfo().setEAR(indicator);
	}

	public String getConfirmationPageInd() {
		return getHsdInfo().getCPI();
	}

	public void setConfirmationPageInd(String confirmationPageInd) {
		if (MiscUtils.isStringNullOrEmpty(confirmationPageInd)) {
			return;
		}
		getHsdInfo().setCPI(confirmationPageInd);
	}

	public String getEncryptedURLPattern() {
		return getHsdInfo().getEUP();
	}

	public void setEncryptedURLPattern(String encryptedURLPattern) {
		if (MiscUtils.isStringNullOrEmpty(encryptedURLPattern)) {
			return;
		}
		getHsdInfo().setEUP(encryptedURLPattern);
	}

	public void setIframeRedirectionMode(String redirectionMode) {
		if (MiscUtils.isStringNullOrEmpty(redirectionMode)) {
			return;
		}
		getHsdInfo().setIRM(redirectionMode);
	}

	public void setMakePaymentURL(String makePaymentURL) {
		if (MiscUtils.isStringNullOrEmpty(makePaymentURL)) {
			return;
		}
		getHsdInfo().setMPU(makePaymentURL);
	}

	public void setTransactionExecutionSequence(String trxExecSeq) {
		if (MiscUtils.isStringNullOrEmpty(trxExecSeq)) {
			return;
		}
		getHsdInfo().setTES(trxExecSeq);
	}

	public void setConnFee(String fee) {
		if (MiscUtils.isStringNullOrEmpty(fee)) {
			return;
		}
		getHsdInfo().setFEE(fee);
	}

	public void setPCF(String paymntConvFee) {
		// Does nothing when no TRX is stored or the fee is null or empty, because the TRX is never
		// created here. For example, on a fresh wrapper, setPCF("5") followed by getPCF() returns
		// null; after SetTRX with a TRX, the same calls return "5".
		if ((getTRX() == null) || (MiscUtils.isStringNullOrEmpty(paymntConvFee)))
			return;
		getTRX().setPCF(paymntConvFee);
	}

	public String getPCF() {
		// Returns null both when no TRX exists and when the TRX has no PCF, so the result alone
		// cannot tell these two cases apart.
		String PCF = null;
		if (getTRX() != null) {
			PCF = getTRX().getPCF();
		}
		return PCF;
	}

	public void setPSC(String paymntScheduledCd) {
		// Follows the same rule as setPCF: the code is dropped unless a TRX is already stored and
		// the code is non-empty.
		if ((getTRX() == null) || (MiscUtils.isStringNullOrEmpty(paymntScheduledCd)))
			return;
		getTRX().setPSC(paymntScheduledCd);
	}

	public String getPSC() {
		// Gives null when the TRX is absent, matching getPCF.
		String PSC = null;
		if (getTRX() != null) {
			PSC = getTRX().getPSC();
		}
		return PSC;
	}

	public String getIFrameType() {
		return getHsdInfo().getIFT();
	}

	public void setIFrameType(String ift) {
		// Unguarded, so null or empty values reach the bean directly.
		getHsdInfo().setIFT(ift);
	}

	public String getAutoPayType() {
		return getHsdInfo().getAPT();
	}

	public void setAutoPayType(String apt) {
		getHsdInfo().setAPT(apt);
	}

}
