// The host's part, in place of the workflow framework's XML document parsing: parses a message or document into
// the XMLBeans type of its root element. The program's schema types are built with their own metadata packages,
// which XMLBeans' context type loader doesn't search, so the type systems on the class path are looked up here.
package com.minozo.mdw.host;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlObject;

public final class XmlDocuments {

    private static List<SchemaTypeSystem> typeSystems;

    private XmlDocuments() {
    }

    /** The text as the document type of its root element when a schema on the class path has it, else untyped. */
    public static XmlObject parse(String text) throws Exception {
        XmlObject untyped = XmlObject.Factory.parse(text);
        if (untyped.schemaType().isDocumentType()) {
            return untyped;
        }
        org.w3c.dom.Node root = untyped.getDomNode().getFirstChild();
        while (root != null && root.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) {
            root = root.getNextSibling();
        }
        if (root == null) {
            return untyped;
        }
        QName name = new QName(root.getNamespaceURI() == null ? "" : root.getNamespaceURI(), root.getLocalName());
        for (SchemaTypeSystem typeSystem : typeSystems()) {
            SchemaType documentType = typeSystem.findDocumentType(name);
            if (documentType != null) {
                return typeSystem.parse(text, documentType, null);
            }
        }
        return untyped;
    }

    private static synchronized List<SchemaTypeSystem> typeSystems() throws Exception {
        if (typeSystems == null) {
            List<String> holders = new ArrayList<String>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                File file = new File(entry);
                if (file.isDirectory()) {
                    collect(file, "", holders);
                } else if (file.getName().endsWith(".jar")) {
                    try (JarFile jar = new JarFile(file)) {
                        for (Enumeration<java.util.jar.JarEntry> e = jar.entries(); e.hasMoreElements();) {
                            String name = e.nextElement().getName();
                            if (name.endsWith("/TypeSystemHolder.class")) {
                                holders.add(name);
                            }
                        }
                    }
                }
            }
            List<SchemaTypeSystem> found = new ArrayList<SchemaTypeSystem>();
            for (String holder : holders) {
                String className = holder.substring(0, holder.length() - ".class".length()).replace('/', '.');
                try {
                    found.add((SchemaTypeSystem) Class.forName(className).getField("typeSystem").get(null));
                } catch (NoSuchFieldException | LinkageError e) {
                    // a holder of XMLBeans itself, not one of the program's schemas
                }
            }
            typeSystems = found;
        }
        return typeSystems;
    }

    private static void collect(File dir, String path, List<String> holders) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, path + file.getName() + "/", holders);
            } else if (file.getName().equals("TypeSystemHolder.class")) {
                holders.add(path + file.getName());
            }
        }
    }
}
