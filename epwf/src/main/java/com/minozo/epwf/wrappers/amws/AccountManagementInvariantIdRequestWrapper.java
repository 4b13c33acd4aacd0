/*
 * Wraps a PaymentIdInfoRequestDocument XMLBean so callers can read and fill the payment id request
 * field by field. getRequest creates the root request element when it is absent, and the getters
 * for complex children create those children the same way, so callers can populate them without
 * null checks. Every setter ignores a null argument except the schema-version setter, which writes
 * fixed values. The static buildRequest assembles a complete GETCREATE request from scratch and
 * returns it as XML text without using a wrapper instance.
 */
package com.minozo.epwf.wrappers.amws;

import com.minozo.amws.bim.xmlSchema.ARTISRequestHeaderDocument;
import com.minozo.amws.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.amws.bim.xmlSchema.UISessionIdDocument;
import com.minozo.amws.xmlSchema.ActionDocument;
import com.minozo.amws.xmlSchema.BillingApplicationNameDocument;
import com.minozo.amws.xmlSchema.BillingIdInfoDocument;
import com.minozo.amws.xmlSchema.CustomerTypeDocument;
import com.minozo.amws.xmlSchema.PaymentIdInfoRequestDocument;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.math.BigDecimal;

import org.apache.xmlbeans.XmlException;

public class AccountManagementInvariantIdRequestWrapper extends XmlBeanWrapper {
  private static final long serialVersionUID = 1L;

  public AccountManagementInvariantIdRequestWrapper() {
    // The root element is added at construction so that the request getters find an existing
    // element.
    super(PaymentIdInfoRequestDocument.Factory.newInstance());
    this.getPaymentIdInfoRequestDocument().addNewPaymentIdInfoRequest();
  }
  
  public AccountManagementInvariantIdRequestWrapper(PaymentIdInfoRequestDocument xmlBean) {
    super(xmlBean);
  }

  public AccountManagementInvariantIdRequestWrapper(String reqXml) throws XmlException {
    // A malformed string throws XmlException from the parse before any wrapper exists.
    this(PaymentIdInfoRequestDocument.Factory.parse(reqXml));
  }

  public PaymentIdInfoRequestDocument getPaymentIdInfoRequestDocument() {
    
    // Each constructor here wraps a PaymentIdInfoRequestDocument, which is what this cast relies
    // on.
    return (PaymentIdInfoRequestDocument) this.getXmlBean();
  }

  public PaymentIdInfoRequestDocument.PaymentIdInfoRequest getRequest() {
    // Each accessor below goes through getRequest, so a document wrapped without its root element
    // gains one on first access.
    if (this.getPaymentIdInfoRequestDocument().getPaymentIdInfoRequest() == null) {
      this.getPaymentIdInfoRequestDocument().addNewPaymentIdInfoRequest();
    }
    return this.getPaymentIdInfoRequestDocument().getPaymentIdInfoRequest();
  }

  public ARTISRequestHeaderDocument.ARTISRequestHeader getARTISReqHeaderInfo() {
    if (this.getRequest().getARTISRequestHeader() == null) {
      // When the header is missing, an empty one is installed first, so this getter does not
      // return null.
      this.setARTISReqHeaderInfo(ARTISRequestHeaderDocument.ARTISRequestHeader.Factory.newInstance());
    }
    return this.getRequest().getARTISRequestHeader();
  }

  public void setARTISReqHeaderInfo(ARTISRequestHeaderDocument.ARTISRequestHeader headerInfo) {
    // Null is ignored, so these setters cannot be used to clear an element.
    if(headerInfo==null)
      return;
    this.getRequest().setARTISRequestHeader(headerInfo);
  }

  public AuthenticationInfoT getAuthenticationInfo() {
    if (this.getRequest().getAuthenticationInfo() == null) {
      this.setAuthenticationInfo(AuthenticationInfoT.Factory.newInstance());
    }
    return this.getRequest().getAuthenticationInfo();
  }

  public void setAuthenticationInfo(AuthenticationInfoT authenticationInfo) {
    if(authenticationInfo==null)
      return;
    this.getRequest().setAuthenticationInfo(authenticationInfo);
  }

  public TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed getTargetSchemaVersionUsed() {
    if (this.getRequest().getTargetSchemaVersionUsed() == null) {
      // When the element is missing, the setter is called and writes its fixed values, so the new
      // element names the v03_00 schema, version 3.0.
      this.setTargetSchemaVersionUsed(TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory.newInstance());
    }
    return this.getRequest().getTargetSchemaVersionUsed();
  }

  public void setTargetSchemaVersionUsed(TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchemaVersion) {
    // The argument is not read; the element written always names PaymentIdInfoRequest_v03_00.xsd
    // with major version 3 and minor version 0.
    TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchema = TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory
        .newInstance();
    targetSchema.setTargetXSDName("PaymentIdInfoRequest_v03_00.xsd");
    targetSchema.setMajorVersionNumber(new BigDecimal(3));
    targetSchema.setMinorVersionNumber(new BigDecimal(0));
    this.getRequest().setTargetSchemaVersionUsed(targetSchema);
  }

  public ActionDocument.Action.Enum getAction() {
    return this.getRequest().getAction();
  }

  public void setAction(ActionDocument.Action.Enum action) {
    if(action==null)
      return;
    this.getRequest().setAction(action);
  }

  public BillingIdInfoDocument.BillingIdInfo getBillingIdInfo() {
    if (this.getRequest().getBillingIdInfo() == null) {
      this.setBillingIdInfo(BillingIdInfoDocument.BillingIdInfo.Factory.newInstance());
    }
    return this.getRequest().getBillingIdInfo();
  }

  public void setBillingIdInfo(BillingIdInfoDocument.BillingIdInfo billingIdInfo) {
    if(billingIdInfo==null)
      return;
    this.getRequest().setBillingIdInfo(billingIdInfo);
  }

  public String getServiceOrderNumber() {
    // The simple-value getters read the element directly and create nothing when it is absent.
    return this.getRequest().getServiceOrderNumber();
  }

  public void setServiceOrderNumber(String serviceOrdNum) {
    if(serviceOrdNum==null)
      return;
    this.getRequest().setServiceOrderNumber(serviceOrdNum);
  }

  public String getPaymentInvariantID() {
    return this.getRequest().getPaymentInvariantID();
  }

  public void setPaymentInvariantID(String invariantId) {
    if(invariantId==null)
      return;
    this.getRequest().setPaymentInvariantID(invariantId);
  }

  public String getMCN() {
    return this.getRequest().getMCN();
  }

  public void setMCN(String mcn) {
    if(mcn==null)
      return;
    this.getRequest().setMCN(mcn);
  }

  public CustomerTypeDocument.CustomerType.Enum getCustomerType() {
    return this.getRequest().getCustomerType();
  }

  public void setCustomerType(CustomerTypeDocument.CustomerType.Enum customerType) {
    if(customerType==null)
      return;
    this.getRequest().setCustomerType(customerType);
  }

  public String getMessageSrcSystem() {
    return this.getRequest().getMessageSrcSystem();
  }

  public void setMessageSrcSystem(String messageSrcSystem) {
    if(messageSrcSystem==null)
      return;
    this.getRequest().setMessageSrcSystem(messageSrcSystem);
  }

  public static String buildRequest(String btnCustCode, String custType, String serviceOrderNum, boolean isPaymentHistoryRequest) {
    PaymentIdInfoRequestDocument doc = PaymentIdInfoRequestDocument.Factory.newInstance();
    PaymentIdInfoRequestDocument.PaymentIdInfoRequest request = PaymentIdInfoRequestDocument.PaymentIdInfoRequest.Factory
        .newInstance();
    // Every request built here asks for GETCREATE, with a fixed EPWF correlation id, UI session
    // and authentication block.
    request.setAction(ActionDocument.Action.GETCREATE);

    ARTISRequestHeaderDocument.ARTISRequestHeader artisHeader = ARTISRequestHeaderDocument.ARTISRequestHeader.Factory.newInstance();
    artisHeader.setARTISCorrelationId("EPWF");
    artisHeader.setHierarchyCalloutFlag(false);
    UISessionIdDocument.UISessionId ui = UISessionIdDocument.UISessionId.Factory.newInstance();
    ui.setUIname("EPWF");
    ui.setUIsessionNo("1");
    artisHeader.setUISessionId(ui);
    request.setARTISRequestHeader(artisHeader);

    AuthenticationInfoT authInfo = AuthenticationInfoT.Factory.newInstance();
    authInfo.setAuthenticationId("EPWF");
    authInfo.setAuthenticationPassword("<PASSWORD>");
    request.setAuthenticationInfo(authInfo);

    BillingIdInfoDocument.BillingIdInfo billInfo = BillingIdInfoDocument.BillingIdInfo.Factory.newInstance();
    billInfo.setBillingAcctId(btnCustCode);
    // The BTN length selects the billing system, so btnCustCode must not be null. A 13-character
    // BTN with customer code maps to CRIS, and a 10-character number maps to LATIS.
    if (btnCustCode.length() >= 13) {
      billInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.CRIS);
    }
    else {
      billInfo.setBillingApplicationName(BillingApplicationNameDocument.BillingApplicationName.LATIS);
    }
    request.setBillingIdInfo(billInfo);

    // The customer type is written only when non-empty, and its text must match one of the
    // schema's enumeration values.
    if (!MiscUtils.getNotNullString(custType).equals("")) {
      request.setCustomerType(CustomerTypeDocument.CustomerType.Enum.forString(custType));
    }

    // The MCN and the message source system are fixed values rather than parameters.
    request.setMCN("XXXES2X");

    request.setMessageSrcSystem("EPWF");

    // A service order number is sent only for requests that are not payment-history requests, and
    // only when it is non-empty.
    if (!(isPaymentHistoryRequest) && !MiscUtils.getNotNullString(serviceOrderNum).equals(""))
      request.setServiceOrderNumber(serviceOrderNum);

    TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed ts = TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory
        .newInstance();
    // This path writes schema PaymentIdInfoRequest_v02_00.xsd with version 1.0, unlike the v03_00
    // values written by setTargetSchemaVersionUsed.
    ts.setMajorVersionNumber(new BigDecimal(1));
    ts.setMinorVersionNumber(new BigDecimal(0));
    ts.setTargetXSDName("PaymentIdInfoRequest_v02_00.xsd");
    request.setTargetSchemaVersionUsed(ts);

    doc.setPaymentIdInfoRequest(request);

    // The document is serialised with the shared EPWFLogFormatter options, and the caller receives
    // the XML text rather than the bean.
    return doc.xmlText(EPWFLogFormatter.getXmlOptions());
  }
}
