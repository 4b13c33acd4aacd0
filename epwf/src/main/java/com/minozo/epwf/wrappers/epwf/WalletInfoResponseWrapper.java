package com.minozo.epwf.wrappers.epwf;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xmlSchema.WalletInfoResponseDocument;

import org.apache.xmlbeans.XmlException;

/**
 * <p>Title: WalletInfoResponseWrapper </p>
 * <p>Description: Wrapper around WalletInfoResponseDocument to provide business layer methods</p>
 *
 */
public class WalletInfoResponseWrapper extends XmlBeanWrapper {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of WalletInfoResponseWrapper.
     */
    public WalletInfoResponseWrapper() {
        super(WalletInfoResponseDocument.Factory.newInstance());
        // The root is added up front so the new empty document can be used straight away.
        getResponseDocument().addNewWalletInfoResponse();
    }

    /**
     * Creates a new instance of WalletInfoResponseWrapper.
     * @param xmlBean
     */
    public WalletInfoResponseWrapper(WalletInfoResponseDocument xmlBean) {
        super(xmlBean);
    }

    /**
     * Creates a new instance of WalletInfoResponseWrapper.
     * @param respXml
     * @throws XmlException
     */
    public WalletInfoResponseWrapper(String respXml) throws XmlException {
        this(WalletInfoResponseDocument.Factory.parse(respXml));
    }

    /**
     * Returns the wrapped XMLBean
     * @return WalletInfoResponseDocument
     */
    public WalletInfoResponseDocument getResponseDocument() {
        return (WalletInfoResponseDocument) this.getXmlBean();
    }

    /**
     * Returns WalletInfoResponse
     * @return WalletInfoResponse
     */
    public WalletInfoResponseDocument.WalletInfoResponse getResponse() {
        // create response in case it is missing
        if (getResponseDocument().getWalletInfoResponse() == null) {
            // Recreates a missing root, so reading through getResponse can change a parsed
            // document.
            getResponseDocument().addNewWalletInfoResponse();
        }

        return getResponseDocument().getWalletInfoResponse();
    }




}
