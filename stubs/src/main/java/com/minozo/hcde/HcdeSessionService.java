// Stand-in for the hosted payment-page service (HCDE), which can't be had here: it answers the session
// request posted at <EPWF.HCDService/hcde.HCDWSURL>/session/initiate (or any HSD posted) with the request's
// own session data plus a new session id (SID), the address of the session page (SEU) and the result code S,
// and keeps the session: the payer's card (CRD) or bank account (BAC) posted to its page (SEU) is kept for it,
// the number masked, and GET .../sessions/<SID> answers it in progress (SSC IP) while its TRX has no card or bank
// account, entered or carried by the request, and completed once it has one (SSC CO, its TRX approved). A TRX posted
// (authorization, cancel, refund) comes back with result S, its payment Approved with a payment id; a
// capture batch BAT posted at .../bat is kept and answered Created, GET .../bat/<ENV>/<SEQ> answers it
// Completed with each TRX succeeded. The host's listener serves it under /hcde.
package com.minozo.hcde;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import com.minozo.hcde.xmlSchema.BACDocument;
import com.minozo.hcde.xmlSchema.BATDocument;
import com.minozo.hcde.xmlSchema.CRDDocument;
import com.minozo.hcde.xmlSchema.HSDDocument;
import com.minozo.hcde.xmlSchema.PMTDocument;
import com.minozo.hcde.xmlSchema.TRXDocument;
import com.minozo.stubs.OutsideServices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class HcdeSessionService implements HttpHandler {

    public static final String PATH = "/hcde";
    private static final String NAMESPACE = "http://www.ibm.com/xmlns/prod/ps/f1/schema/";
    private static final AtomicLong sessions = new AtomicLong(System.currentTimeMillis());
    private static final Map<String, HSDDocument> sessionsById = new ConcurrentHashMap<String, HSDDocument>();
    private static final Map<String, BATDocument> batches = new ConcurrentHashMap<String, BATDocument>();

    public void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        String answer = "No such HCDE service";
        String path = exchange.getRequestURI().getPath();
        Matcher batch = Pattern.compile(".*/bat/([^/]+)/([^/]+)").matcher(path);
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                XmlCursor root = XmlObject.Factory.parse(request).newCursor();
                root.toFirstChild();
                String name = root.getName().getLocalPart();
                String page = path.substring(path.lastIndexOf('/') + 1);
                if (("CRD".equals(name) || "BAC".equals(name)) && path.contains("/session/") && sessionsById.containsKey(page)) {
                    answer = enter(page, name, request);
                } else if ("HSD".equals(name)) {
                    answer = initiateSession(request, "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH + "/session/");
                } else if ("BAT".equals(name)) {
                    answer = batch(request);
                } else {
                    answer = transaction(request);
                }
                status = 200;
            } else if (path.contains("/sessions/") && sessionsById.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
                answer = sessionDetails(path.substring(path.lastIndexOf('/') + 1));
                status = 200;
            } else if (batch.matches() && batches.containsKey(batch.group(1) + "/" + batch.group(2))) {
                answer = batchStatus(batch.group(1) + "/" + batch.group(2));
                status = 200;
            }
        } catch (XmlException e) {
            status = 400;
            answer = e.getMessage();
        }
        OutsideServices.reply(exchange, status, "application/xml", answer);
    }

    static String initiateSession(String request, String sessionPage) throws XmlException {
        HSDDocument document = HSDDocument.Factory.parse(request,
                new XmlOptions().setLoadSubstituteNamespaces(Collections.singletonMap("", NAMESPACE)));
        unprefix(document);
        HSDDocument.HSD session = document.getHSD() == null ? document.addNewHSD() : document.getHSD();
        String id = "HCDE" + sessions.incrementAndGet();
        session.setSID(id);
        session.setSEU(sessionPage + id);
        (session.isSetRES() ? session.getRES() : session.addNewRES()).setRCD("S");
        sessionsById.put(id, (HSDDocument) document.copy());
        return document.xmlText(new XmlOptions().setUseDefaultNamespace());
    }

    /**
     * The payer's entry on the session page (POST to its SEU): a card (CRD) or a bank account (BAC), kept for the
     * session with its number masked to the last four digits (a card's PAN as MAN, a bank account's MAC); answered as kept.
     */
    static String enter(String id, String entry, String request) throws XmlException {
        XmlOptions load = new XmlOptions().setLoadSubstituteNamespaces(Collections.singletonMap("", NAMESPACE));
        HSDDocument.HSD session = sessionsById.get(id).getHSD();
        if ("BAC".equals(entry)) {
            BACDocument entered = BACDocument.Factory.parse(request, load);
            unprefix(entered);
            BACDocument.BAC account = entered.getBAC();
            if (account.isSetMAC()) {
                account.setMAC(mask(account.getMAC()));
            }
            session.setBAC(account);
            return session.getBAC().xmlText(new XmlOptions().setSaveOuter().setUseDefaultNamespace());
        }
        CRDDocument entered = CRDDocument.Factory.parse(request, load);
        unprefix(entered);
        CRDDocument.CRD card = entered.getCRD();
        if (card.isSetPAN()) {
            card.setMAN(mask(card.getPAN()));
            card.unsetPAN();
        }
        if (card.isSetCVV()) {
            card.unsetCVV();
        }
        session.setCRD(card);
        return session.getCRD().xmlText(new XmlOptions().setSaveOuter().setUseDefaultNamespace());
    }

    private static String mask(String number) {
        return number.length() <= 4 ? number : "************" + number.substring(number.length() - 4);
    }

    /**
     * The session as initiated, with its payer's entry: status IP while its TRX (the session's payment) has no card or
     * bank account, CO once it has one, its TRX then approved; written with the prefix xs.
     */
    static String sessionDetails(String id) {
        HSDDocument document = (HSDDocument) sessionsById.get(id).copy();
        HSDDocument.HSD session = document.getHSD();
        TRXDocument.TRX trx = session.isSetTRX() ? session.getTRX() : session.addNewTRX();
        if (session.isSetPMT() && !trx.isSetPMT()) {
            trx.setPMT(session.getPMT());
        }
        if (session.isSetCRD() && !(trx.isSetPMT() && trx.getPMT().isSetCRD())) {
            (trx.isSetPMT() ? trx.getPMT() : trx.addNewPMT()).setCRD(session.getCRD());
        }
        if (session.isSetBAC() && !(trx.isSetPMT() && trx.getPMT().isSetBAC())) {
            (trx.isSetPMT() ? trx.getPMT() : trx.addNewPMT()).setBAC(session.getBAC());
        }
        session.setSSC(trx.isSetPMT() && (trx.getPMT().isSetCRD() || trx.getPMT().isSetBAC()) ? "CO" : "IP");
        if ("CO".equals(session.getSSC())) {
            succeed(trx);
        }
        return document.xmlText(new XmlOptions().setSaveSuggestedPrefixes(Collections.singletonMap(NAMESPACE, "xs"))
                .setSaveAggressiveNamespaces());
    }

    /** An authorization, cancel or refund: the request's TRX with result S and its payment approved. */
    static String transaction(String request) throws XmlException {
        TRXDocument document = TRXDocument.Factory.parse(request,
                new XmlOptions().setLoadSubstituteNamespaces(Collections.singletonMap("", NAMESPACE)));
        succeed(document.getTRX() == null ? document.addNewTRX() : document.getTRX());
        return document.xmlText(new XmlOptions().setUseDefaultNamespace());
    }

    static String batch(String request) throws XmlException {
        BATDocument document = BATDocument.Factory.parse(request);
        BATDocument.BAT bat = document.getBAT() == null ? document.addNewBAT() : document.getBAT();
        bat.setBST("Created");
        bat.setRTM(Calendar.getInstance());
        batches.put(bat.getECD() + "/" + bat.getSEQ(), (BATDocument) document.copy());
        return document.xmlText();
    }

    static String batchStatus(String key) {
        BATDocument document = (BATDocument) batches.get(key).copy();
        for (TRXDocument.TRX trx : document.getBAT().getTRXArray()) {
            succeed(trx);
        }
        document.getBAT().setBST("Completed");
        document.getBAT().setSTM(Calendar.getInstance());
        document.getBAT().setETM(Calendar.getInstance());
        return document.xmlText();
    }

    private static void succeed(TRXDocument.TRX trx) {
        PMTDocument.PMT payment = trx.isSetPMT() ? trx.getPMT() : trx.addNewPMT();
        if (!payment.isSetPID()) {
            payment.setPID(String.valueOf(sessions.incrementAndGet()));
        }
        payment.setPST("Approved");
        (trx.isSetRES() ? trx.getRES() : trx.addNewRES()).setRCD("S");
        if (!trx.isSetTST()) {
            trx.setTST(Calendar.getInstance());
        }
        trx.setTET(Calendar.getInstance());
    }

    /** The request's prefixes and namespace declarations go, so the answers are written with the service's own. */
    private static void unprefix(XmlObject document) {
        XmlCursor cursor = document.newCursor();
        while (!cursor.toNextToken().isNone()) {
            while (cursor.isNamespace()) {
                cursor.removeXml();
            }
            if (cursor.isStart()) {
                cursor.setName(new QName(cursor.getName().getNamespaceURI(), cursor.getName().getLocalPart()));
            }
        }
        cursor.dispose();
    }
}
