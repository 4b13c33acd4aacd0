// Stand-in for the workflow framework's property store. The framework kept the settings in its database;
// here they are read from the settings file epwf.properties on the class path ("Group/Key=value" lines),
// overlaid by the file that the system property epwf.settings names, if any.
package com.minozo.mdw.common.utilities.property.impl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;

public class PropertyManagerDatabase extends PropertyManager {

    public static final String SETTINGS_RESOURCE = "epwf.properties";
    public static final String SETTINGS_OVERLAY = "epwf.settings";

    private final Properties settings = new Properties();
    private final String overlayFile;

    public PropertyManagerDatabase() throws PropertyException {
        this(System.getProperty(SETTINGS_OVERLAY));
    }

    public PropertyManagerDatabase(String overlayFile) throws PropertyException {
        this.overlayFile = overlayFile;
        refresh();
    }

    /** Reads the settings again (the framework's cache refresh). */
    public synchronized void refresh() throws PropertyException {
        Properties read = new Properties();
        try {
            InputStream in = PropertyManagerDatabase.class.getClassLoader().getResourceAsStream(SETTINGS_RESOURCE);
            if (in != null) {
                try {
                    read.load(in);
                } finally {
                    in.close();
                }
            }
            if (overlayFile != null && overlayFile.length() > 0) {
                FileInputStream overlay = new FileInputStream(overlayFile);
                try {
                    read.load(overlay);
                } finally {
                    overlay.close();
                }
            }
        } catch (IOException e) {
            throw new PropertyException("Cannot read the settings: " + e.getMessage());
        }
        settings.clear();
        settings.putAll(read);
    }

    public String getStringProperty(String group, String key) {
        return settings.getProperty(group + "/" + key);
    }

    public Integer getIntegerProperty(String group, String key) {
        String value = getStringProperty(group, key);
        return value == null || value.trim().length() == 0 ? null : Integer.valueOf(value.trim());
    }

    public Properties getProperties(String group) {
        Properties result = new Properties();
        String prefix = group + "/";
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                result.setProperty(name.substring(prefix.length()), settings.getProperty(name));
            }
        }
        return result;
    }
}
