// The host's listener for XML messages, in place of the app server's web services: HTTP POST on
// 127.0.0.1 at the port of setting MDWFramework.ApplicationDetails/ListenerPort. Path
// /EPWFAppWeb/EPWFServices hands the message to the event handler registered for its root element
// (resource event-handlers.properties: root element=handler class); path
// /EPWFAppWeb/EPWFPaymentServices hands it to the payment-services handler of setting
// MDWFramework.ApplicationDetails/PaymentServicesHandler. The reply body is the handler's answer.
// The HTTPS port of setting IBMPaymentServiceKeyStore/HTTPS_PORT serves the IBM payment service stand-in
// (com.minozo.ibm.IbmPaymentService).
// Path /hcde serves the stand-in of the hosted payment-page service (com.minozo.hcde.HcdeSessionService),
// com.minozo.stubs.OutsideServices the other outside services' stand-ins (/amws, /dvar, /docs).
// Path /EPWFWeb/Services, the framework's own (also written with doubled slashes), routes as
// /EPWFAppWeb/EPWFServices does and answers the ActionRequest RefreshProcessCache after reading the
// settings again. Beside a running program, a one-shot form leaves each port that it holds to it.
package com.minozo.mdw.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

import com.minozo.hcde.HcdeSessionService;
import com.minozo.ibm.IbmPaymentService;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerDatabase;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.services.Action;
import com.minozo.mdw.services.ActionRequestDocument;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

public class EventListener {

    public static final String SERVICES_PATH = "/EPWFAppWeb/EPWFServices";
    public static final String PAYMENT_SERVICES_PATH = "/EPWFAppWeb/EPWFPaymentServices";
    public static final String FRAMEWORK_SERVICES_PATH = "/EPWFWeb/Services";
    public static final String REGISTRY = "event-handlers.properties";

    private static final Log logger = LogFactory.getLog(EventListener.class);
    private static final Pattern ROOT = Pattern.compile("<([A-Za-z_][\\w.\\-]*:)?([A-Za-z_][\\w.\\-]*)");

    private static Properties registry;

    private HttpServer server;
    private ExecutorService threads;
    private HttpsServer ibmPaymentService;

    /** Serves all paths until stop(). */
    public static EventListener start() throws Exception {
        return start(false);
    }

    /** As start(); beside a running program (a one-shot form) each port that is taken is left to it. */
    public static EventListener start(boolean beside) throws Exception {
        int port = PropertyManagerImpl.getInstance().getIntegerProperty(ApplicationContext.GROUP, "ListenerPort");
        EventListener listener = new EventListener();
        try {
            listener.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            listener.server.createContext(SERVICES_PATH, exchange -> listener.serve(exchange, EventListener::handleEvent));
            listener.server.createContext(PAYMENT_SERVICES_PATH, exchange -> listener.serve(exchange, EventListener::handlePaymentService));
            listener.server.createContext(HcdeSessionService.PATH, new HcdeSessionService());
            com.minozo.stubs.OutsideServices.serve(listener.server);
            listener.server.createContext("/", exchange -> listener.serve(exchange, FRAMEWORK_SERVICES_PATH.equals(
                    exchange.getRequestURI().toString().replaceAll("[?#].*|(/)/+", "$1")) ? EventListener::handleFrameworkService : null));
            listener.threads = Executors.newFixedThreadPool(8);
            listener.server.setExecutor(listener.threads);
            listener.server.start();
            logger.info("Listening on http://127.0.0.1:" + port + SERVICES_PATH + " and " + PAYMENT_SERVICES_PATH);
        } catch (BindException e) {
            listener.server = taken(beside, e, "listener");
        }
        PropertyManager settings = PropertyManagerImpl.getInstance();
        try {
            listener.ibmPaymentService = IbmPaymentService.serve(settings.getStringProperty("IBMPaymentServiceKeyStore", "keyStore"),
                    settings.getStringProperty("IBMPaymentServiceKeyStore", "privateKey"),
                    settings.getStringProperty("IBMPaymentServiceKeyStore", "privateKeyPassPhrase"),
                    settings.getIntegerProperty("IBMPaymentServiceKeyStore", "HTTPS_PORT"));
        } catch (BindException e) {
            listener.ibmPaymentService = taken(beside, e, "IBM payment service's");
        }
        return listener;
    }

    private static <T> T taken(boolean beside, BindException e, String what) throws BindException {
        if (!beside) {
            throw e;
        }
        logger.info("The " + what + " port is taken: the running program serves it");
        return null;
    }

    public void stop() {
        if (server != null) {
            server.stop(1);
            threads.shutdown();
        }
        if (ibmPaymentService != null) {
            ibmPaymentService.stop(1);
        }
    }

    /** The one-shot form: the answer to the message in one file, by the same dispatch. */
    public static String handleFile(String file) throws Exception {
        String message = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        String root = rootElement(message);
        return root != null && registry().getProperty(root) != null ? handleEvent(message) : handlePaymentService(message);
    }

    private void serve(HttpExchange exchange, MessageHandler handler) throws IOException {
        int status = 200;
        String answer;
        try {
            if (handler == null) {
                status = 404;
                answer = "No service at " + exchange.getRequestURI().getPath();
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = "POST an XML message";
            } else {
                String message = read(exchange.getRequestBody());
                answer = handler.handle(message);
            }
        } catch (UnknownMessageException e) {
            status = 404;
            answer = e.getMessage();
        } catch (Exception e) {
            logger.error("The message was not handled", e);
            status = 500;
            answer = String.valueOf(e.getMessage());
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Hands a message to the handler registered for its root element; gives its answer. */
    public static String handleEvent(String message) throws Exception {
        String root = rootElement(message);
        String handlerClass = root == null ? null : registry().getProperty(root);
        if (handlerClass == null) {
            throw new UnknownMessageException("No event handler is registered for the root element " + root);
        }
        XmlObject xmlBean = null;
        try {
            xmlBean = XmlObject.Factory.parse(message);
        } catch (XmlException e) {
            logger.info("The message is not well-formed XML; " + handlerClass + " gets its text alone: " + e.getMessage());
        }
        Long eventInstanceId = HostRecords.saveDocument(String.class.getName(), message, "LISTENER", null, null);
        Map<String, String> metaInfo = new HashMap<String, String>();
        metaInfo.put("DocumentID", eventInstanceId.toString());
        logger.info("Event " + eventInstanceId + ": " + root + " -> " + handlerClass);
        ExternalEventHandlerBase handler = (ExternalEventHandlerBase) Class.forName(handlerClass.trim())
                .getDeclaredConstructor().newInstance();
        return handler.handleEventMessage(message, xmlBean, metaInfo);
    }

    /**
     * The framework's service: the ActionRequest RefreshProcessCache reads the settings again; any other
     * message goes to its event handler.
     */
    public static String handleFrameworkService(String message) throws Exception {
        if (!"ActionRequest".equals(rootElement(message))) {
            return handleEvent(message);
        }
        StringBuilder answer = new StringBuilder();
        for (Action action : ActionRequestDocument.Factory.parse(message).getActionRequest().getActionArray()) {
            if (!"RefreshProcessCache".equals(action.getName())) {
                throw new UnknownMessageException("No action " + action.getName());
            }
            ((PropertyManagerDatabase) PropertyManagerImpl.getInstance()).refresh();
            logger.info("RefreshProcessCache: the settings are read again");
            answer.append("RefreshProcessCache: the caches are refreshed\n");
        }
        return answer.toString();
    }

    /** Hands a message to the payment-services handler (its handleEventMessage(String)). */
    public static String handlePaymentService(String message) throws Exception {
        String handlerClass = PropertyManagerImpl.getInstance().getStringProperty(ApplicationContext.GROUP,
                "PaymentServicesHandler");
        Object handler = Class.forName(handlerClass.trim()).getDeclaredConstructor().newInstance();
        return (String) handler.getClass().getMethod("handleEventMessage", String.class).invoke(handler, message);
    }

    /** The local name of the first element of the message, or null. */
    static String rootElement(String message) {
        Matcher m = ROOT.matcher(message.replaceAll("(?s)<\\?.*?\\?>|<!--.*?-->|<!DOCTYPE[^>]*>", ""));
        return m.find() ? m.group(2) : null;
    }

    private static synchronized Properties registry() throws IOException {
        if (registry == null) {
            Properties handlers = new Properties();
            InputStream in = EventListener.class.getClassLoader().getResourceAsStream(REGISTRY);
            if (in == null) {
                throw new IOException("The resource " + REGISTRY + " is missing");
            }
            try {
                handlers.load(in);
            } finally {
                in.close();
            }
            registry = handlers;
        }
        return registry;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    interface MessageHandler {
        String handle(String message) throws Exception;
    }

    static class UnknownMessageException extends Exception {
        private static final long serialVersionUID = 1L;

        UnknownMessageException(String message) {
            super(message);
        }
    }
}
