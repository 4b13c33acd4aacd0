// Stand-in for the workflow framework's property store: group/key settings.
package com.minozo.mdw.common.utilities.property;

import java.util.Properties;

import com.minozo.mdw.common.exception.PropertyException;

public abstract class PropertyManager {

    public abstract String getStringProperty(String group, String key) throws PropertyException;

    public abstract Integer getIntegerProperty(String group, String key) throws PropertyException;

    public abstract Properties getProperties(String group) throws PropertyException;
}
