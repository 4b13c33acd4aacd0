// Stand-in for the IBM payment service (REST over HTTPS, F1 schema), which can't be had here: /trx answers a card authorize or ACH verify with the request's own TRX plus a transaction id, an authorization code, the masked account and result 0, "Service succeeded" (a TRX with a hosted session SES gets a session id and page, kept in memory; the payer's card CRD or bank account BAC posted to the page, POST /ses/<SID>, is kept for its TRX, masked, with the payment method MPY, the card's brand or ACH: GET /ses/<XID or SID> answers that session Created while its TRX has no CRD or BAC, entered or carried by the request, and Completed with its TRX approved once it has one); /pro/<PRG>/<wallet> keeps wallets in memory (POST adds one CRD or BAC and answers it with its instrument id, GET answers the wallet's PRO, DELETE .../<id> removes one); POST /bat takes a capture batch (BAT, kept as a file beside the key store) and answers it Created, GET /bat/<SRC>/<SEQ> answers that batch Completed with each TRX approved as /trx does; POST /dat/<folder>/<file> (the voice recordings' folder) keeps an uploaded voice file beside the key store. The service writes its elements without namespace prefix. The host's listener serves it on its HTTPS port.
package com.minozo.ibm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import com.ibm.xmlns.prod.ps.f1.schema.BAC;
import com.ibm.xmlns.prod.ps.f1.schema.BACDocument;
import com.ibm.xmlns.prod.ps.f1.schema.BAT;
import com.ibm.xmlns.prod.ps.f1.schema.BATDocument;
import com.ibm.xmlns.prod.ps.f1.schema.CRD;
import com.ibm.xmlns.prod.ps.f1.schema.CRDDocument;
import com.ibm.xmlns.prod.ps.f1.schema.ERRDocument;
import com.ibm.xmlns.prod.ps.f1.schema.PRO;
import com.ibm.xmlns.prod.ps.f1.schema.PRODocument;
import com.ibm.xmlns.prod.ps.f1.schema.RES;
import com.ibm.xmlns.prod.ps.f1.schema.SESDocument;
import com.ibm.xmlns.prod.ps.f1.schema.TRX;
import com.ibm.xmlns.prod.ps.f1.schema.TRXDocument;
import com.minozo.stubs.OutsideServices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class IbmPaymentService implements HttpHandler {

    private static final String NAMESPACE = "http://www.ibm.com/xmlns/prod/ps/f1/schema/";
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private static String keyStoreFile = ".";
    private static final Map<String, PRODocument> wallets = new ConcurrentHashMap<String, PRODocument>();
    private static final Map<String, TRX> sessions = new ConcurrentHashMap<String, TRX>();

    /**
     * Serves the service on localhost at the port of setting IBMPaymentServiceKeyStore/HTTPS_PORT,
     * with the key store that the code's own client presents (made with the JDK's keytool when
     * missing), and asks the caller for that certificate.
     */
    public static HttpsServer serve(String keyStore, String alias, String password, int port) throws Exception {
        keyStoreFile = keyStore;
        File file = new File(keyStore);
        if (!file.exists()) {
            if (file.getAbsoluteFile().getParentFile() != null) {
                file.getAbsoluteFile().getParentFile().mkdirs();
            }
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process made = new ProcessBuilder(keytool, "-genkeypair", "-keystore", keyStore, "-storetype", "JKS",
                    "-alias", alias, "-storepass", password, "-keypass", password, "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1").inheritIO().start();
            if (made.waitFor() != 0) {
                throw new IOException("keytool could not make " + keyStore);
            }
        }
        java.security.KeyStore store = java.security.KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(file);
        try {
            store.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls) {
            public void configure(HttpsParameters params) {
                SSLParameters ssl = tls.getDefaultSSLParameters();
                ssl.setNeedClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        server.createContext("/", new IbmPaymentService());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().split("/");
            String request = new String(exchange.getRequestBody().readAllBytes(), path.length > 1 && "dat".equals(path[1])
                    ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            if ("POST".equals(method) && path.length == 2 && "trx".equals(path[1])) {
                answer = transaction(request, "https://" + exchange.getRequestHeaders().getFirst("Host") + "/ses/");
            } else if ("GET".equals(method) && path.length == 3 && "ses".equals(path[1])) {
                answer = sessionStatus(path[2]);
            } else if ("POST".equals(method) && path.length == 3 && "ses".equals(path[1]) && sessions.containsKey(path[2])) {
                answer = enter(sessions.get(path[2]), request);
            } else if ("POST".equals(method) && path.length == 4 && "dat".equals(path[1])) {
                Files.write(new File(folder("ibm-voice"), path[3]).toPath(), request.getBytes(StandardCharsets.ISO_8859_1));
                answer = "";
            } else if ("POST".equals(method) && path.length == 2 && "bat".equals(path[1])) {
                answer = batch(request);
            } else if ("GET".equals(method) && path.length == 4 && "bat".equals(path[1])) {
                answer = batchStatus(path[2], path[3]);
            } else if (path.length >= 4 && "pro".equals(path[1])) {
                answer = wallet(method, path[3], path.length > 4 ? path[4] : null, request);
            } else {
                status = 404;
                answer = error("404", "No such service: " + method + " " + exchange.getRequestURI());
            }
        } catch (XmlException e) {
            status = 400;
            answer = error("400", e.getMessage());
        }
        OutsideServices.reply(exchange, status, "application/xml", answer);
    }

    static String transaction(String request, String sessionPage) throws XmlException {
        TRXDocument document = TRXDocument.Factory.parse(request, load());
        TRX trx = document.getTRX() == null ? document.addNewTRX() : document.getTRX();
        approve(trx);
        if (trx.isSetSES()) {
            trx.getSES().setSID(String.valueOf(ids.incrementAndGet()));
            trx.getSES().setSEU(sessionPage + trx.getSES().getSID());
            sessions.put(trx.getXID(), (TRX) trx.copy());
            sessions.put(trx.getSES().getSID(), sessions.get(trx.getXID()));
        }
        return save(document);
    }

    /** A session's status (GET /ses/<XID or SID>): Created until its TRX has a card or bank account, then Completed, its TRX approved. */
    static String sessionStatus(String id) {
        TRX trx = sessions.get(id);
        if (trx == null) {
            return error("404", "No session " + id);
        }
        SESDocument document = SESDocument.Factory.newInstance();
        document.addNewSES().set(trx.getSES());
        document.getSES().setTRX(trx);
        document.getSES().getTRX().unsetSES();
        document.getSES().setSST(trx.isSetCRD() || trx.isSetBAC() ? "Completed" : "Created");
        return save(document);
    }

    /** The payer's entry on the session page: a card (MPY its brand) or a bank account (MPY ACH), kept masked for the session's TRX. */
    static String enter(TRX trx, String request) throws XmlException {
        if (request.contains("<BAC")) {
            BACDocument entered = BACDocument.Factory.parse(request, load());
            mask(entered.getBAC());
            trx.setMPY("ACH");
            trx.setBAC(entered.getBAC());
            return save(entered);
        }
        CRDDocument entered = CRDDocument.Factory.parse(request, load());
        mask(entered.getCRD());
        trx.setMPY(entered.getCRD().getCBR());
        trx.setCRD(entered.getCRD());
        return save(entered);
    }

    /** A capture batch: taken as Created; its status (GET /bat/<SRC>/<SEQ>) is Completed, each TRX approved. */
    static String batch(String request) throws XmlException, IOException {
        BATDocument document = BATDocument.Factory.parse(request, load());
        BAT bat = document.getBAT() == null ? document.addNewBAT() : document.getBAT();
        bat.setBST("Created");
        bat.setRTM(Calendar.getInstance());
        Files.write(batchFile(bat.getSRC(), String.valueOf(bat.getSEQ())).toPath(), save(document).getBytes(StandardCharsets.UTF_8));
        return save(document);
    }

    static String batchStatus(String source, String sequence) throws XmlException, IOException {
        File file = batchFile(source, sequence);
        if (!file.exists()) {
            return error("404", "No batch " + source + "/" + sequence);
        }
        BATDocument document = BATDocument.Factory.parse(file, load());
        BAT bat = document.getBAT();
        for (TRX trx : bat.getTRXArray()) {
            approve(trx);
        }
        bat.setBST("Completed");
        bat.setSTM(Calendar.getInstance());
        bat.setETM(Calendar.getInstance());
        return save(document);
    }

    /** Batches are kept beside the key store, so a later run of the program still finds them. */
    private static File batchFile(String source, String sequence) {
        return new File(folder("ibm-batches"), source + "-" + sequence + ".xml");
    }

    private static File folder(String name) {
        File folder = new File(new File(keyStoreFile).getAbsoluteFile().getParentFile(), name);
        folder.mkdirs();
        return folder;
    }

    private static void approve(TRX trx) {
        if (!trx.isSetXID()) {
            trx.setXID(String.valueOf(ids.incrementAndGet()));
        }
        (trx.isSetAUT() ? trx.getAUT() : trx.addNewAUT()).setAUC(String.valueOf(ids.incrementAndGet() % 1000000));
        if (trx.isSetCRD()) {
            mask(trx.getCRD());
        }
        if (trx.isSetBAC()) {
            mask(trx.getBAC());
        }
        RES result = trx.isSetRES() ? trx.getRES() : trx.addNewRES();
        result.setRCD("0");
        result.setMSG("Service succeeded");
        result.setSTM(Calendar.getInstance());
        result.setETM(Calendar.getInstance());
    }

    static String wallet(String method, String walletId, String instrumentId, String request) throws XmlException {
        PRODocument stored = wallets.get(walletId);
        if ("POST".equals(method)) {
            XmlObject added = request.contains("<BAC") ? BACDocument.Factory.parse(request, load())
                    : CRDDocument.Factory.parse(request, load());
            unprefix(added);
            if (stored == null) {
                stored = PRODocument.Factory.newInstance();
                stored.addNewPRO().setPID(walletId);
                wallets.put(walletId, stored);
            }
            if (added instanceof CRDDocument) {
                CRD card = ((CRDDocument) added).getCRD();
                mask(card);
                card.setIID(String.valueOf(ids.incrementAndGet()));
                stored.getPRO().addNewCRD().set(card);
            } else {
                BAC account = ((BACDocument) added).getBAC();
                mask(account);
                account.setIID(String.valueOf(ids.incrementAndGet()));
                stored.getPRO().addNewBAC().set(account);
            }
            return save(added);
        }
        if (stored == null) {
            return error("404", "No wallet " + walletId);
        }
        if ("DELETE".equals(method) && instrumentId != null) {
            PRO pro = stored.getPRO();
            for (int i = pro.sizeOfCRDArray() - 1; i >= 0; i--) {
                if (instrumentId.equals(pro.getCRDArray(i).getIID())) {
                    pro.removeCRD(i);
                }
            }
            for (int i = pro.sizeOfBACArray() - 1; i >= 0; i--) {
                if (instrumentId.equals(pro.getBACArray(i).getIID())) {
                    pro.removeBAC(i);
                }
            }
        }
        return save(stored);
    }

    /** The service keeps no full account number: it answers the last four digits. */
    private static void mask(CRD card) {
        if (card.isSetPAN()) {
            card.setSCN(lastFour(card.getPAN()));
            card.unsetPAN();
        }
        if (card.isSetCLV()) {
            card.unsetCLV();
        }
    }

    private static void mask(BAC account) {
        if (account.isSetACN()) {
            account.setSAN(lastFour(account.getACN()));
            account.unsetACN();
        }
    }

    private static String lastFour(String number) {
        return "************".concat(number.length() > 4 ? number.substring(number.length() - 4) : number);
    }

    private static String error(String code, String message) {
        ERRDocument document = ERRDocument.Factory.newInstance();
        document.addNewERR().setRCD(code);
        document.getERR().setMSG(message);
        return save(document);
    }

    private static XmlOptions load() {
        return new XmlOptions().setLoadSubstituteNamespaces(Collections.singletonMap("", NAMESPACE));
    }

    /** The request's namespace declarations go: a prefixed request's elements are then written as the new ones are. */
    private static void unprefix(XmlObject document) {
        XmlCursor root = document.newCursor();
        root.toFirstChild();
        root.toNextToken();
        while (root.isNamespace()) {
            root.removeXml();
        }
        root.dispose();
    }

    /** The service writes its elements without a namespace. */
    private static String save(XmlObject document) {
        unprefix(document);
        return document.xmlText(new XmlOptions().setSaveImplicitNamespaces(Collections.singletonMap("", NAMESPACE)));
    }
}
