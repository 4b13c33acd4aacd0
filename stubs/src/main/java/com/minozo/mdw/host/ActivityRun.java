// The host's part, in place of the workflow engine running one step of a process: the launcher's one-shot form
//   activity CLASS [-m MASTER_REQUEST_ID] [-p PROCESS_NAME] [-o OWNER_ID] [-a NAME=VALUE]... [VAR=VALUE]...
// makes the activity, binds the variables and attributes, runs it and prints its return code and variables.
// A variable is a String; VAR:Long=, VAR:Integer= and VAR:Boolean= give those types, and VAR=@FILE makes a
// document of the file (parsed as XML when it is XML, else its text); VAR=doc:ID refers to a kept document.
// VAR:String[]=A,B gives a string array, and VAR:ENTITY=ID (e.g. VAR:EnrollmentRequest=501) a document of
// that entity, found by its id. The activity runs in one transaction, rolled back when it fails. Each run is
// recorded as a process instance of the master request id (HOST_PROCESS_LAUNCH, kind ACTIVITY) with the activity
// in ACTIVITY_INSTANCE: status '4' when it completed, '3' with the failure's message when it failed.
package com.minozo.mdw.host;

import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import javax.persistence.EntityManager;
import javax.persistence.metamodel.EntityType;

import org.apache.xmlbeans.XmlObject;

import com.minozo.mdw.common.utilities.ServiceLocator;

import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

public class ActivityRun {

    private final ControlledActivityImpl activity;
    private String masterRequestId;
    private String processName;
    private Long processId;
    private Long ownerId;
    private final Map<String, Object> variables = new LinkedHashMap<String, Object>();
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Map<String, String[]> entities = new LinkedHashMap<String, String[]>();

    public ActivityRun(String className) throws Exception {
        activity = (ControlledActivityImpl) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Reads the options and VAR=VALUE arguments that follow the class name. */
    public ActivityRun arguments(String[] args, int from) throws Exception {
        for (int i = from; i < args.length; i++) {
            String arg = args[i];
            if ("-m".equals(arg)) {
                masterRequestId = args[++i];
            } else if ("-p".equals(arg)) {
                processName = args[++i];
                processId = HostRecords.processId(processName);
            } else if ("-o".equals(arg)) {
                ownerId = Long.valueOf(args[++i]);
            } else if ("-a".equals(arg)) {
                String attribute = args[++i];
                int eq = attribute.indexOf('=');
                attributes.put(attribute.substring(0, eq), attribute.substring(eq + 1));
            } else {
                int eq = arg.indexOf('=');
                if (eq < 1) {
                    throw new IllegalArgumentException("Not VAR=VALUE: " + arg);
                }
                variable(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        return this;
    }

    private void variable(String name, String value) throws Exception {
        String type = "String";
        int colon = name.indexOf(':');
        if (colon > 0) {
            type = name.substring(colon + 1);
            name = name.substring(0, colon);
        }
        if (value.startsWith("@")) {
            String text = new String(Files.readAllBytes(new File(value.substring(1)).toPath()), StandardCharsets.UTF_8);
            boolean xml = text.trim().startsWith("<");
            variables.put(name, Documents.create(xml ? XmlObject.class.getName() : String.class.getName(),
                    xml ? XmlDocuments.parse(text) : text, "COMMAND_LINE", null, masterRequestId));
        } else if (value.startsWith("doc:")) {
            variables.put(name, new DocumentReference(Long.valueOf(value.substring(4)), null));
        } else if ("Long".equals(type)) {
            variables.put(name, Long.valueOf(value));
        } else if ("Integer".equals(type)) {
            variables.put(name, Integer.valueOf(value));
        } else if ("Boolean".equals(type)) {
            variables.put(name, Boolean.valueOf(value));
        } else if ("String[]".equals(type)) {
            variables.put(name, value.split(","));
        } else if (!"String".equals(type)) {
            entities.put(name, new String[] { type, value });
        } else {
            variables.put(name, value);
        }
    }

    public ControlledActivityImpl getActivity() {
        return activity;
    }

    /**
     * Runs the activity in one transaction that the bean calls join; a ControlledActivityException (the
     * activity failed) rolls it back and is handed on. The run and its outcome are recorded.
     */
    public ControlledActivityImpl run() throws Exception {
        Long processInstanceId = HostRecords.recordLaunch("ACTIVITY", processName, masterRequestId, null, ownerId, null);
        Timestamp started = new Timestamp(System.currentTimeMillis());
        try {
            inTransaction(processInstanceId);
        } catch (Exception e) {
            HostRecords.recordActivity(processInstanceId, "3", e.getMessage(), started);
            throw e;
        }
        HostRecords.recordActivity(processInstanceId, "4", null, started);
        return activity;
    }

    private ControlledActivityImpl inTransaction(Long processInstanceId) throws Exception {
        return ServiceLocator.inTransaction(() -> {
            EntityManager em = ServiceLocator.currentEntityManager();
            for (Map.Entry<String, String[]> entity : entities.entrySet()) {
                EntityType<?> type = em.getMetamodel().getEntities().stream()
                        .filter(e -> e.getJavaType().getSimpleName().equals(entity.getValue()[0])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("No entity " + entity.getValue()[0]));
                Object id = java.lang.invoke.MethodType.methodType(type.getIdType().getJavaType()).wrap().returnType()
                        .getMethod("valueOf", String.class).invoke(null, entity.getValue()[1]);
                variables.put(entity.getKey(), Documents.create(Object.class.getName(), em.find(type.getJavaType(), id),
                        "COMMAND_LINE", null, masterRequestId));
            }
            activity.bind(masterRequestId, processId, processInstanceId, ownerId, variables, attributes);
            activity.execute();
            return activity;
        });
    }

    /** Prints the return code and then each variable, a document as its text. */
    public void print(PrintStream out) throws Exception {
        out.println("returnCode=" + activity.getReturnCode());
        for (Map.Entry<String, Object> variable : activity.getVariables().entrySet()) {
            out.println(variable.getKey() + "=" + text(variable.getValue()));
        }
    }

    /** A variable's value as text; a document variable gives its document's text. */
    public static String text(Object value) throws Exception {
        Object document = value instanceof DocumentReference ? Documents.get((DocumentReference) value) : value;
        if (document instanceof XmlObject) {
            return ((XmlObject) document).xmlText();
        } else if (document instanceof org.w3c.dom.Node) {
            StringWriter xml = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource((org.w3c.dom.Node) document),
                    new StreamResult(xml));
            return xml.toString();
        }
        return document instanceof Object[] ? java.util.Arrays.toString((Object[]) document) : String.valueOf(document);
    }
}
