/*
 * Wraps a parsed virtual CSR reply XML document and exposes read-only lookups into it: the reply,
 * its first info block, the first customer service record and that record's account, billing,
 * service and equipment sections. Lookups chain down from getVirtualCSRReply through
 * getVirtualCSRInfo to getCustomerServiceRecord, and the record-level getters return null when the
 * record or section is absent, so callers must check for null. Error state comes from the reply's
 * message status, falling back to VCSRResponseParser over the serialized XML when the bean carries
 * none, and containError treats only the code OK as success. Status predicates classify the
 * account status string against fixed code sets, and the FID searches scan left-hand FID lists in
 * the service or billing section.
 */
package com.minozo.epwf.wrappers.vcsr;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xmlSchema.AccountInfoDocument;
import com.minozo.xmlSchema.BillingInfoDocument;
import com.minozo.xmlSchema.CustomerServiceRecordDocument;
import com.minozo.xmlSchema.FIDValuePairDocument;
import com.minozo.xmlSchema.FloatingFIDDocument;
import com.minozo.xmlSchema.LeftHandFIDDocument;
import com.minozo.xmlSchema.ListingAndDirInfoDocument;
import com.minozo.xmlSchema.ServiceEquipmentInfoDocument;
import com.minozo.xmlSchema.ServiceInfoDocument;
import com.minozo.xmlSchema.SourceSystemInfoDocument;
import com.minozo.xmlSchema.VirtualCSRInfoDocument;
import com.minozo.xmlSchema.VirtualCSRReplyDocument;
import com.minozo.xmlSchema.bim.MessageStatusT;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.xml.sax.SAXException;

/**
 * to wrap the virtual CSR response
 */
public class VCSRResponseWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 0L;
	
	private static Log logger = LogFactory.getLog(VCSRResponseWrapper.class);

	/**
	 * Success code compared by containError after trimming, so " 00 " also counts as success.
	 */
	public static final String OK = "00";

	public VCSRResponseWrapper(VirtualCSRReplyDocument xmlBean) {
		super(xmlBean);
	}
	
	/**
	 * construct wrapper for virtual CSR response from xml string
	 * @param responseXml
	 * @throws XmlException
	 * @throws SAXException
	 * @throws IOException
	 */
	public VCSRResponseWrapper(String responseXml) throws XmlException, SAXException, IOException {
		// Adds the schema namespace to a bare VirtualCSRReply start tag before parsing, so the
		// XMLBeans factory can match the root element to the generated type; the closing tag
		// contains a slash and is left unchanged, and a root tag that already has attributes is
		// not matched at all.
		this(VirtualCSRReplyDocument.Factory.parse(
				responseXml.replace("<VirtualCSRReply>", "<VirtualCSRReply  xmlns=\"http://www.minozo.com/XMLSchema\">")));
	}
	
	/**
	 * default constructor to create an empty wrapper
	 */
	public VCSRResponseWrapper(){
		// Starts from an empty reply document built with the wrapper's XML options, so getters
		// below find no reply content until one is set.
		setXmlBean(VirtualCSRReplyDocument.Factory.newInstance(getXmlOptions()));
		getResponseDocument();
	}
	
	public VirtualCSRReplyDocument getResponseDocument() {
		// Every constructor here stores a VirtualCSRReplyDocument, which is what makes this cast
		// hold.
		return (VirtualCSRReplyDocument) getXmlBean();
	}
	
	/**
	 * @return Virtual CSR reply
	 */
	public VirtualCSRReplyDocument.VirtualCSRReply getVirtualCSRReply(){
		if(getResponseDocument()== null){
			return null;
		}
		return getResponseDocument().getVirtualCSRReply();
	}
	
	/**
	 * @return VirtualCSRInfo
	 */
	public VirtualCSRInfoDocument.VirtualCSRInfo getVirtualCSRInfo(){
		// Only the first VirtualCSRInfo entry is ever used; an empty list yields null, which the
		// record getters below turn into null results, but the reply itself must be present.
		List<VirtualCSRInfoDocument.VirtualCSRInfo> vcsrInfoLists = getVirtualCSRReply().getVirtualCSRInfoList();
		if(vcsrInfoLists.size() > 0){
			return vcsrInfoLists.get(0);
		}
		return null;
	}
	
	/**
	 * @return SourceSystemInfo
	 */
	public SourceSystemInfoDocument.SourceSystemInfo getSourceSystemInfo(){
		return getVirtualCSRReply().getSourceSystemInfo();
	}
	
	/**
	 * @return MessageStatusT
	 */
	public MessageStatusT getMessageStatus() throws IOException, SAXException {
		// When the bean has no MessageStatus element, the status is recovered by re-parsing the
		// serialized XML with VCSRResponseParser; that parse runs again on every such call, and
		// getErrorCode and getErrorMessage each call this method up to three times.
		if(getVirtualCSRReply().getMessageStatus() == null){
			VCSRResponseParser vrp = new VCSRResponseParser(getXml());
			return vrp.getMessageStat();
		}
		return getVirtualCSRReply().getMessageStatus();
	}
	
	/**
	 * @return List of customer service records
	 */
	public List<CustomerServiceRecordDocument.CustomerServiceRecord> getCustomerServiceRecords(){
		if(getVirtualCSRInfo() == null){
			return null;
		}
		return getVirtualCSRInfo().getCustomerServiceRecordList();
	}
	
	/**
	 * @return CustomerServiceRecord
	 */
	public  CustomerServiceRecordDocument.CustomerServiceRecord getCustomerServiceRecord() {
		// Always takes the first record; any later records are reached only through
		// getCustomerServiceRecords or getLiveAccount.
		if(getVirtualCSRInfo() == null || getVirtualCSRInfo().getCustomerServiceRecordList().isEmpty()){
			return null;
		}
		return getVirtualCSRInfo().getCustomerServiceRecordList().get(0);
	}
	
	
	/**
	 * The LIVE account is the record whose CustomerAccountStatus is LIVE
	 * @return CustomerServiceRecord
	 */
	public  CustomerServiceRecordDocument.CustomerServiceRecord getLiveAccount() throws IOException, SAXException {
		// Scans every record, not just the first, and returns the first whose status equals LIVE
		// ignoring case, but only when the reply has no error and the first record has a primary
		// class of service; otherwise null. Example: records with statuses "FINAL" and "live"
		// return the second.
		CustomerServiceRecordDocument.CustomerServiceRecord csr = null;
		if(!this.containError()
				&& this.getPrimaryClassOfService() != null){
			List<CustomerServiceRecordDocument.CustomerServiceRecord> csrList = this.getCustomerServiceRecords();
			AccountInfoDocument.AccountInfo accountInfo = null;
			for (CustomerServiceRecordDocument.CustomerServiceRecord csrCurrent : csrList) {
				if (csrCurrent != null) {
					accountInfo = csrCurrent.getAccountInfo();
					if (accountInfo != null && accountInfo.getCustomerAccountStatus() != null
							&& "LIVE".equalsIgnoreCase(accountInfo.getCustomerAccountStatus())) {
						csr = csrCurrent;
						break;
					}
				}
			}
		}
		return csr;
	}
	
	/**
	 * @return AccountStatus
	 */
	public String getAccountStatus() {
		if(getCustomerServiceRecord() == null){
			return null;
		}
		if(getCustomerServiceRecord().getAccountInfo() == null){
			return null;
		}
		
		String status = getCustomerServiceRecord().getAccountInfo().getCustomerAccountStatus();
		if (status == null)		{
			return null;
		}
		// Status is cut to its first four characters: "PDISC" becomes "PDIS", while "SNP" is
		// returned whole because it is shorter than four.
		if(status.length() < 4){
			return status;
		}
		return status.substring(0,4);
	}
	
	 /**
   * @return Customer Account Status
   */
  public String getCustAcctStatus() {
    if (getCustomerServiceRecord() == null) {
      return null;
    }
    if (getCustomerServiceRecord().getAccountInfo() == null) {
      return null;
    }
    // Unlike getAccountStatus, returns the full untruncated status; the status predicates below
    // rely on this value.
    String status = getCustomerServiceRecord().getAccountInfo().getCustomerAccountStatus();
    if (status == null) {
      return null;
    }
    return status;

  }

	
	/**
	 * @return AccountInfo
	 */
	public AccountInfoDocument.AccountInfo getAccountInfo() {
		if(getCustomerServiceRecord() == null){
			return null;
		}
		return getCustomerServiceRecord().getAccountInfo();
	}
	
	/**
	 * @return BillingInfo
	 */
	public BillingInfoDocument.BillingInfo getBillingInfo(){
		if(getCustomerServiceRecord() == null){
			return null;
		}
		return getCustomerServiceRecord().getBillingInfo();
	}
	
	/**
	 * @return ListingAndDirInfo
	 */
	public ListingAndDirInfoDocument.ListingAndDirInfo getListingAndDirInfo(){
		if(getCustomerServiceRecord() == null){
			return null;
		}
		return getCustomerServiceRecord().getListingAndDirInfo();
	}
	
	/**
	 * @return ServiceInfo
	 */
	public ServiceInfoDocument.ServiceInfo getServiceInfo() {
		if(getCustomerServiceRecord() == null){
			return null;
		}
		return getCustomerServiceRecord().getServiceInfo();
	}
	
	/**
	 * @return ServiceEquipmentInfo
	 */
	public ServiceEquipmentInfoDocument.ServiceEquipmentInfo getServiceEquipmentInfo() {
		if(getCustomerServiceRecord() == null){
			return null;
		}
		return getCustomerServiceRecord().getServiceEquipmentInfo();
	}
	
	/**
	 * @return Region of the source system
	 */
	public String getRegion() {
		// Reads the source system section without a null check, so the reply must be present.
		return this.getSourceSystemInfo().getRegion();
	}
	
	
	/**
	 * @return primary CLASS of service
	 */
	public String getPrimaryClassOfService(){
		if(getCustomerServiceRecord() == null){
			return null;
		}
		if(getCustomerServiceRecord().getAccountInfo() == null){
			return null;
		}
		return getCustomerServiceRecord().getAccountInfo().getPrimaryClassOfService();
	}
	
	/**
	 * @return Customer Account Status
	 */
	public String getCustomerAccountStatus(){
		if(getCustomerServiceRecord() == null){
			return null;
		}
		if(getCustomerServiceRecord().getAccountInfo() == null){
			return null;
		}
		return getCustomerServiceRecord().getAccountInfo().getCustomerAccountStatus();
	}
	
	/**
	 * @return List of left hand FIDs of service equipment
	 */
	public List<LeftHandFIDDocument.LeftHandFID> getServiceEquipmentLeftHandFID() {
		ServiceEquipmentInfoDocument.ServiceEquipmentInfo serviceEquipment = this.getServiceEquipmentInfo();
		if(serviceEquipment == null){
			return null;
		}
		return serviceEquipment.getLeftHandFIDList();
	}
	
	/**
	 * @return ErrorCode
	 */
	public String getErrorCode() throws IOException, SAXException {
		// Each step returns null as soon as the reply, its status or the code is missing, and
		// containError counts that null as an error.
		if(getVirtualCSRReply() == null){
			return null;
		}
		if(getMessageStatus() == null){
			return null;
		}
		if(getMessageStatus().getErrorCode() == null){
			return null;
		}
		
		MessageStatusT mst = this.getMessageStatus();
		return mst.getErrorCode();
		
		
	}
	
	/**
	 * @return ErrorMessage
	 */
	public String getErrorMessage() throws IOException, SAXException{
		if(getVirtualCSRReply() == null){
			return null;
		}
		if(getMessageStatus() == null){
			return null;
		}
		if(getMessageStatus().getErrorMessage() == null){
			return null;
		}
		// Same null chain as getErrorCode, ending at the message text instead of the code.
		return this.getMessageStatus().getErrorMessage();
		
	}
	
	/**
	 * @return true if error else false
	 */
	public boolean containError() throws IOException, SAXException {
		// Example: code "00" gives false; a missing status, a missing code or any other code such
		// as "01" gives true.
		String errorCode = this.getErrorCode();
		if (errorCode != null && errorCode.trim().equals(OK))
			return false;
		else
			return true;
	}
	
	/**
	 * @return true if account is in final or permanently disconnected, else false
	 */
	public boolean isAcctFinalorDisconnected() {
		// Matching here is exact and case-sensitive: "FINAL" matches through the FIN prefix, but
		// "oca" or "Final" do not; a null or empty status gives false.
		String acctStatus = this.getCustAcctStatus();
		if (acctStatus == null || acctStatus.equals("")) {// there is no status code
														// hence can't determine
														// its a live account
														// or otherwise
			return false;
		}
		if (acctStatus.equals("OCA") 
				|| acctStatus.equals("OCA#") 
				|| acctStatus.equals("W-OFF") 
				|| acctStatus.equals("PDISC")
				|| acctStatus.startsWith("FIN")) {
			return true;
		}
		return false;
	}	
	
	/**
	 * @return true if account is in final or or permanently disconnected, else false.  
	 * Used for checking requirements for working on DB clean up orders
	 */
	public boolean isAcctFinalorDisconnectedForDBCleanUp() {
		// Adds CA and DISC to the final or disconnected set and compares the exact codes ignoring
		// case, while the FIN prefix check stays case-sensitive. Example: "disc" gives true, "fin"
		// gives false.
		String status = this.getCustAcctStatus();
		
		if (MiscUtils.isStringNullOrEmpty(status)) { //there is no status code hence can't determine its a live account or otherwise
			return false;
		
		}else if (status.equalsIgnoreCase("OCA") 
				|| status.equalsIgnoreCase("OCA#") 
				|| status.equalsIgnoreCase("W-OFF") 
				|| status.equalsIgnoreCase("PDISC")
				|| status.equalsIgnoreCase("CA")
				|| status.equalsIgnoreCase("DISC")
				|| status.startsWith("FIN")) {
			return true;
		}
		return false; 
	}	
	
	
	/**
	 * @return true if account is suspended non-pay, else false
	 */
	public boolean isAcctSNP() {		//CustomerAccountStatus
		// Only whole codes from this set match, ignoring case, so "snpc" gives true but "SNPX"
		// gives false.
		String status = this.getCustAcctStatus();
		if (status == null || status.equals("")) {// there is no status code
												  // hence can't determine its a live account
												  // or otherwise
			return false;
		}
		if (status.equalsIgnoreCase("SNP") 
				|| status.equalsIgnoreCase("SNPC")
				|| status.equalsIgnoreCase("SNPI")
				|| status.equalsIgnoreCase("SNPS")
				|| status.equalsIgnoreCase("PSNP")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check for suspended status
	 * @return true if account is suspended , else false
	 */
	public boolean isAcctSUS() {		//CustomerAccountStatus

		// Same approach as isAcctSNP with the suspended code set; for example "susp" gives true.
		String status = this.getCustAcctStatus();
		if (status == null || status.equals("")) {// there is no status code
												  // hence can't determine its a live account
												  // or otherwise
			return false;
		}
		if (status.equalsIgnoreCase("PSUS") 
				|| status.equalsIgnoreCase("SUP")
				|| status.equalsIgnoreCase("SUPC")
				|| status.equalsIgnoreCase("SUPI")
				|| status.equalsIgnoreCase("SUSP")
				|| status.equalsIgnoreCase("SUPS")) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return true if the service contains the given Left Hand Fid else false
	 */
	public boolean isLeftHandFidFound(String fidId) {
		// Searches left-hand FIDs in the service section and compares the FID exactly and
		// case-sensitively; a null fidId never matches, and each entry is expected to carry a FID
		// value pair.
		ServiceInfoDocument.ServiceInfo serviceInfo=getServiceInfo();
		
		if(serviceInfo==null){
			return false;
		}
		List<LeftHandFIDDocument.LeftHandFID> leftFids=getServiceInfo().getLeftHandFIDList();
		if(leftFids==null){
			return false;
		}
			for(LeftHandFIDDocument.LeftHandFID fid:leftFids){
				if(fid.getFIDValuePair().getFID().equals(fidId)){
					return true;
				}
			}
		return false;
	}
	
	/**
	 * @param fidId
	 * @return boolean
	 */
	public boolean isLeftHandFidFoundInBillSection(String fidId) {
		
		// Billing-section search that ignores case and skips entries with no value pair or an
		// empty FID; the first match returns true.
		BillingInfoDocument.BillingInfo billingInfo = this.getBillingInfo();
		
		if(billingInfo != null){
		List<LeftHandFIDDocument.LeftHandFID> leftHandFID = billingInfo.getLeftHandFIDList();
			
			if(leftHandFID != null){
				
				LeftHandFIDDocument.LeftHandFID fidP;
				FIDValuePairDocument.FIDValuePair fidValuePair;
				
				for(int i=0; i<leftHandFID.size(); i++){
					
					fidP = leftHandFID.get(i);
					fidValuePair = fidP.getFIDValuePair();
					
					if(fidValuePair != null){
						if (!MiscUtils.isStringNullOrEmpty(fidValuePair.getFID()) && fidValuePair.getFID().equalsIgnoreCase(fidId)) {
							return true;
						}
					}
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
		return false;
	}
	
	/**
	 * @param fidId
	 * @return boolean
	 */
	public boolean isLeftHandMCNFoundInBillSection(String fidId) {
		
		// Finds the first billing FID equal to fidId, ignoring case, whose value has at least five
		// characters, and decides on the fifth character (index 4). Example: value "ABCDN123" has
		// 'N' there and gives true, "ABCDX123" gives false; matching entries with shorter or empty
		// values are skipped and the scan moves on.
		BillingInfoDocument.BillingInfo billingInfo = this.getBillingInfo();
		
		if(billingInfo != null){
		List<LeftHandFIDDocument.LeftHandFID> leftHandFID = billingInfo.getLeftHandFIDList();
			
			if(leftHandFID != null){
				
				LeftHandFIDDocument.LeftHandFID fidP;
				FIDValuePairDocument.FIDValuePair fidValuePair;
				

				for(int i=0; i<leftHandFID.size(); i++){
					
					fidP = leftHandFID.get(i);
					fidValuePair = fidP.getFIDValuePair();
					
					if(fidValuePair != null){
						if (!MiscUtils.isStringNullOrEmpty(fidValuePair.getFID()) && fidValuePair.getFID().equalsIgnoreCase(fidId)) {
							String fidValue = fidValuePair.getValue();
								
							if(!MiscUtils.isStringNullOrEmpty(fidValue) && fidValue.length() >=5){
								// A value of five or more characters ends the search here either
								// way, so later matching entries are never checked.
								char fifthChar = fidValue.charAt(4);
								if(fifthChar == 'D' 
									|| fifthChar == 'I'
									|| fifthChar == 'N'
									|| fifthChar == 'O' 
									|| fifthChar == 'P' 
									|| fifthChar == 'R'
									|| fifthChar == 'U'
									|| fifthChar == 'V'){
									return true;
								}
								return false;
							}
							
						}
					}
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
		return false;
	}
	
	/**
	 * @param floatigFid
	 * @return boolean
	 */
	public boolean isFloatingFIDFoundInBillSection(String floatigFid) {
		// Searches the floating FIDs nested under every left-hand FID of the billing section,
		// comparing exactly and case-sensitively; the billing section must hold a FID list, and
		// each floating entry is expected to have a FID.
		BillingInfoDocument.BillingInfo billingInfo = this.getBillingInfo();
		if (billingInfo != null) {
			List<LeftHandFIDDocument.LeftHandFID> fids = billingInfo.getLeftHandFIDList();
			for (int i = 0; i < fids.size(); i++) {
				LeftHandFIDDocument.LeftHandFID fid = fids.get(i);
				List<FloatingFIDDocument.FloatingFID> fidList = fid.getFloatingFIDList();
				if (fidList != null && !fidList.isEmpty()) {
					for (int k = 0; k < fidList.size(); k++) {
						String fcid = fidList.get(k).getFID();
						if (fcid.equals(floatigFid)) {
							return true;
						}
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}
}
