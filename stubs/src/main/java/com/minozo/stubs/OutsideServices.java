// The stand-ins of outside services called over HTTP that the host's listener serves beside /hcde:
// the account management service (/amws), DVAR's order activation (/dvar) and the DOCS intake (/docs).
package com.minozo.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.minozo.amws.AccountManagementService;
import com.minozo.docs.DocsIntakeService;
import com.minozo.dvar.OrderActivationService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class OutsideServices {

    private OutsideServices() {
    }

    /** An XML service: the posted request's answer, or 400 with the reason it can't be read. */
    interface XmlService {
        String answer(String request) throws Exception;
    }

    public static void serve(HttpServer server) {
        server.createContext(AccountManagementService.PATH, new AccountManagementService());
        serve(server, "/dvar", OrderActivationService::answer);
        serve(server, "/docs", DocsIntakeService::answer);
    }

    private static void serve(HttpServer server, String path, XmlService service) {
        server.createContext(path, exchange -> {
            int status = 200;
            String answer;
            try {
                answer = service.answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                status = 400;
                answer = String.valueOf(e.getMessage());
            }
            reply(exchange, status, "application/xml", answer);
        });
    }

    /** Writes the answer with its status and content type, as every stand-in served by the listener answers. */
    public static void reply(HttpExchange exchange, int status, String contentType, String answer) throws IOException {
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
