package com.minozo.epwf.loggers;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Base class for our XmlBean wrapper classes, that handles much of the pojos heavy tasks.
 */

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class XmlBeanWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept out of Jackson output; the XML is reached through getXml instead.
     */
    @JsonIgnore
    private XmlObject xmlBean;

    /**
     * Null until validate runs, and also null after a successful validate.
     */
    @JsonIgnore
    private String validationError = null;

    /**
     * Constructor, initializes with the given xmlBean.
     *
     * @param xmlBean the XmlBean
     */
    public XmlBeanWrapper(XmlObject xmlBean) {
        this.xmlBean = xmlBean;
    }

    /**
     * Constructor, initializes with a null xmlBean.
     */
    protected XmlBeanWrapper() {
    }

    /**
     * Constructor, initializes under the assumption xml is well-formed and the type of message we're expecting.
     *
     * @param xml the XML
     * @throws XmlException the xml exception
     */
    public XmlBeanWrapper(String xml) throws XmlException {
        // Parses any well-formed XML without checking its document type; input XmlBeans cannot
        // parse throws XmlException and no wrapper is created.
        this.xmlBean = XmlObject.Factory.parse(xml);
    }

    /**
     * Returns the XmlObject, might be null if none was set.
     *
     * @return the XmlObject
     */
    public XmlObject getXmlBean() {
        return xmlBean;
    }

    /**
     * Returns the validation error, null if validate hasn't been called yet.
     *
     * @return the validation error
     */
    public String getValidationError() {
        return validationError;
    }

    @JsonIgnore
    public void setXmlBean(XmlObject xmlBean) {
        this.xmlBean = xmlBean;
    }

    /**
     * Gets the xml options.
     *
     * @return the xml options
     */
    @JsonIgnore
    public XmlOptions getXmlOptions() {
        // Builds new options on each call: pretty printing with a two-space indent and aggressive
        // namespace placement.
        return new XmlOptions().setSavePrettyPrint().setSaveAggressiveNamespaces().setSavePrettyPrintIndent(2);
    }

    /**
     * Return the string of the xmlBean, pretty printed.
     *
     * @return the xml
     */
    @JsonIgnore
    public String getXml() {
        // Throws NullPointerException when no bean is set, as after the protected constructor;
        // toString does the same.
        return getXmlBean().xmlText(getXmlOptions());
    }

    /**
     * This string override simply prints the xml string out.
     *
     * @return the string representation
     */
    @Override
    @JsonIgnore
    public String toString() {
        return getXml();
    }

    /**
     * Perfom validation, returns if the string is valid, problems are stored in the string validationError.
     *
     * @return true, if successful
     */
    public boolean validate() {
        // Reset first so a valid result never keeps messages from an earlier failed run.
        validationError = null;

        List errors = new ArrayList();

        boolean valid = xmlBean.validate(new XmlOptions().setErrorListener(errors));

        // Only an invalid result sets the message text; errors are joined by '\n' with none at the
        // end, e.g. errors A and B give "A\nB".
        if (!valid) {
            this.validationError = "";
            for (int i = 0; i < errors.size(); i++) {
                validationError += errors.get(i).toString();
                if (i < (errors.size() - 1)) {
                    validationError += '\n';
                }
            }
        }
        return valid;
    }

    /**
     * Transform the xml for the given xslt string.
     *
     * @param xslt the xslt style sheet, which should be set up accordingly
     * @return resulting string of transformation with given stylesheet
     * @throws TransformerException the transformer exception
     */
    public String transform(String xslt) throws TransformerException {
        // A new factory and transformer are made on every call; nothing is cached between
        // transforms.
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Source xslSource = new StreamSource(new ByteArrayInputStream(xslt.getBytes()));
        Transformer transformer = tFactory.newTransformer(xslSource);

        // The input is the pretty-printed text from getXml, not the bean itself.
        Source xmlSource = new StreamSource(new ByteArrayInputStream(getXml().getBytes()));

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        transformer.transform(xmlSource, new StreamResult(outputStream));
        return new String(outputStream.toByteArray());
    }
}
