/*
 * Wraps a tax response XML document whose TaxResponseItems root holds one TaxResponse. That
 * response carries AuditInfo, TransactionInfo and a TransactionResponse. The TransactionResponse
 * in turn holds a TaxErrorInfo, with its TaxErrorDetail entries, and a repeated TaxDetailInfo
 * list. As with the request wrapper, incoming XML is moved into the xs-prefixed namespace for
 * parsing and taken out again by getXml. The getters create any missing ancestor and target
 * element, so reading can add empty elements to the output.
 */
package com.minozo.epwf.wrappers.cts;

import com.minozo.epwf.workflow.activities.adaptors.bus.CallCts;
import com.minozo.epwf.xmlSchema.AuditInfoDocument;
import com.minozo.epwf.xmlSchema.TaxDetailInfoDocument;
import com.minozo.epwf.xmlSchema.TaxErrorDetailDocument;
import com.minozo.epwf.xmlSchema.TaxErrorInfoDocument;
import com.minozo.epwf.xmlSchema.TaxResponseDocument;
import com.minozo.epwf.xmlSchema.TaxResponseItemsDocument;
import com.minozo.epwf.xmlSchema.TransactionInfoDocument;
import com.minozo.epwf.xmlSchema.TransactionResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class CTSResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	/**
	 * Entries are logged under the CallCts class's category, not this class's.
	 */
	private static Log logger = LogFactory.getLog(CallCts.class);

	/**
	 * Starts with an empty TaxResponseItems root so the lazy getters have an element to descend
	 * from.
	 */
	public CTSResponseWrapper()	{
		super(TaxResponseItemsDocument.Factory.newInstance());
		getTaxItemsDocument().addNewTaxResponseItems();
	}
	
	public CTSResponseWrapper(TaxResponseItemsDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * The superclass first receives an empty document, which the parsed one replaces at the end; a
	 * parse failure throws XmlException out of the constructor. For example, </TaxResponse> first
	 * becomes <xs:/TaxResponse> and then </xs:TaxResponse>, while a leading <?xml ...?> stays as
	 * it is.
	 */
	public CTSResponseWrapper(String respXml) throws XmlException {
		super(TaxResponseItemsDocument.Factory.newInstance());
		// put every element into the xs namespace so the schema types can parse it
		respXml = respXml.replaceAll("<(?![?!])", "<xs:");
		respXml = respXml.replaceAll("<xs:/", "</xs:");
		// Only the root start tag matches, since closing tags begin with "</xs:". The declaration
		// binds xs for every element below it.
		respXml = respXml.replaceAll("<xs:TaxResponseItems",
		"<xs:TaxResponseItems xmlns:xs=\"http://www.minozo.com/XMLSchema\"");
		setTaxItemsDocument(TaxResponseItemsDocument.Factory.parse(respXml));
		
	}

	public TaxResponseItemsDocument getTaxItemsDocument() {
		return (TaxResponseItemsDocument)getXmlBean();
	}
	
	public void setTaxItemsDocument(TaxResponseItemsDocument doc){
		this.setXmlBean(doc);
	}
	
	public void setTaxResponseItems(TaxResponseItemsDocument.TaxResponseItems tri){
		getTaxItemsDocument().setTaxResponseItems(tri);
	}
	
	public TaxResponseItemsDocument.TaxResponseItems getTaxResponseItems(){
		if(getTaxItemsDocument().getTaxResponseItems() == null)
			getTaxItemsDocument().addNewTaxResponseItems();
		return getTaxItemsDocument().getTaxResponseItems();
	}
	
	public void setTaxResponse(TaxResponseDocument.TaxResponse tr){
		getTaxResponseItems().setTaxResponse(tr);
	}
	
	public TaxResponseDocument.TaxResponse getTaxResponse(){
		if(getTaxResponseItems().getTaxResponse() == null)
			getTaxResponseItems().addNewTaxResponse();
		return getTaxResponseItems().getTaxResponse();
	}
	
	public void setAuditInfo(com.minozo.epwf.xmlSchema.AuditInfoDocument.AuditInfo ai){
		getTaxResponse().setAuditInfo(ai);
	}
	
	public AuditInfoDocument.AuditInfo getAuditInfo(){
		if(getTaxResponse().getAuditInfo() == null)
			getTaxResponse().addNewAuditInfo();
		return getTaxResponse().getAuditInfo();
	}
	
	public void setTransactionInfo(com.minozo.epwf.xmlSchema.TransactionInfoDocument.TransactionInfo ti){
		getTaxResponse().setTransactionInfo(ti);
	}
	
	public TransactionInfoDocument.TransactionInfo getTransactionInfo(){
		if(getTaxResponse().getTransactionInfo() == null)
			getTaxResponse().addNewTransactionInfo();
		return getTaxResponse().getTransactionInfo();
	}
	
	public void setTransactionResponse(TransactionResponseDocument.TransactionResponse tr){
		getTaxResponse().setTransactionResponse(tr);
	}
	
	/**
	 * From here down, the getters for error and detail data reach TransactionResponse through
	 * getTaxResponse. One call can therefore create TaxResponse, TransactionResponse and the
	 * requested element together.
	 */
	public TransactionResponseDocument.TransactionResponse getTransactionResponse(){
		if(getTaxResponse().getTransactionResponse() == null)
			getTaxResponse().addNewTransactionResponse();
		return getTaxResponse().getTransactionResponse();
	}

	
	public void setTaxErrorInfo(com.minozo.epwf.xmlSchema.TaxErrorInfoDocument.TaxErrorInfo tei){
		this.getTransactionResponse().setTaxErrorInfo(tei);
	}
	
	public TaxErrorInfoDocument.TaxErrorInfo getTaxErrorInfo(){
		if(getTransactionResponse().getTaxErrorInfo() == null)
			getTransactionResponse().addNewTaxErrorInfo();
		return getTransactionResponse().getTaxErrorInfo();
	}
	
	/**
	 * Replaces the entire TaxErrorDetail array of TaxErrorInfo, creating TaxErrorInfo and its
	 * ancestors first if they are absent.
	 */
	public void setaxErrorInfo(TaxErrorDetailDocument.TaxErrorDetail[] ted){
		getTaxErrorInfo().setTaxErrorDetailArray(ted);
	}
	
	/**
	 * Returns the TaxErrorDetail entries as a List, and the call itself adds TaxErrorInfo and its
	 * ancestors when they are missing.
	 */
	public List<TaxErrorDetailDocument.TaxErrorDetail> getTaxErrorDetailList(){
		if(getTaxErrorInfo().getTaxErrorDetailList() == null)
			getTaxErrorInfo().addNewTaxErrorDetail();
		return getTaxErrorInfo().getTaxErrorDetailList();
	}


	/**
	 * Overwrites entries 0 through size-1 in place, so the response must already hold at least as
	 * many TaxDetailInfo elements as the list has. Existing entries beyond that are kept, and an
	 * empty list changes nothing.
	 */
	public void setTaxDetailInfoList(List<TaxDetailInfoDocument.TaxDetailInfo> tdi){
		for(int i = 0; i < tdi.size();i++)
			getTransactionResponse().setTaxDetailInfoArray(i, tdi.get(i));
	}
	
	public List<TaxDetailInfoDocument.TaxDetailInfo> getTaxDetailInfoList(){
		if(getTransactionResponse().getTaxDetailInfoList() == null)
			getTransactionResponse().addNewTaxDetailInfo();
		return getTransactionResponse().getTaxDetailInfoList();
	}

	@Override
	public String getXml() {
		// Reverses the namespace rewriting, first stripping the prefix from start and end tags and
		// then dropping the root's declaration when it appears exactly in that form.
		String respXml = super.getXml();
		respXml = respXml.replaceAll("<xs:", "<");
		respXml = respXml.replaceAll("</xs:", "</");	
		respXml = respXml.replaceAll("<TaxResponseItems xmlns:xs=\"http://www.minozo.com/XMLSchema\"","<TaxResponseItems");
		return respXml;
	}
}
