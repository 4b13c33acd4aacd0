// The host's file listening, in place of the workflow framework's: each setting
// MDWFramework.FileListeners/<listener class>=<folder>;<file pattern> names a folder that is polled every
// MDWFramework.FilePolling/IntervalSeconds; each file matching the pattern that is new since it was last
// handed over is recorded in EVENT_LOG as 'File Processed' (the row the program's FileProcessUtil renames)
// and handed once to the listener's reactToFile. The one-shot form `file LISTENER FILE` hands one file to a listener and ends.
package com.minozo.mdw.host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.file.WildcardFilenameFilter;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.listener.file.FileListener;

public class FileListenerHost {

    public static final String GROUP = "MDWFramework.FileListeners";
    public static final String POLLING = "MDWFramework.FilePolling";
    public static final String EVENT_NAME = "File Processed";

    private static final Log logger = LogFactory.getLog(FileListenerHost.class);

    private ScheduledExecutorService poller;

    /** The one-shot form: starts the program (not serving: no folder polling), hands the file over and stops. */
    public static void runOnce(Launcher launcher, String listener, File file) throws Exception {
        launcher.start();
        try {
            handOver(listenerClass(listener), file);
        } finally {
            launcher.stop();
        }
    }

    /** Starts polling the folders of the settings (nothing when none is set). */
    public void start() throws Exception {
        final Properties listeners = PropertyManagerImpl.getInstance().getProperties(GROUP);
        if (listeners.isEmpty()) {
            return;
        }
        Integer seconds = PropertyManagerImpl.getInstance().getIntegerProperty(POLLING, "IntervalSeconds");
        poller = Executors.newSingleThreadScheduledExecutor();
        poller.scheduleWithFixedDelay(() -> poll(listeners), 0, seconds == null ? 10 : seconds, TimeUnit.SECONDS);
        for (String name : listeners.stringPropertyNames()) {
            logger.info("Polling " + listeners.getProperty(name) + " for " + name);
        }
    }

    public void stop() {
        if (poller != null) {
            poller.shutdown();
            try {
                poller.awaitTermination(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            poller = null;
        }
    }

    /** One pass over every listener's folder: hands each file not handed since it was written, in name order. */
    void poll(Properties listeners) {
        for (String name : listeners.stringPropertyNames()) {
            String[] setting = listeners.getProperty(name).split(";");
            File folder = new File(setting[0].trim());
            File[] files = folder.listFiles(new WildcardFilenameFilter(setting.length > 1 ? setting[1].trim() : "*"));
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                try {
                    if (file.isFile() && !handedSinceWritten(file)) {
                        handOver(name, file);
                    }
                } catch (Throwable e) {
                    logger.error(name + " failed on " + file, e);
                }
            }
        }
    }

    /** Records the file in EVENT_LOG (one row a path) and hands it to a new instance of the listener. */
    public static void handOver(String listenerClass, File file) throws Exception {
        FileListener listener = (FileListener) Class.forName(listenerClass).getDeclaredConstructor().newInstance();
        Connection con = ApplicationContext.getDataSource().getConnection();
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            PreparedStatement update = con.prepareStatement(
                    "UPDATE EVENT_LOG SET CREATE_DT = ?, EVENT_OWNER = ? WHERE EVENT_NAME = ? AND EVENT_SOURCE = ?");
            update.setTimestamp(1, now);
            update.setString(2, listenerClass);
            update.setString(3, EVENT_NAME);
            update.setString(4, file.getAbsolutePath());
            if (update.executeUpdate() == 0) {
                PreparedStatement insert = con.prepareStatement(
                        "INSERT INTO EVENT_LOG (EVENT_NAME, EVENT_SOURCE, EVENT_OWNER, CREATE_DT) VALUES (?, ?, ?, ?)");
                insert.setString(1, EVENT_NAME);
                insert.setString(2, file.getAbsolutePath());
                insert.setString(3, listenerClass);
                insert.setTimestamp(4, now);
                insert.executeUpdate();
                insert.close();
            }
            update.close();
        } finally {
            con.close();
        }
        logger.info("Handing " + file + " to " + listenerClass);
        listener.reactToFile(file);
    }

    /** Whether EVENT_LOG holds the file (under its path, or renamed by the program: path + suffix) since it was written. */
    static boolean handedSinceWritten(File file) throws Exception {
        long written = file.lastModified();
        try {
            written = Math.max(written, ((FileTime) Files.getAttribute(file.toPath(), "unix:ctime")).toMillis());
        } catch (UnsupportedOperationException e) {
            // no change time on this file system: the modification time stands
        }
        Connection con = ApplicationContext.getDataSource().getConnection();
        try {
            PreparedStatement query = con.prepareStatement("SELECT COUNT(*) FROM EVENT_LOG WHERE EVENT_NAME = ?"
                    + " AND (EVENT_SOURCE = ? OR EVENT_SOURCE LIKE ?) AND CREATE_DT >= ?");
            query.setString(1, EVENT_NAME);
            query.setString(2, file.getAbsolutePath());
            query.setString(3, file.getAbsolutePath() + ".%");
            query.setTimestamp(4, new Timestamp(written));
            ResultSet rs = query.executeQuery();
            rs.next();
            boolean found = rs.getInt(1) > 0;
            query.close();
            return found;
        } finally {
            con.close();
        }
    }

    /** A listener named by its class, or by the simple name of a class in the settings. */
    static String listenerClass(String name) throws Exception {
        for (String key : PropertyManagerImpl.getInstance().getProperties(GROUP).stringPropertyNames()) {
            if (key.endsWith("." + name)) {
                return key;
            }
        }
        return name;
    }
}
