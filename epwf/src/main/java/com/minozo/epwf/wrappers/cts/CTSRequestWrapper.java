/*
 * Wraps a tax request XML document whose TaxRequestItems root holds one TaxRequest. That request
 * carries AccountInfo, ProductFinancialAccount, TaxAreaInfo, TaxInfo and TransactionInfo children,
 * each read or replaced through a getter and setter pair. Unprefixed XML is rewritten into the
 * xs-prefixed schema namespace before parsing, and getXml strips the prefix again. Callers
 * therefore exchange plain XML while the typed beans work on the namespaced form. Each getter
 * walks down from the root and adds any element missing on the way, so merely reading an empty
 * wrapper grows the document, and those empty elements appear in later output.
 */
package com.minozo.epwf.wrappers.cts;

import com.minozo.epwf.xmlSchema.AccountInfoDocument;
import com.minozo.epwf.xmlSchema.ProductFinancialAccountDocument;
import com.minozo.epwf.xmlSchema.TaxAreaInfoDocument;
import com.minozo.epwf.xmlSchema.TaxInfoDocument;
import com.minozo.epwf.xmlSchema.TaxRequestDocument;
import com.minozo.epwf.xmlSchema.TaxRequestItemsDocument;
import com.minozo.epwf.xmlSchema.TransactionInfoDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import org.apache.xmlbeans.XmlException;

public class CTSRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts with an empty TaxRequestItems root so that the getters below have an element to
	 * descend from.
	 */
	public CTSRequestWrapper()	{
		super(TaxRequestItemsDocument.Factory.newInstance());
		getTaxRequestItemsDocument().addNewTaxRequestItems();		
	}
	
	public CTSRequestWrapper(TaxRequestItemsDocument xmlBean) {
		super(xmlBean);
	}
	
	/**
	 * The implicit no-argument superclass constructor runs first, then the parsed document is
	 * installed; a parse failure surfaces as XmlException. Every '<' not followed by '?' or '!'
	 * gains the prefix, so the XML declaration, comments and CDATA are untouched. For example,
	 * <TaxRequestItems><TaxRequest/></TaxRequestItems> becomes <xs:TaxRequestItems
	 * xmlns:xs=...><xs:TaxRequest/></xs:TaxRequestItems>.
	 */
	public CTSRequestWrapper(String reqXml) throws XmlException {
		// put every element into the xs namespace so the schema types can parse it
		reqXml = reqXml.replaceAll("<(?![?!])", "<xs:");
		// A closing tag came out of the previous step as "<xs:/Name", and this moves the slash in
		// front to give "</xs:Name".
		reqXml = reqXml.replaceAll("<xs:/", "</xs:");
		// Only the root start tag matches here, because closing tags now read "</xs:" and cannot
		// contain "<xs:TaxRequestItems". The added declaration binds xs for the whole document.
		reqXml = reqXml.replaceAll("<xs:TaxRequestItems",
		"<xs:TaxRequestItems xmlns:xs=\"http://www.minozo.com/XMLSchema\"");
		setTaxRequestItemsDocument(com.minozo.epwf.xmlSchema.TaxRequestItemsDocument.Factory.parse(reqXml));
	}

	public TaxRequestItemsDocument getTaxRequestItemsDocument() {
		return (TaxRequestItemsDocument)getXmlBean();
	}
	
	public void setTaxRequestItemsDocument(TaxRequestItemsDocument tr) {
		setXmlBean(tr);
	}
	
		
	/**
	 * Has the same effect as setTaxRequestItems. It replaces the root element's content inside the
	 * current document instead of swapping the document itself.
	 */
	public void setTaxRequestItemsDocument(TaxRequestItemsDocument.TaxRequestItems tr) {
		getTaxRequestItemsDocument().setTaxRequestItems(tr);
	}
	
	public void  setTaxRequestItems(TaxRequestItemsDocument.TaxRequestItems tr) {
		getTaxRequestItemsDocument().setTaxRequestItems(tr);
	}
	
	/**
	 * Recreates the root when a parsed or supplied document lacks one, so callers get an element
	 * rather than null.
	 */
	public TaxRequestItemsDocument.TaxRequestItems getTaxRequestItems() {
		if(getTaxRequestItemsDocument().getTaxRequestItems() == null)
			getTaxRequestItemsDocument().addNewTaxRequestItems();
		return getTaxRequestItemsDocument().getTaxRequestItems();
	}
	
	/**
	 * A new document holding a copy of the wrapped tax request.
	 */
	public TaxRequestDocument getTaxDocument() {
		TaxRequestDocument taxDocument = TaxRequestDocument.Factory.newInstance();
		// The getTaxRequest call adds an empty TaxRequest to the wrapped document first if it had
		// none.
		taxDocument.setTaxRequest(getTaxRequest());
		return taxDocument;
	}
	
	public void setTaxRequest(com.minozo.epwf.xmlSchema.TaxRequestDocument.TaxRequest tr) {
		getTaxRequestItems().setTaxRequest(tr);
	}
	
	public TaxRequestDocument.TaxRequest getTaxRequest() {
		if(getTaxRequestItems().getTaxRequest() == null)
			getTaxRequestItems().addNewTaxRequest();
		return getTaxRequestItems().getTaxRequest();
	}
	
	public void setAccountInfo(com.minozo.epwf.xmlSchema.AccountInfoDocument.AccountInfo ai) {
		getTaxRequest().setAccountInfo(ai);
	}

	/**
	 * This getter and the ones after it go through getTaxRequest. On a bare wrapper, one call can
	 * therefore add both a TaxRequest and the requested child.
	 */
	public AccountInfoDocument.AccountInfo getAccountInfo() {
		if(getTaxRequest().getAccountInfo() == null)
			getTaxRequest().addNewAccountInfo();
		return getTaxRequest().getAccountInfo();
	}
	
	public void setProductFinancialAccount(ProductFinancialAccountDocument.ProductFinancialAccount pfa) {
		getTaxRequest().setProductFinancialAccount(pfa);
	}
	
	public ProductFinancialAccountDocument.ProductFinancialAccount getProductFinancialAccount() {
		if(getTaxRequest().getProductFinancialAccount() == null)
			getTaxRequest().addNewProductFinancialAccount();
		return getTaxRequest().getProductFinancialAccount();
	}
	
	public void setTaxAreaInfo(TaxAreaInfoDocument.TaxAreaInfo tai) {
		getTaxRequest().setTaxAreaInfo(tai);
	}
	
	public TaxAreaInfoDocument.TaxAreaInfo getTaxAreaInfo() {
		if(getTaxRequest().getTaxAreaInfo() == null)
			getTaxRequest().addNewTaxAreaInfo();
		return getTaxRequest().getTaxAreaInfo();
	}
	
	public void setTaxInfo(TaxInfoDocument.TaxInfo ti){
		getTaxRequest().setTaxInfo(ti);
	}
	
	public com.minozo.epwf.xmlSchema.TaxInfoDocument.TaxInfo getTaxInfo(){
		if(getTaxRequest().getTaxInfo() == null)
			getTaxRequest().addNewTaxInfo();
		return getTaxRequest().getTaxInfo();
	}
	
	public void setTransactionInfo(com.minozo.epwf.xmlSchema.TransactionInfoDocument.TransactionInfo ti){
		getTaxRequest().setTransactionInfo(ti);
	}

	public TransactionInfoDocument.TransactionInfo getTransactionInfo(){
		if(getTaxRequest().getTransactionInfo() == null)
			getTaxRequest().addNewTransactionInfo();
		return getTaxRequest().getTransactionInfo();
		
	}

	@Override
	public String getXml() {
		// Undoes the constructor's rewriting by removing the prefix from start and end tags. The
		// root's namespace attribute is then dropped, which only matches when the serialized root
		// carries exactly that attribute text right after its name.
		String reqXml = super.getXml();
		reqXml = reqXml.replaceAll("<xs:", "<");
		reqXml = reqXml.replaceAll("</xs:", "</");	
		reqXml = reqXml.replaceAll("<TaxRequestItems xmlns:xs=\"http://www.minozo.com/XMLSchema\"","<TaxRequestItems");
		return reqXml;
	}
}
