/*
 * Checks, with one running listener, that a cache refresh sent through the service path brings a
 * changed setting into force on the node. serve copies the settings file, points the epwf.settings
 * property at the copy and only then starts the listener, so the node reads the copy rather than
 * the shared file. The test then edits the copy, sees the old value still served, triggers
 * RefreshMDWCache against the local services path and expects the new value. stop shuts the
 * listener down before deleting the copy.
 */
package com.minozo.epwf.common.utils;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.mdw.host.EventListener;

/** The framework's own service path on the host's listener, which the developer programs post to. */
public class FrameworkServicePathTest {

    private static Path settings;
    private static EventListener listener;

    @BeforeClass
    public static void serve() throws Exception {
        // the node's settings in a file of this test's own, so that one can be changed while the node runs
        settings = Files.copy(Paths.get(System.getProperty("epwf.settings")), Files.createTempFile("node", ".properties"),
                StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("epwf.settings", settings.toString());
        listener = EventListener.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        listener.stop();
        Files.delete(settings);
    }

    @Test
    public void cacheRefreshPutsAChangedSettingInForceOnTheNode() throws Exception {
        String threshold = MiscUtils.getApplicationProperty("EPWF.PRISMANAGE", "PrisManage.ThresholdFailedPayment");
        // The setting must parse as an int; adding one gives a value that surely differs from the
        // current one.
        String changed = String.valueOf(Integer.parseInt(threshold) + 1);
        // The leading newline keeps the appended key on a line of its own even if the copy has no
        // final newline; the appended entry is expected to win over the earlier one once the
        // settings are re-read.
        Files.write(settings, ("\nEPWF.PRISMANAGE/PrisManage.ThresholdFailedPayment=" + changed + "\n").getBytes("UTF-8"),
                StandardOpenOption.APPEND);
        // Editing the file alone changes nothing yet, because the value is still served from the
        // cache.
        assertEquals(threshold, MiscUtils.getApplicationProperty("EPWF.PRISMANAGE", "PrisManage.ThresholdFailedPayment"));
        RefreshMDWCache.urls = new String[] { "http://127.0.0.1:18181/EPWFWeb/Services" };
        RefreshMDWCache.main(new String[0]);
        assertEquals(changed, MiscUtils.getApplicationProperty("EPWF.PRISMANAGE", "PrisManage.ThresholdFailedPayment"));
    }
}
