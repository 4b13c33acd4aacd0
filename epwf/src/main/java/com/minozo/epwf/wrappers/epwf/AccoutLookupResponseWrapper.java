/*
 * Wraps an account lookup response XML document so code can set and read its fields as Java
 * values. Every accessor reaches the response element through getResponse, which, unlike the
 * request wrapper, never adds the element. Callers therefore need a document that already holds
 * it, as the no-argument constructor guarantees. Enumerated fields are read back from the
 * element's text: they give null when the text is absent or empty, and otherwise are mapped with
 * forString. Monetary, date, flag and string fields pass straight through, and the static address
 * helper reads from a payment element rather than from the response.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class AccoutLookupResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(AccoutLookupResponseWrapper.class);

	/**
	 * Creates an empty document with its response element already added, which every accessor
	 * through getResponse depends on.
	 */
	public AccoutLookupResponseWrapper() {
		super(AcctLookupResponseDocument.Factory.newInstance());
		this.getResponseDocument().addNewAcctLookupResponse();
	}

	public AccoutLookupResponseWrapper(AcctLookupResponseDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * Parses response text; malformed XML is reported as XmlException before the wrapper is built.
	 */
	public AccoutLookupResponseWrapper(String respXml) throws XmlException {
		this(AcctLookupResponseDocument.Factory.parse(respXml));
	}

	public AcctLookupResponseDocument getResponseDocument() {
		return (AcctLookupResponseDocument) this.getXmlBean();
	}

	/**
	 * Returns the element as stored; nothing is created here, so a document without the element
	 * gives null.
	 */
	public AcctLookupResponseDocument.AcctLookupResponse getResponse() {
		return this.getResponseDocument().getAcctLookupResponse();
	}

	public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
		return getResponse().getEPWFHeaderInfo();
	}

	public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo hdr) {
		getResponse().setEPWFHeaderInfo(hdr);
	}
	
	public TransactionStatusDocument.TransactionStatus.Enum getTransactionStatus(){
		// Absent and empty status both give null, and forString also gives null for text outside
		// the schema's status values.
		if(getResponse().getTransactionStatus()!=null){
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getTransactionStatus()));
			if (!tmp.equals("")){
				return TransactionStatusDocument.TransactionStatus.Enum.forString(tmp);
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * The enum's string form is written into the element, and getTransactionStatus maps it back
	 * through forString.
	 */
	public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum transStatus){
		getResponse().setTransactionStatus(transStatus);
	}
	
	//InputChannelCode
	public String getInputChannelCode() {		
		// Returns the stored id as is, with no fallback to the header such as the request wrapper
		// applies.
		return getResponse().getInputChannelId();
	}
	
	public void setInputChannelCode(String inputChannelCd) {
		getResponse().setInputChannelId(inputChannelCd);
		
	}

	//SourceApplicationCode
	public String getSourceApplicationCode() {
		// Like the input channel code, the source application id is returned unchanged with no
		// header fallback.
		return getResponse().getSrcApplicationId();
	}
	
	public void setSourceApplicationCode(String sourceApplicationCd) {
		getResponse().setSrcApplicationId(sourceApplicationCd);
	}
	
	//BillingAccntId
	public void setBillingAccntId(String billingAcctId){
		getResponse().setBillingAccntId(billingAcctId);
	}
	
	//BillingApplicationCode
	public BillingApplicationIdDocument.BillingApplicationId.Enum getBillingApplicationId(){
		// Absent, empty or unmatched text gives null, which matches how the request wrapper reads
		// the same field.
		if (getResponse().getBillingApplicationId() != null) {
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getBillingApplicationId()));
			if (!tmp.equals("")) {
				return BillingApplicationIdDocument.BillingApplicationId.Enum.forString(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	public void setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum billingAppId){
		getResponse().setBillingApplicationId(billingAppId);
	}
	
	/// -----------SrcSystemTransId
	public void setSrcSystemTranId(String SrcSystemTranId){
		getResponse().setSrcSystemTranId(SrcSystemTranId);
	}

	//ConvenienceFeeAmt
	public MonetaryT getConvenienceFeeAmt(){
		// Yields null when the fee amount element is absent; otherwise it returns the element held
		// by the response document.
		if (getResponse().getConvenienceFeeAmt()!=null){
			return getResponse().getConvenienceFeeAmt();
		}else{
			return null;
		}
	}
	
	public void setConvenienceFeeAmt(MonetaryT ammount){
		getResponse().setConvenienceFeeAmt(ammount);
	}
	
	//AdjustedDueAmt
	public MonetaryT getAdjustedDueAmt(){
		// Follows the same pattern as the fee amount: the adjusted due element itself, or null
		// when absent.
		if(getResponse().getAdjustedDueAmt()!=null){
			return getResponse().getAdjustedDueAmt();
		}else{
			return null;
		}
	}

	public void setAdjustedDueAmt(MonetaryT ammount){
		getResponse().setAdjustedDueAmt(ammount);
	}
	
	//ActualDueAmt
	public MonetaryT getActualDueAmt(){
		if (getResponse().getActualDueAmt()!=null){
			return getResponse().getActualDueAmt();
		}else{
			return null;
		}
	}
	public void setActualDueAmt(MonetaryT ammount){
		getResponse().setActualDueAmt(ammount);
	}
	
	//LastBillCurrentChargesAmt
	public MonetaryT getLastBillCurrentChargesAmt(){
		if (getResponse().getLastBillCurrentChargesAmt()!=null){		
			return getResponse().getLastBillCurrentChargesAmt();
		}else{
			return null;
		}
	}
	
	public void setLastBillCurrentChargesAmt(MonetaryT ammount){
		getResponse().setLastBillCurrentChargesAmt(ammount);
	}
	
	//LastBillCycleDay
	public Calendar getLastBillCycleDay(){
		// Returns the date held in the element, or null when the element is absent.
		if (getResponse().getLastBillCycleDay()!=null){
			return getResponse().getLastBillCycleDay();
		}else{
			return null;
		}
	}
	
	public void setLastBillCycleDay(Calendar lstDay){
		getResponse().setLastBillCycleDay(lstDay);
	}
	
	//ACHAllowedFlag
	public Boolean getACHAllowedFlag(){
		return getResponse().getACHAllowedFlag();
	}
	
	public void setACHAllowedFlag(Boolean b){
		getResponse().setACHAllowedFlag(b);
	}
	
	
	//CustomerType
	public CustomerTypeDocument.CustomerType.Enum getCustomerType(){
		// Customer type is decoded from the element text; absent, empty or unmatched text gives
		// null.
		if (getResponse().getCustomerType() != null) {
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getCustomerType()));
			if (!tmp.equals("")) {
				return CustomerTypeDocument.CustomerType.Enum.forString(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public void setCustomerType(CustomerTypeDocument.CustomerType.Enum customerType){
		getResponse().setCustomerType(customerType);
	}
	
	//AccountStatusCode
	public AcctLookupResponseDocument.AcctLookupResponse.AcctStatusCode.Enum getAccountStatusCode(){
		// Account status uses the same enum decoding: null for absent or empty text, otherwise the
		// matching schema value, or null when none matches.
		if (getResponse().getAcctStatusCode() != null) {
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getAcctStatusCode()));
			if (!tmp.equals("")) {
				return AcctLookupResponseDocument.AcctLookupResponse.AcctStatusCode.Enum.forString(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public void setAccountStatusCode(AcctLookupResponseDocument.AcctLookupResponse.AcctStatusCode.Enum accountStatusCode){
		getResponse().setAcctStatusCode(accountStatusCode);
	}
	
	//BillingAcctRegion
	public BillingAcctRegionDocument.BillingAcctRegion.Enum getBillingAcctRegion(){
		// Region text is mapped to its enumeration value in the same way, with null for absent,
		// empty or unknown text.
		if (getResponse().getBillingAcctRegion() != null) {
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getBillingAcctRegion()));
			if (!tmp.equals("")) {
				return BillingAcctRegionDocument.BillingAcctRegion.Enum.forString(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}	
	}
	
	public void setBillingAcctRegion(BillingAcctRegionDocument.BillingAcctRegion.Enum billingAcctRegion){
		getResponse().setBillingAcctRegion(billingAcctRegion);
	}
	
	//EntityFinalCode
	public AcctLookupResponseDocument.AcctLookupResponse.EntityFinalCode.Enum getEntityFinalCode(){
		// Entity final code follows the same decoding, so callers must handle null for every
		// missing or unrecognised value.
		if (getResponse().getEntityFinalCode() != null) {
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getEntityFinalCode()));
			if (!tmp.equals("")) {
				return AcctLookupResponseDocument.AcctLookupResponse.EntityFinalCode.Enum.forString(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public void setEntityFinalCode(AcctLookupResponseDocument.AcctLookupResponse.EntityFinalCode.Enum entityFinalCode){
		getResponse().setEntityFinalCode(entityFinalCode);
	}
	
	//CustomerName
	public String getCustomerName(){
		// Returns the customer name text, or null when the element is absent.
		if (getResponse().getCustomerName() != null) {
			
				return getResponse().getCustomerName();
			
		} else {
			return null;
		}
	} 
	
	public void setCustomerName(String b){
		getResponse().setCustomerName(b);
	}
	
	//VendorCustomerId
	public String VendorCustomerId(){
		// Returns the vendor customer id text, or null when the element is absent.
		if (getResponse().getVendorCustomerId() != null) {
			
			return getResponse().getVendorCustomerId();
		
	} else {
		return null;
	}
	}
	
	public void setVendorCustomerId(String b){
		getResponse().setVendorCustomerId(b);
	}
	
	//WholesaleRetailCode
	
	public AcctLookupResponseDocument.AcctLookupResponse.WholesaleRetailCode.Enum getWholesaleRetailCode(){
		// Wholesale/retail code is decoded from the element text like the other enumerated fields,
		// with null for absent, empty or unmatched text.
		if (getResponse().getWholesaleRetailCode() != null) {
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getWholesaleRetailCode()));
			if (!tmp.equals("")) {
				return AcctLookupResponseDocument.AcctLookupResponse.WholesaleRetailCode.Enum.forString(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public void setWholesaleRetailCode(AcctLookupResponseDocument.AcctLookupResponse.WholesaleRetailCode.Enum wholesaleRetailCode){
		getResponse().setWholesaleRetailCode(wholesaleRetailCode);
	}
	
	/**
	 * Static, so callers can pull addresses from any payment element. A null payment, a null list
	 * and an empty list all give null, so callers never receive an empty list.
	 */
	public static List<EPWFAddressTDocument.EPWFAddressT> getEPWFAddressTList(PaymentDocument.Payment p){
		if (p!=null){
			List<EPWFAddressTDocument.EPWFAddressT> l = p.getEPWFAddressTList();
			if (l==null)
				return null;
			if (l.size()<1)
				return null;
			return l;
		}else{
			return null;
		}
		
	}
	
	public void setEPWFAddressT(EPWFAddressTDocument.EPWFAddressT address){
		
	}
	
	/**
	 * Returns the error list elements as a list; setErrorList replaces all of them with a given
	 * array.
	 */
	public List<ErrorListDocument.ErrorList> getErrorList(){
		return getResponse().getErrorListList();
	}

	/**
	 * Replaces every ErrorList element at once with the array's entries, in array order.
	 */
	public void setErrorList (ErrorListDocument.ErrorList[] errorList){
		getResponse().setErrorListArray(errorList);
	}

	//XCASHMultiInqRequest
	public String getXCASHMultiInqRequest(){
		// The XCASH, ARMS and AMWS request and response values are plain string elements, read and
		// written without any conversion.
		return getResponse().getXCASHMultiInqRequest();
	}
	public void setXCASHMultiInqRequest(String request){
		getResponse().setXCASHMultiInqRequest(request);
	}
	
	//XCASHMultiInqResponse
	public String getXCASHMultiInqResponse(){
		return getResponse().getXCASHMultiInqResponse();
	}
	
	public void setXCASHMultiInqResponse(String response){
		getResponse().setXCASHMultiInqResponse(response);
	}
	
	//XCASHCashInqRequest
	public String getXCASHCashInqRequest(){
		return getResponse().getXCASHCashInqRequest();
	}
	
	public void setXCASHCashInqRequest(String request){
		getResponse().setXCASHCashInqRequest(request);
	}
	
	//XCASHCashInqResponse
	public String getXCASHCashInqResponse(){
		return getResponse().getXCASHCashInqResponse();
	}
	
	public void setXCASHCashInqResponse(String response){
		getResponse().setXCASHCashInqResponse(response);
	}
	
	//ARMSAcctLookupRequest
	public String getARMSAcctLookupRequest(){
		// The ARMS lookup request and response values are stored and returned as strings, like the
		// XCASH ones above.
		return getResponse().getARMSAcctLookupRequest();
	}
	
	public void setARMSAcctLookupRequest(String request){
		getResponse().setARMSAcctLookupRequest(request);
	}
	
	//ARMSAcctLookupResponse
	public String getARMSAcctLookupResponse(){
		return getResponse().getARMSAcctLookupResponse();
	}
	
	public void setARMSAcctLookupResponse(String response){
		getResponse().setARMSAcctLookupResponse(response);
	}
	//AMWSRequest
	public String getAMWSRequest(){
		return getResponse().getAMWSRequest();
	}

	public void setAMWSRequest(String request){
		getResponse().setAMWSRequest(request);
	}
	
	//AMWSResponse
	public String getAMWSResponse(){
		return getResponse().getAMWSResponse();
	}
	
	public void setAMWSResponse(String response){
		getResponse().setAMWSResponse(response);
	}
	public AcctLookupResponseDocument.AcctLookupResponse.CreditClass.Enum getCreditClass() {
		// Credit class uses the same enum decoding: null for absent, empty or unmatched text.
		if (getResponse().getCreditClass() != null) {
			String tmp = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getCreditClass()));
			if (!tmp.equals("")) {
				return AcctLookupResponseDocument.AcctLookupResponse.CreditClass.Enum.forString(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	public void setCreditClass(AcctLookupResponseDocument.AcctLookupResponse.CreditClass.Enum creditClass) {
		getResponse().setCreditClass(creditClass);
	}	
	//PedingPmtAmt
	public MonetaryT getPedingPmtAmt(){
		// Reads the PendingPmtAmt element directly, without the explicit null check used by the
		// other amount getters.
		return getResponse().getPendingPmtAmt();
	}
	
	public void setPedingPmtAmt(MonetaryT penPmtAmt){
		getResponse().setPendingPmtAmt(penPmtAmt);
	}
	
	//Unpaid Balance Amount
	public MonetaryT getUnpaidBalanceAmt(){
		// Returns the unpaid balance element directly; the setter writes the given MonetaryT into
		// that same element.
		return getResponse().getUnpaidBalanceAmt();
	}

	public void setUnpaidBalanceAmt(MonetaryT lastBillUnPaidAmt){
		getResponse().setUnpaidBalanceAmt(lastBillUnPaidAmt);
	}

}
