// Stand-in for the hosted payment-page service (HCDE), which can't be had here: it answers the session
// request posted at <EPWF.HCDService/hcde.HCDWSURL>/session/initiate with the request's own session data
// plus a new session id (SID), the address of the session page (SEU) and the result code S. The host's
// listener serves it under /hcde.
package com.minozo.hcde;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

import com.minozo.hcde.xmlSchema.HSDDocument;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class HcdeSessionService implements HttpHandler {

    public static final String PATH = "/hcde";
    private static final String NAMESPACE = "http://www.ibm.com/xmlns/prod/ps/f1/schema/";
    private static final AtomicLong sessions = new AtomicLong(System.currentTimeMillis());

    public void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        String answer = "No such HCDE service";
        if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/session/initiate")) {
            try {
                String page = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH + "/session/";
                answer = initiateSession(read(exchange.getRequestBody()), page);
                status = 200;
            } catch (XmlException e) {
                status = 400;
                answer = e.getMessage();
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static String initiateSession(String request, String sessionPage) throws XmlException {
        HSDDocument document = HSDDocument.Factory.parse(request,
                new XmlOptions().setLoadSubstituteNamespaces(Collections.singletonMap("", NAMESPACE)));
        HSDDocument.HSD session = document.getHSD() == null ? document.addNewHSD() : document.getHSD();
        String id = "HCDE" + sessions.incrementAndGet();
        session.setSID(id);
        session.setSEU(sessionPage + id);
        (session.isSetRES() ? session.getRES() : session.addNewRES()).setRCD("S");
        return document.xmlText(new XmlOptions().setUseDefaultNamespace());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
