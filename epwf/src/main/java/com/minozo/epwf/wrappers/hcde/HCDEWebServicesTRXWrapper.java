package com.minozo.epwf.wrappers.hcde;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.hcde.xmlSchema.CRDDocument.CRD;
import com.minozo.hcde.xmlSchema.CUSDocument.CUS;
import com.minozo.hcde.xmlSchema.ELTDocument.ELT;
import com.minozo.hcde.xmlSchema.PMTDocument.PMT;
import com.minozo.hcde.xmlSchema.PRDDocument.PRD;
import com.minozo.hcde.xmlSchema.RESDocument.RES;
import com.minozo.hcde.xmlSchema.TRXDocument;
import com.minozo.hcde.xmlSchema.TRXDocument.TRX;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.Calendar;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Wraps a TRXDocument and exposes its TRX fields and the CRD, CUS, PMT, RES and PRD sections as
 * flat values. Every string getter returns "" rather than null when a field is absent or empty.
 * Every setter ignores null or empty input, so these setters can fill or overwrite a field but
 * never clear it. Reading a field of a section that does not exist yet creates that section, so a
 * plain read can add empty elements to the XML that is later produced.
 */
public class HCDEWebServicesTRXWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;
	private static XmlOptions options = null;
	
	public HCDEWebServicesTRXWrapper() {
		// Starts with an empty TRX root so that field setters have somewhere to write from the
		// start.
		super(TRXDocument.Factory.newInstance());
		this.getTransactionDocument().addNewTRX();
	}
	
	/**
	 * The given document is used as is. If it has no TRX root, getTransactionInfo adds one on
	 * first use.
	 */
	public HCDEWebServicesTRXWrapper(TRXDocument xmlBean) {
		super(xmlBean);
	}
	
	public HCDEWebServicesTRXWrapper(String reqXml) throws XmlException {
		// Text that is not well-formed XML raises XmlException from the parse, and no wrapper is
		// built.
		this(TRXDocument.Factory.parse(reqXml));
	}
	
	/**
	 * This method will return the payment transaction request.
	 * @return TRXDocument
	 */
	public TRXDocument getTransactionDocument() {
		// Every constructor here passes a TRXDocument to the superclass, and this cast relies on
		// that.
		return (TRXDocument)getXmlBean();
	}
	
	/**
	 * This method will return the payment detilas for transaction attribute in TRX node.
	 * @return TRX
	 */
	public TRX getTransactionInfo() {
		// A wrapped or parsed document may have no TRX root. Creating it here means this method
		// never returns null, but it also means the first call changes the document.
		if(getTransactionDocument().getTRX() == null){
			getTransactionDocument().setTRX(TRX.Factory.newInstance());
		}
 	   return getTransactionDocument().getTRX();
	}
	
	/**
	 * This method will set a payment TRX details for the Transaction attribute in TRX node.
	 * @param TRX
	 */
	public void setTransactionInfo(TRX trx) {
		// A null TRX is ignored and the current one is kept, so this method cannot drop the TRX
		// element.
		if(trx == null){
			return;
		}
		// Replaces the whole TRX, so every field and section set earlier through this wrapper is
		// replaced along with it.
		getTransactionDocument().setTRX(trx);
	}
	
	/**
	 * This method is use to return the transaction requested source.
	 * @return String
	 */
	public String getTransactionRequestedSource() {
		// Null and empty TRS both come back as "", so callers cannot tell an absent field from an
		// empty one.
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTRS())){
			return "";
		}
		return getTransactionInfo().getTRS();
	}
	
	/**
	 * This method is use to set the transaction requested source.
	 * @param String
	 */
	public void setTransactionRequestedSource(String transactionRequestedSource) {
		// Empty input is dropped just like null, leaving any earlier TRS value in place.
		if(MiscUtils.isStringNullOrEmpty(transactionRequestedSource)){
			return;
		}
		getTransactionInfo().setTRS(transactionRequestedSource);
	}
	
	/**
	 * This method is use to return the transaction requested user.
	 * @return String
	 */
	public String getTransactionRequestedUser(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTRU())){
			return "";
		}
		return getTransactionInfo().getTRU();
	}
	
	/**
	 * This method is use to set the transaction requested user.
	 * @param String
	 */
	public void setTransactionRequestedUser(String transactionRequestedUser){
		if(MiscUtils.isStringNullOrEmpty(transactionRequestedUser)){
			return;
		}
		getTransactionInfo().setTRU(transactionRequestedUser);
	}
	
	/**
	 * This method will return the Environment code.
	 * @return String
	 */
	public String getEnvironmentCode(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getECD())){
			return "";
		}
		return getTransactionInfo().getECD();
	}
	
	/**
	 * This method will set a Environment Code.
	 * @param String
	 */
	public void setEnvironmentCode(String environmenCode){
		if(MiscUtils.isStringNullOrEmpty(environmenCode)){
			return;
		}
		getTransactionInfo().setECD(environmenCode);
	}
	
	/**
	 * This method is use to return the project code of this request
	 * @return String
	 */
	public String getProjectCode(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getPRJ())){
			return "";
		}
		return getTransactionInfo().getPRJ();
	}
	
	/**
	 * This method is use to set the project code of this request.
	 * @param String
	 */
	public void setProjectCode(String projectCode){
		if(MiscUtils.isStringNullOrEmpty(projectCode)){
			return;
		}
		getTransactionInfo().setPRJ(projectCode);
	}
	
	/**
	 * This method will return a way of consent from consumer
	 * @return String
	 */
	public String getConsentMedium(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getCOM())){
			return "";
		}
		return getTransactionInfo().getCOM();
	}
	
	/**
	 * This method will set the mode of consent that customer provided.
	 * @param String
	 */
	public void setConsentMedium(String consentMedium){
		if(MiscUtils.isStringNullOrEmpty(consentMedium)){
			return;
		}
		getTransactionInfo().setCOM(consentMedium);
	}
	
	/**
	 * This method will return the transaction lable value of 0
	 * @return String
	 */
	public String getTranactionLable0(){
		// TX0 through TX9 all follow the same rule: "" when absent, and their setters ignore null
		// or empty input.
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTX0())){
			return "";
		}
		return getTransactionInfo().getTX0();
	}
	
	/**
	 * This method will set the tranaction lable value of 0
	 * @param String
	 */
	public void setTransactionLable0(String transactionLable0){
		if(MiscUtils.isStringNullOrEmpty(transactionLable0)){
			return;
		}
		getTransactionInfo().setTX0(transactionLable0);
	}
	
	/**
	 * This method will return the transaction lable value of 1
	 * @return String
	 */
	public String getTranactionLable1(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTX1())){
			return "";
		}
		return getTransactionInfo().getTX1();
	}
	
	/**
	 * This method will set the tranaction lable value of 1
	 * @param String
	 */
	public void setTransactionLable1(String transactionLable1){
		if(MiscUtils.isStringNullOrEmpty(transactionLable1)){
			return;
		}
		getTransactionInfo().setTX1(transactionLable1);
	}
	
	/**
	 * This method will return the transaction lable value of 2
	 * @return String
	 */
	public String getTranactionLable2(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTX2())){
			return "";
		}
		return getTransactionInfo().getTX2();
	}
	
	/**
	 * This method will set the tranaction lable value of 2
	 * @param String
	 */
	public void setTransactionLable2(String transactionLable2){
		if(MiscUtils.isStringNullOrEmpty(transactionLable2)){
			return;
		}
		getTransactionInfo().setTX2(transactionLable2);
	}
	
	/**
	 * This method will return the transaction lable value of 3
	 * @return String
	 */
	public String getTranactionLable3(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTX3())){
			return "";
		}
		return getTransactionInfo().getTX3();
	}
	
	/**
	 * This method will set the tranaction lable value of 3
	 * @param String
	 */
	public void setTransactionLable3(String transactionLable3){
		if(MiscUtils.isStringNullOrEmpty(transactionLable3)){
			return;
		}
		getTransactionInfo().setTX3(transactionLable3);
	}
	
	/**
	 * This method will return the transaction lable value of 4
	 * @return String
	 */
	public String getTranactionLable4(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTX4())){
			return "";
		}
		return getTransactionInfo().getTX4();
	}
	
	/**
	 * This method will set the tranaction lable value of 4
	 * @param String
	 */
	public void setTransactionLable4(String transactionLable4){
		if(MiscUtils.isStringNullOrEmpty(transactionLable4)){
			return;
		}
		getTransactionInfo().setTX4(transactionLable4);
	}
	
	/**
	 * This method will return the transaction lable value of 5
	 * @return String
	 */
	public String getTranactionLable5(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTX5())){
			return "";
		}
		return getTransactionInfo().getTX5();
	}
	
	/**
	 * This method will set the tranaction lable value of 5
	 * @param String
	 */
	public void setTransactionLable5(String transactionLable5){
		if(MiscUtils.isStringNullOrEmpty(transactionLable5)){
			return;
		}
		getTransactionInfo().setTX5(transactionLable5);
	}
	
	/**
	 * This method will return the transaction lable value of 6
	 * @return String
	 */
	public String getTranactionLable6(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTX6())){
			return "";
		}
		return getTransactionInfo().getTX6();
	}
	
	/**
	 * This method will set the tranaction lable value of 6
	 * @param String
	 */
	public void setTransactionLable6(String transactionLable6){
		if(MiscUtils.isStringNullOrEmpty(transactionLable6)){
			return;
		}
		getTransactionInfo().setTX6(transactionLable6);
	}
	
	/**
	 * This method will return the transaction lable value of 7
	 * @return String
	 */
	public String getTranactionLable7(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTX7())){
			return "";
		}
		return getTransactionInfo().getTX7();
	}
	
	/**
	 * This method will set the tranaction lable value of 7
	 * @param String
	 */
	public void setTransactionLable7(String transactionLable7){
		if(MiscUtils.isStringNullOrEmpty(transactionLable7)){
			return;
		}
		getTransactionInfo().setTX7(transactionLable7);
	}
	
	/**
	 * This method will return the transaction lable value of 8
	 * @return String
	 */
	public String getTranactionLable8(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTX8())){
			return "";
		}
		return getTransactionInfo().getTX8();
	}
	
	/**
	 * This method will set the tranaction lable value of 8
	 * @param String
	 */
	public void setTransactionLable8(String transactionLable8){
		if(MiscUtils.isStringNullOrEmpty(transactionLable8)){
			return;
		}
		getTransactionInfo().setTX8(transactionLable8);
	}
	
	/**
	 * This method will return the transaction lable value of 9
	 * @return String
	 */
	public String getTranactionLable9(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTX9())){
			return "";
		}
		return getTransactionInfo().getTX9();
	}
	
	/**
	 * This method will set the tranaction lable value of 9
	 * @param String
	 */
	public void setTransactionLable9(String transactionLable9){
		if(MiscUtils.isStringNullOrEmpty(transactionLable9)){
			return;
		}
		getTransactionInfo().setTX9(transactionLable9);
	}
	
	/**
	 * This method will return the source id
	 * @return String
	 */
	public String getSourceId(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getSID())){
			return "";
		}
		return getTransactionInfo().getSID();
	}
	
	/**
	 * This method will set a source id
	 * @param String
	 */
	public void setSourceId(String sourceId){
		if(MiscUtils.isStringNullOrEmpty(sourceId)){
			return;
		}
		getTransactionInfo().setSID(sourceId);
	}
	
	/**
	 * This method will return the Source Transaction Id
	 * @return String
	 */
	public String getSourceTransactionId(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getSTI())){
			return "";
		}
		return getTransactionInfo().getSTI();
	}
	
	/**
	 * This method will set the Source Transaction Id
	 * @param String
	 */
	public void setSourceTransactionId(String sourceTransactionId){
		if(MiscUtils.isStringNullOrEmpty(sourceTransactionId)){
			return;
		}
		getTransactionInfo().setSTI(sourceTransactionId);
	}
	
	/**
	 * This method will return the transaction type
	 * @return String
	 */
	public String getTransactionType(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTTY())){
			return "";
		}
		return getTransactionInfo().getTTY();
	}
	/**
	 * A null or empty type is ignored, and the stored TTY stays as it was.
	 */
	public void setTransactionType(String transactionType){
		if(MiscUtils.isStringNullOrEmpty(transactionType)){
			return;
		}
		getTransactionInfo().setTTY(transactionType);
	}
	
	/**
	 * This method will return the token id.
	 * @return String
	 */
	public String getTokenId(){
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTKN())){
			return "";
		}
		return getTransactionInfo().getTKN();
	}
	
	/**
	 * This method will set the token Id value.
	 * @param String
	 */
	public void setTokenId(String tokenId){
		if(MiscUtils.isStringNullOrEmpty(tokenId)){
			return;
		}
		getTransactionInfo().setTKN(tokenId);
	}
	
	/**
	 * This method will return the card details 
	 * @return CRD 
	 */
	public CRD getCardType() {
		// The CRD is created on first access, so MAN, EXP, CBR or CLV can be set on a fresh
		// wrapper without building a CRD first. The side effect is an empty CRD element even when
		// the caller only reads.
		if(getTransactionInfo().getCRD() == null){
			this.setCardType(CRD.Factory.newInstance());
		}
		return getTransactionInfo().getCRD();
	}
	
	/**
	 * This method will set the card details 
	 * @param CRD
	 */
	public void setCardType(CRD card) {
		// A null card is ignored. A non-null one replaces the whole CRD section, including any
		// card fields set earlier through this wrapper.
		if(card == null){
			return;
		}
		getTransactionInfo().setCRD(card);
	}

	/**
	 * This method will return the masked account number
	 * @return String
	 */
	public String getMaskedAccountNumber() {
		// Reading goes through getCardType, so even a read on a fresh wrapper adds an empty CRD
		// section.
		if(MiscUtils.isStringNullOrEmpty(getCardType().getMAN())){
			return "";
		}
		return getCardType().getMAN();
	}
	
	/**
	 * This method will set the masked account number
	 * @param String
	 */
	public void setMaskedAccountNumber(String maskedAccountNumber) {
		if(MiscUtils.isStringNullOrEmpty(maskedAccountNumber)){
			return;
		}
		getCardType().setMAN(maskedAccountNumber);	
	}

	/**
	 * This method will return the expiration date of card.
	 * @return String
	 */
	public String getExpirationDate() {
		if(MiscUtils.isStringNullOrEmpty(getCardType().getEXP())){
			return "";
		}
		return getCardType().getEXP();
	}
	
	/**
	 * This method will set the expiration date of card.
	 * @param String
	 */
	public void setExpirationDate(String expirationDate) {
		// The expiry is stored as the given text. No date parsing or format check happens here.
		if(MiscUtils.isStringNullOrEmpty(expirationDate)){
			return;
		}
		getCardType().setEXP(expirationDate);	
	}

	/**
	 * This method will return the card brand name.
	 * @return String
	 */
	public String getCardBrand() {
		if(MiscUtils.isStringNullOrEmpty(getCardType().getCBR())){
			return "";
		}
		return getCardType().getCBR();
	}
	
	/**
	 * This method will set the card brand name.
	 * @param String
	 */
	public void setCardBrand(String canBeReachedNumber) {
		// The value is stored in CBR, the card brand field, whatever the parameter name says.
		if(MiscUtils.isStringNullOrEmpty(canBeReachedNumber)){
			return;
		}
		getCardType().setCBR(canBeReachedNumber);	
	}

	/**
	 * This method will return the card level
	 * @return String
	 */
	public String getCardLevel() {
		if(MiscUtils.isStringNullOrEmpty(getCardType().getCLV())){
			return "";
		}
		return getCardType().getCLV();
	}
	
	/**
	 * This method will set the card level
	 * @param String
	 */
	public void setCardLevel(String cardLevel) {
		if(MiscUtils.isStringNullOrEmpty(cardLevel)){
			return;
		}
		getCardType().setCLV(cardLevel);	
	}
	
	/**
	 * This method will return the customer details
	 * @return CUS
	 */
	public CUS getCustomerDetails() {
		// The CUS is created on first access so that the customer field setters always have a
		// target. A read on an empty document therefore leaves an empty CUS element behind.
		if(getTransactionInfo().getCUS() == null){
			this.setCustomerDetails(CUS.Factory.newInstance());
		}
		return getTransactionInfo().getCUS();
	}
	
	/**
	 * This method will set the customer details
	 * @param CUS
	 */
	public void setCustomerDetails(CUS customer) {
		// A null customer is ignored. A non-null one replaces the whole CUS section, so address
		// and name fields set earlier are replaced too.
		if(customer == null){
			return;
		}
		getTransactionInfo().setCUS(customer);
	}
	
	/**
	 * This method will return the assumed approval indicator
	 * @return String
	 */
	public String getAssumedApprovalIndicator() {
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getAAI())){
			return "";
		}
		return getTransactionInfo().getAAI();
	}
	
	/**
	 * This method will set the assumed approval indicator
	 * @param String
	 */
	public void setAssumedApprovalIndicator(String assumedApprovalIndicator) {
		if(MiscUtils.isStringNullOrEmpty(assumedApprovalIndicator)){
			return;
		}
		getTransactionInfo().setAAI(assumedApprovalIndicator);
	}
	
	/**
	 * This method will return the payment details
	 * @return PMT
	 */
	public PMT getPaymentDetails() {
		// The PMT is created on first access, so payment fields can be set directly. Even reading
		// a payment field adds an empty PMT element when none exists.
		if(getTransactionInfo().getPMT() == null){
			this.setPayemntDetails(PMT.Factory.newInstance());
		}
		return getTransactionInfo().getPMT();
	}
	
	/**
	 * This method will set the payment details
	 * @param PMT
	 */
	public void setPayemntDetails(PMT payment) {
		// A null payment is ignored. A non-null one replaces the whole PMT section, including
		// amount and invoice fields set earlier.
		if(payment == null){
			return;
		}
		getTransactionInfo().setPMT(payment);
	}
	
	/**
	 * This method will return the Transaction Id
	 * @return String
	 */
	public String getTransactionId() {
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getTID())){
			return "";
		}
		return getTransactionInfo().getTID();
	}
	
	/**
	 * This method will set the transaction Id
	 * @param String
	 */
	public void setTransactionId(String transactionId) {
		if(MiscUtils.isStringNullOrEmpty(transactionId)){
			return;
		}
		getTransactionInfo().setTID(transactionId);
	}
	
	/**
	 * This method will return the Transaction start timestamp
	 * @return Calendar
	 */
	public Calendar getTransactionStartTimestamp() {
		// Unlike the string fields, timestamps come back as null when unset, so callers must check
		// before using the Calendar.
		if(getTransactionInfo().getTST() == null){
			return null;
		}
		return getTransactionInfo().getTST();
	}
	
	/**
	 * Ignores null and keeps any start time already stored, the same rule the end timestamp setter
	 * follows.
	 */
	public void setTransactionStartTimestamp(Calendar transactionStartTimestamp) {
		if(transactionStartTimestamp == null){
			return;
		}
		getTransactionInfo().setTST(transactionStartTimestamp);
	}
	
	/**
	 * This method will return the  Transaction end timestamp
	 * @return Calendar
	 */
	public Calendar getTransactionEndTimestamp() {
		if(getTransactionInfo().getTET() == null){
			return null;
		}
		return getTransactionInfo().getTET();
	}
	
	/**
	 * This method will set the transaction end timestamp
	 * @param Calendar
	 */
	public void setTransactionEndTimestamp(Calendar transactionEndTimestamp) {
		// A null Calendar leaves an existing end timestamp unchanged.
		if(transactionEndTimestamp == null){
			return;
		}
		getTransactionInfo().setTET(transactionEndTimestamp);
	}
	
	/**
	 * This method will return the process response details
	 * @return PRD
	 */
	public PRD getProcessorResponseDetails() {
		// Reads the same PRD element as getProcessResponseDetails, so a PRD created or replaced
		// here is the one the processor field accessors below work on.
		if(getTransactionInfo().getPRD() == null){
			this.setProcessorResponseDetails(PRD.Factory.newInstance());
		}
		return getTransactionInfo().getPRD();
	}
	
	/**
	 * This method is use to set the process response details
	 * @param PRD
	 */
	public void setProcessorResponseDetails(PRD processResposeDetails) {
		// A null PRD is ignored. A non-null one replaces the PRD shared with
		// setProcessResponseDetails.
		if(processResposeDetails == null){
			return;
		}
		getTransactionInfo().setPRD(processResposeDetails);
	}
	
	/**
	 * This method will return the detokenization limit
	 * @return String
	 */
	public String getDetokenizationLimit() {
		// DTL is kept as text. This wrapper does not parse or range check it as a number.
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getDTL())){
			return "";
		}
		return getTransactionInfo().getDTL();
	}
	
	/**
	 * This method will set the detokenization limit
	 * @param String
	 */
	public void setDetokenizationLimit(String detokenizationLimit) {
		if(MiscUtils.isStringNullOrEmpty(detokenizationLimit)){
			return;
		}
		getTransactionInfo().setDTL(detokenizationLimit);
	}
	
	/**
	 * This method will return the customer id
	 * @return String
	 */
	public String getCustomerId() {
		// Reading through getCustomerDetails adds an empty CUS section when none exists.
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getCID())){
			return "";
		}
		return getCustomerDetails().getCID();
	}
	
	/**
	 * This method will set the customer Id
	 * @param String
	 */
	public void setCustomerId(String customerId) {
		if(MiscUtils.isStringNullOrEmpty(customerId)){
			return;
		}
		getCustomerDetails().setCID(customerId);
	}
	
	/**
	 * This method will return the customer name
	 * @return String
	 */
	public String getCustomerName() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getCNM())){
			return "";
		}
		return getCustomerDetails().getCNM();
	}
	
	/**
	 * This method will set the customer name
	 * @param String
	 */
	public void setCustomerName(String customerName) {
		if(MiscUtils.isStringNullOrEmpty(customerName)){
			return;
		}
		getCustomerDetails().setCNM(customerName);
	}
	
	/**
	 * This method will return the customer first name
	 * @return String
	 */
	public String getCustomerFirstName() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getFNM())){
			return "";
		}
		return getCustomerDetails().getFNM();
	}
	
	
	/**
	 * This method will set the customer first name
	 * @param String
	 */
	public void setCustomerFirstName(String firstName) {
		if(MiscUtils.isStringNullOrEmpty(firstName)){
			return;
		}
		getCustomerDetails().setFNM(firstName);
	}
	
	/**
	 * This method will return the customer last name
	 * @return String
	 */
	public String getCustomerLastName() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getLNM())){
			return "";
		}
		return getCustomerDetails().getLNM();
	}
	
	/**
	 * This method will set the customer last name
	 * @param String
	 */
	public void setCustomerLastName(String lastName) {
		if(MiscUtils.isStringNullOrEmpty(lastName)){
			return;
		}
		getCustomerDetails().setLNM(lastName);
	}
	
	/**
	 * This method will return the customer type
	 * @return String
	 */
	public String getCustomerType() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getCTP())){
			return "";
		}
		return getCustomerDetails().getCTP();
	}
	
	/**
	 * This method will set the customer type
	 * @param String
	 */
	public void setCustomerType(String customerType) {
		if(MiscUtils.isStringNullOrEmpty(customerType)){
			return;
		}
		getCustomerDetails().setCTP(customerType);
	}
	
	/**
	 * This method will return the customer address line 1
	 * @return String
	 */
	public String getAddressLine1() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getAD1())){
			return "";
		}
		return getCustomerDetails().getAD1();
	}
	
	/**
	 * This method will set the customer address line 1
	 * @param String
	 */
	public void setAddressLine1(String addressLine1) {
		if(MiscUtils.isStringNullOrEmpty(addressLine1)){
			return;
		}
		getCustomerDetails().setAD1(addressLine1);
	}
	
	/**
	 * This method will return the customer address line 2
	 * @return String
	 */
	public String getAddressLine2() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getAD2())){
			return "";
		}
		return getCustomerDetails().getAD2();
	}
	
	/**
	 * This method will set the customer address line 2
	 * @param String
	 */
	public void setAddressLine2(String addressLine2) {
		if(MiscUtils.isStringNullOrEmpty(addressLine2)){
			return;
		}
		getCustomerDetails().setAD2(addressLine2);
	}
	
	/**
	 * This method will return the customer city name
	 * @return String
	 */
	public String getCityName() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getCIT())){
			return "";
		}
		return getCustomerDetails().getCIT();
	}
	
	/**
	 * This method will set the customer city name
	 * @param String
	 */
	public void setCityName(String cityName) {
		if(MiscUtils.isStringNullOrEmpty(cityName)){
			return;
		}
		getCustomerDetails().setCIT(cityName);
	}
	
	/**
	 * This method will return the customer state name
	 * @return String
	 */
	public String getStateName() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getSTA())){
			return "";
		}
		return getCustomerDetails().getSTA();
	}
	
	/**
	 * This method will set the customer state name
	 * @param String
	 */
	public void setStateName(String stateName) {
		if(MiscUtils.isStringNullOrEmpty(stateName)){
			return;
		}
		getCustomerDetails().setSTA(stateName);
	}
	
	/**
	 * This method will return the customer country name
	 * @return String
	 */
	public String getCountryName() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getCTY())){
			return "";
		}
		return getCustomerDetails().getCTY();
	}
	
	/**
	 * This method will set the customer country name
	 * @param String
	 */
	public void setCountryName(String countryName) {
		if(MiscUtils.isStringNullOrEmpty(countryName)){
			return;
		}
		getCustomerDetails().setCTY(countryName);
	}
	
	/**
	 * This method will return the customer zip
	 * @return String
	 */
	public String getZip() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getZIP())){
			return "";
		}
		return getCustomerDetails().getZIP();
	}
	
	/**
	 * This method will set the customer zip
	 * @param String
	 */
	public void setZip(String zip) {
		if(MiscUtils.isStringNullOrEmpty(zip)){
			return;
		}
		getCustomerDetails().setZIP(zip);
	}
	
	/**
	 * This method will return the customer email address
	 * @return String
	 */
	public String getEmailAddress() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getEMA())){
			return "";
		}
		return getCustomerDetails().getEMA();
	}
	
	/**
	 * This method will set the customer email address
	 * @param String
	 */
	public void setEmailAddress(String emailAddress) {
		if(MiscUtils.isStringNullOrEmpty(emailAddress)){
			return;
		}
		getCustomerDetails().setEMA(emailAddress);
	}
	
	/**
	 * This method will return customer telephone number
	 * @return String
	 */
	public String getTelePhoneNumber() {
		if(MiscUtils.isStringNullOrEmpty(getCustomerDetails().getTEL())){
			return "";
		}
		return getCustomerDetails().getTEL();
	}
	
	/**
	 * This method will set customer telephone number
	 * @param String
	 */
	public void setTelePhoneNumber(String telePhoneNumber) {
		if(MiscUtils.isStringNullOrEmpty(telePhoneNumber)){
			return;
		}
		getCustomerDetails().setTEL(telePhoneNumber);
	}
	
	/**
	 * This method will return the payment amount
	 * @return String
	 */
	public String getPaymentAmount() {
		// The amount is kept as text exactly as given. No numeric parsing happens here, so "10.5"
		// and "10.50" are stored as different values.
		if(MiscUtils.isStringNullOrEmpty(getPaymentDetails().getAMT())){
			return "";
		}
		return getPaymentDetails().getAMT();
	}
	
	/**
	 * This method will set the payment amount
	 * @param String
	 */
	public void setPaymentAmount(String paymentAmont) {
		if(MiscUtils.isStringNullOrEmpty(paymentAmont)){
			return;
		}
		getPaymentDetails().setAMT(paymentAmont);
	}
	
	/**
	 * This method will return the payment action
	 * @return String
	 */
	public String getPaymentAction() {
		if(MiscUtils.isStringNullOrEmpty(getPaymentDetails().getPAC())){
			return "";
		}
		return getPaymentDetails().getPAC();
	}
	
	/**
	 * This method will set the payment action
	 * @param String
	 */
	public void setPaymentAction(String paymentAction) {
		if(MiscUtils.isStringNullOrEmpty(paymentAction)){
			return;
		}
		getPaymentDetails().setPAC(paymentAction);
	}
	
	/**
	 * This method will return the payment status
	 * @return String
	 */
	public String getPaymentStatus() {
		if(MiscUtils.isStringNullOrEmpty(getPaymentDetails().getPST())){
			return "";
		}
		return getPaymentDetails().getPST();
	}
	
	/**
	 * This method will set the payment status
	 * @param String
	 */
	public void setPaymentStatus(String paymentStatus) {
		if(MiscUtils.isStringNullOrEmpty(paymentStatus)){
			return;
		}
		getPaymentDetails().setPST(paymentStatus);
	}
	
	/**
	 * This method will return the invoice number
	 * @return String
	 */
	public String getInvoiceNumber() {
		if(MiscUtils.isStringNullOrEmpty(getPaymentDetails().getINV())){
			return "";
		}
		return getPaymentDetails().getINV();
	}
	
	/**
	 * This method will set the invoice number
	 * @param String
	 */
	public void setInvoiceNumber(String invoiceNUmber) {
		if(MiscUtils.isStringNullOrEmpty(invoiceNUmber)){
			return;
		}
		getPaymentDetails().setINV(invoiceNUmber);
	}
	
	/**
	 * This method will return the invoice date
	 * @return String
	 */
	public String getInvoiceDate() {
		// The invoice date is a plain string, unlike the TST and TET timestamps, which are
		// Calendar values.
		if(MiscUtils.isStringNullOrEmpty(getPaymentDetails().getIND())){
			return "";
		}
		return getPaymentDetails().getIND();
	}
	
	/**
	 * This method will set the invoice date
	 * @param String
	 */
	public void setInvoiceDate(String invoiceDate) {
		if(MiscUtils.isStringNullOrEmpty(invoiceDate)){
			return;
		}
		getPaymentDetails().setIND(invoiceDate);
	}
	
	/**
	 * This method will return the currency
	 * @return String
	 */
	public String getCurrency() {
		if(MiscUtils.isStringNullOrEmpty(getPaymentDetails().getCUR())){
			return "";
		}
		return getPaymentDetails().getCUR();
	}
	
	/**
	 * This method will set the currency
	 * @param String
	 */
	public void setCurrency(String currency) {
		if(MiscUtils.isStringNullOrEmpty(currency)){
			return;
		}
		getPaymentDetails().setCUR(currency);
	}
	
	/**
	 * This method will return the payment id
	 * @return String
	 */
	public String getPaymentId() {
		if(MiscUtils.isStringNullOrEmpty(getPaymentDetails().getPID())){
			return "";
		}
		return getPaymentDetails().getPID();
	}
	
	/**
	 * This method will set the payment id
	 * @param String
	 */
	public void setPaymentId(String paymentId) {
		if(MiscUtils.isStringNullOrEmpty(paymentId)){
			return;
		}
		getPaymentDetails().setPID(paymentId);
	}
	
	/**
	 * This method will return the order number
	 * @return String
	 */
	public String getOrderNumber() {
		if(MiscUtils.isStringNullOrEmpty(getPaymentDetails().getORD())){
			return "";
		}
		return getPaymentDetails().getORD();
	}
	
	/**
	 * This method will set the order number
	 * @param String
	 */
	public void setOrderNumber(String orderNumber) {
		if(MiscUtils.isStringNullOrEmpty(orderNumber)){
			return;
		}
		getPaymentDetails().setORD(orderNumber);
	}
	
	/**
	 * This method will return the source payment number
	 * @return String
	 */
	public String getSourcePaymentNumber() {
		if(MiscUtils.isStringNullOrEmpty(getPaymentDetails().getSPI())){
			return "";
		}
		return getPaymentDetails().getSPI();
	}
	
	/**
	 * This method will set the source payment number
	 * @param String
	 */
	public void setSourcePaymentNumber(String sourcePaymentNumber) {
		if(MiscUtils.isStringNullOrEmpty(sourcePaymentNumber)){
			return;
		}
		getPaymentDetails().setSPI(sourcePaymentNumber);
	}
	
	/**
	 * This method will return the refund payment id
	 * @return String
	 */
	public String getRefundPaymentId() {
		if(MiscUtils.isStringNullOrEmpty(getPaymentDetails().getRID())){
			return "";
		}
		return getPaymentDetails().getRID();
	}
	
	/**
	 * This method will set the refund payment id
	 * @param String
	 */
	public void setRefundPaymentId(String refundPaymentId) {
		if(MiscUtils.isStringNullOrEmpty(refundPaymentId)){
			return;
		}
		getPaymentDetails().setRID(refundPaymentId);
	}
	
	/**
	 * This method will return the source refund id
	 * @return String
	 */
	public String getSourceRefundId() {
		if(MiscUtils.isStringNullOrEmpty(getPaymentDetails().getSRI())){
			return "";
		}
		return getPaymentDetails().getSRI();
	}
	
	/**
	 * This method will set the source refund id
	 * @param String
	 */
	public void setSourceRefundId(String sourceRefundId) {
		if(MiscUtils.isStringNullOrEmpty(sourceRefundId)){
			return;
		}
		getPaymentDetails().setSRI(sourceRefundId);
	}
	
	/**
	 * This method will return the payment response details
	 * @return RES
	 */
	public RES getResponseDetails() {
		// The RES is created on first access. Reading the response code or the error list on a
		// request that has no RES adds an empty one.
		if(getTransactionInfo().getRES() == null){
			this.setResponseDetails(RES.Factory.newInstance());
		}
		return getTransactionInfo().getRES();
	}
	
	/**
	 * This method will set the payment response details
	 * @param RES
	 */
	public void setResponseDetails(RES responseDetails) {
		// A null RES is ignored. A non-null one replaces the response code and the whole error
		// list.
		if(responseDetails == null){
			return;
		}
		getTransactionInfo().setRES(responseDetails);
	}
	
	/**
	 * This method will return the response code
	 * @return String
	 */
	public String getResponseCode() {
		// Adds an empty RES section when absent before reading RCD.
		if(MiscUtils.isStringNullOrEmpty(getResponseDetails().getRCD())){
			return "";
		}
		return getResponseDetails().getRCD();
	}
	
	/**
	 * This method will set the response code
	 * @param String
	 */
	public void setResponseCode(String responseCode) {
		if(MiscUtils.isStringNullOrEmpty(responseCode)){
			return;
		}
		getResponseDetails().setRCD(responseCode);
	}
	
	/**
	 * This method will return the list of error
	 * @return ELT[]
	 */
	public ELT[] getErrorList() {
		// Goes through getResponseDetails, so asking for errors on a document without RES adds an
		// empty RES element first.
		return this.getResponseDetails().getELTArray();
	}
	
	/**
	 * This method will set the list of errors
	 * @param ELT[]
	 */
	public void setErrorList(ELT[] errorList) {
		// Null is ignored and keeps the current list. An empty array is accepted and replaces the
		// list with no entries, which is the only way shown here to clear errors.
		if(errorList == null){
			return;
		}
		getResponseDetails().setELTArray(errorList);
	}
	
	/**
	 * This method will return the error at specific index
	 * @return ELT
	 */
	public ELT getErrorAtSpecificIndex(int index) {
		// An index equal to or past the number of errors returns null instead of reaching the
		// indexed getter. With two errors, index 1 gives the second entry and index 2 gives null.
		// This call also creates an empty RES section when none exists.
		if(this.getErrorList() == null || index >= this.getErrorList().length){
			return null;
		}
		return getResponseDetails().getELTArray(index);
	}
	
	/**
	 * This method will set the error at specific index
	 * @param ELT
	 */
	public void setErrorAtSpecificIndex(int index, ELT error) {
		// The index must already name an existing entry. The XmlBeans indexed setter replaces that
		// entry and does not append a new one.
		getResponseDetails().setELTArray(index,error);
	}
	
	/**
	 * This method will return the process response details
	 * @return PRD
	 */
	public PRD getProcessResponseDetails() {
		// Reads the same PRD element as getProcessorResponseDetails. The two getter and setter
		// pairs are interchangeable, and setting through either replaces the section seen by both.
		if(getTransactionInfo().getPRD() == null){
			this.setProcessResponseDetails(PRD.Factory.newInstance());
		}
		return getTransactionInfo().getPRD();
	}
	
	/**
	 * This method will set the process response details
	 * @param PRD
	 */
	public void setProcessResponseDetails(PRD processResponseDetails) {
		// A null PRD is ignored. A non-null one replaces processor, code, message, confirmation
		// number, payment method and merchant id together.
		if(processResponseDetails == null){
			return;
		}
		getTransactionInfo().setPRD(processResponseDetails);
	}
	
	/**
	 * This method will return the payment processer 
	 * @return String
	 */
	public String getPaymentProcesser() {
		// Reading adds an empty PRD section when none exists, the same one
		// getProcessorResponseDetails returns.
		if(MiscUtils.isStringNullOrEmpty(getProcessResponseDetails().getPPR())){
			return "";
		}
		return getProcessResponseDetails().getPPR();
	}
	
	/**
	 * This method will set the payment processer 
	 * @param String
	 */
	public void setPaymentProcesser(String paymentProcesser) {
		if(MiscUtils.isStringNullOrEmpty(paymentProcesser)){
			return;
		}
		getProcessResponseDetails().setPPR(paymentProcesser);
	}
	
	/**
	 * This method will return the response code from process
	 * @return String
	 */
	public String getProcesserResponseCode() {
		if(MiscUtils.isStringNullOrEmpty(getProcessResponseDetails().getPRC())){
			return "";
		}
		return getProcessResponseDetails().getPRC();
	}
	
	/**
	 * This method will set the process response code 
	 * @param String
	 */
	public void setProcesserResponseCode(String processerResponseCode) {
		if(MiscUtils.isStringNullOrEmpty(processerResponseCode)){
			return;
		}
		getProcessResponseDetails().setPRC(processerResponseCode);
	}
	
	/**
	 * This method will return the response message from process 
	 * @return String
	 */
	public String getProcesserResponseMessage() {
		if(MiscUtils.isStringNullOrEmpty(getProcessResponseDetails().getPRM())){
			return "";
		}
		return getProcessResponseDetails().getPRM();
	}
	
	/**
	 * This method will set the process response message
	 * @param String
	 */
	public void setProcesserResponseMessage(String processerResponseMessage) {
		if(MiscUtils.isStringNullOrEmpty(processerResponseMessage)){
			return;
		}
		getProcessResponseDetails().setPRM(processerResponseMessage);
	}
	
	/**
	 * This method will return the confirmation number 
	 * @return String
	 */
	public String getProcesserConfirmationNumber() {
		if(MiscUtils.isStringNullOrEmpty(getProcessResponseDetails().getPCN())){
			return "";
		}
		return getProcessResponseDetails().getPCN();
	}
	
	/**
	 * This method will set the confirmation number 
	 * @param String
	 */
	public void setProcesserConfirmationNumber(String processerConfirmationNumber) {
		if(MiscUtils.isStringNullOrEmpty(processerConfirmationNumber)){
			return;
		}
		getProcessResponseDetails().setPCN(processerConfirmationNumber);
	}
	
	/**
	 * This method will return the method of payment
	 * @return String
	 */
	public String getMethodOfPayment() {
		if(MiscUtils.isStringNullOrEmpty(getProcessResponseDetails().getMOP())){
			return "";
		}
		return getProcessResponseDetails().getMOP();
	}
	
	/**
	 * This method will set the method of payment
	 * @param String
	 */
	public void setMethodOfPayment(String methodOfPayment) {
		if(MiscUtils.isStringNullOrEmpty(methodOfPayment)){
			return;
		}
		getProcessResponseDetails().setMOP(methodOfPayment);
	}
	
	/**
	 * This method will return the merchant id
	 * @return String
	 */
	public String getMerchantId() {
		if(MiscUtils.isStringNullOrEmpty(getProcessResponseDetails().getMID())){
			return "";
		}
		return getProcessResponseDetails().getMID();
	}
	
	/**
	 * This method will set the merchant id
	 * @param String
	 */
	public void setMerchantId(String merchantId) {
		if(MiscUtils.isStringNullOrEmpty(merchantId)){
			return;
		}
		getProcessResponseDetails().setMID(merchantId);
	}
	
	/**
	 * This method will return source input channel
	 * @return String
	 */
	public String getSourceInputChannel(){
		// SIC sits directly on TRX rather than in a nested section, so reading it creates at most
		// the TRX root.
		if(MiscUtils.isStringNullOrEmpty(getTransactionInfo().getSIC())){
			return "";
		}
		return getTransactionInfo().getSIC();
	}
	
	/**
	 * This method will set source input Channel
	 * @param String
	 */
	public void setSourceInputChannel(String sourceInputCh){
		if(MiscUtils.isStringNullOrEmpty(sourceInputCh)){
			return;
		}
		getTransactionInfo().setSIC(sourceInputCh);
	}
}
