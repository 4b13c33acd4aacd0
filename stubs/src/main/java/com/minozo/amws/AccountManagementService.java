// Stand-in for the account management service (AMWS), a SOAP service that can't be had here: its one
// operation "process" takes a PaymentIdInfoRequest (first argument) and a function name (second), and
// answers a PaymentIdInfoResponse: status S, error 00 SUCCESS, the request's billing account, order
// number, MCN and customer type carried back, and the payer's id (PaymentInvariantID) of the account,
// made at its first request (GETCREATE; 18 digits, numbered from the clock) and kept in memory. A request
// posted bare, without the SOAP envelope (as the processes' generic web-service step posts it), is answered
// with the bare PaymentIdInfoResponse. The host's listener serves it under /amws (setting
// EPWF.AMWSAdapters/amws.WSURL).
package com.minozo.amws;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.minozo.amws.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.amws.xmlSchema.PaymentIdInfoRequestDocument;
import com.minozo.amws.xmlSchema.PaymentIdInfoResponseDocument;
import com.minozo.stubs.OutsideServices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class AccountManagementService implements HttpHandler {

    public static final String PATH = "/amws";
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 100000L);
    private static final Map<String, String> payerIds = new ConcurrentHashMap<String, String>();

    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Element envelope = factory.newDocumentBuilder().parse(new InputSource(new StringReader(request)))
                    .getDocumentElement();
            if ("Envelope".equals(envelope.getLocalName())) {
                Element operation = firstElement(envelope.getElementsByTagNameNS("*", "Body").item(0));
                answer = envelope(operation.getLocalName() + "Response",
                        "<" + operation.getLocalName() + "Return xsi:type=\"xsd:string\">"
                                + escape(process(firstElement(operation).getTextContent()))
                                + "</" + operation.getLocalName() + "Return>");
            } else {
                answer = process(request);
            }
        } catch (Exception e) {
            status = 500;
            answer = envelope("Fault", "<faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring>").replace("<Fault>", "<soapenv:Fault>").replace("</Fault>", "</soapenv:Fault>");
        }
        OutsideServices.reply(exchange, status, "text/xml; charset=utf-8", answer);
    }

    static String process(String request) throws Exception {
        PaymentIdInfoRequestDocument.PaymentIdInfoRequest in = PaymentIdInfoRequestDocument.Factory.parse(request)
                .getPaymentIdInfoRequest();
        PaymentIdInfoResponseDocument document = PaymentIdInfoResponseDocument.Factory.newInstance();
        PaymentIdInfoResponseDocument.PaymentIdInfoResponse out = document.addNewPaymentIdInfoResponse();
        out.addNewErrorList().setErrorCode("00");
        out.getErrorListArray(0).setErrorMessage("SUCCESS");
        out.addNewARTISResponseHeader();
        out.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
        out.setSendTimeStamp(Calendar.getInstance());
        if (in.isSetAction()) {
            out.setAction(in.getAction());
        }
        if (in.isSetBillingIdInfo()) {
            out.setBillingIdInfo(in.getBillingIdInfo());
        }
        if (in.isSetServiceOrderNumber()) {
            out.setServiceOrderNumber(in.getServiceOrderNumber());
        }
        String account = in.isSetBillingIdInfo() ? in.getBillingIdInfo().getBillingApplicationName() + "/"
                + in.getBillingIdInfo().getBillingAcctId() : "";
        String payerId = in.isSetPaymentInvariantID() ? in.getPaymentInvariantID() : payerIds.get(account);
        if (payerId == null) {
            payerId = String.valueOf(ids.incrementAndGet());
            payerIds.put(account, payerId);
        }
        out.addNewPaymentInfo().setPaymentInvariantID(payerId);
        if (in.isSetMCN()) {
            out.setMCN(in.getMCN());
        }
        if (in.isSetCustomerType()) {
            out.setCustomerType(in.getCustomerType());
        }
        return document.xmlText(new XmlOptions().setSaveAggressiveNamespaces());
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("No element in " + parent.getNodeName());
    }

    private static String envelope(String name, String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soapenv:Body><" + name + ">" + content + "</" + name + "></soapenv:Body></soapenv:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
