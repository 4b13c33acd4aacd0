// Stand-in for the workflow framework's base class of the XMLBeans message wrappers.
package com.minozo.mdw.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public abstract class XmlBeanWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    private XmlObject xmlBean;
    private final XmlOptions xmlOptions = new XmlOptions().setSavePrettyPrint().setSaveAggressiveNamespaces();

    public XmlBeanWrapper(XmlObject xmlBean) {
        this.xmlBean = xmlBean;
    }

    protected XmlBeanWrapper() {
    }

    public XmlObject getXmlBean() {
        return xmlBean;
    }

    public void setXmlBean(XmlObject xmlBean) {
        this.xmlBean = xmlBean;
    }

    /** The wrapper's own options: what callers add to them (e.g. the default namespace) holds for its later writes. */
    public XmlOptions getXmlOptions() {
        return xmlOptions;
    }

    public String getXml() {
        return getXmlBean().xmlText(getXmlOptions());
    }

    /** The wrapped document's XML, as callers hand a wrapper's text on as a message. */
    public String toString() {
        return xmlBean == null ? super.toString() : getXml();
    }

    /** Validates the wrapped document against its schema; the errors are logged by subclasses. */
    public boolean validate() {
        List<XmlError> errors = new ArrayList<XmlError>();
        return xmlBean.validate(new XmlOptions().setErrorListener(errors));
    }
}
