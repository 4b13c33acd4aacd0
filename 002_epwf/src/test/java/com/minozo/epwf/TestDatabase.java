package com.minozo.epwf;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import com.minozo.mdw.common.utilities.property.impl.PropertyManagerDatabase;

/**
 * Points the settings at an in-memory H2 database, which the host creates from epwf-ddl.sql on
 * first use. Call before anything reads the settings.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	public static synchronized void use() {
		if (System.getProperty(PropertyManagerDatabase.SETTINGS_OVERLAY) != null) {
			return;
		}
		try {
			File overlay = File.createTempFile("epwf-test", ".properties");
			overlay.deleteOnExit();
			FileWriter out = new FileWriter(overlay);
			out.write("MDWFramework.ApplicationDetails/DatabaseURL=jdbc:h2:mem:epwftest;MODE=Oracle;DB_CLOSE_DELAY=-1\n");
			out.close();
			System.setProperty(PropertyManagerDatabase.SETTINGS_OVERLAY, overlay.getPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
