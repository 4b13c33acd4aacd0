// Stand-in for the workflow framework's document type of plain-text process variables.
package com.minozo.mdw.model;

import org.apache.xmlbeans.XmlObject;

public interface StringDocument extends XmlObject {
}
