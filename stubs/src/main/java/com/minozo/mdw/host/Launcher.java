// The host's part, in place of the workflow framework and app server that ran the program: opens the
// database, runs the startup classes that the settings name, serves the listeners until stopped, and
// runs their onShutdown at stop. One-shot forms hand one piece of work to the program and end; they serve
// the listener's ports too, unless the running program does.
package com.minozo.mdw.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.common.utilities.startup.StartupClass;

public class Launcher {

    private static final Log logger = LogFactory.getLog(Launcher.class);

    private final List<StartupClass> started = new ArrayList<StartupClass>();
    private boolean serving;
    private EventListener eventListener;
    private final FileListenerHost fileListeners = new FileListenerHost();

    public static void main(String[] args) throws Exception {
        String command = args.length > 0 ? args[0] : "start";
        // a one-shot form ends when its work is done, though the program's pools (the transaction log's) keep threads
        Thread.currentThread().setUncaughtExceptionHandler((thread, failure) -> {
            failure.printStackTrace();
            System.exit(1);
        });
        Launcher launcher = new Launcher();
        if ("start".equals(command)) {
            launcher.serving = true;
            launcher.start();
            final CountDownLatch stop = new CountDownLatch(1);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                launcher.stop();
                stop.countDown();
            }));
            logger.info("EPWF is up; stop it with Ctrl-C (SIGTERM)");
            stop.await();
        } else if ("event".equals(command) && args.length == 2) {
            launcher.start();
            try {
                System.out.println(EventListener.handleFile(args[1]));
            } finally {
                launcher.stop();
            }
        } else if ("activity".equals(command) && args.length > 1) {
            activity(args, System.out);
        } else if ("job".equals(command) && args.length > 1) {
            launcher.start();
            org.quartz.JobExecutionException failure = null;
            try {
                failure = JobRunner.run(args[1], java.util.Arrays.copyOfRange(args, 2, args.length));
            } finally {
                launcher.stop();
            }
            exit(failure == null ? 0 : 1);
        } else if ("main".equals(command) && args.length > 1) {
            // a developer program (a class with a main) run inside the started host: database, startup classes
            launcher.start();
            try {
                java.lang.reflect.Method main = Class.forName(args[1]).getDeclaredMethod("main", String[].class);
                main.setAccessible(true);
                main.invoke(null, (Object) java.util.Arrays.copyOfRange(args, 2, args.length));
            } finally {
                launcher.stop();
            }
        } else if ("file".equals(command) && args.length == 3) {
            FileListenerHost.runOnce(launcher, args[1], new java.io.File(args[2]));
        } else {
            System.err.println("usage: start | event FILE | activity CLASS [var=value ...] | job JOBCLASS [key=value ...] | file LISTENER FILE | main CLASS [ARG ...]");
            System.exit(2);
        }
        if (!"start".equals(command)) {
            exit(0);
        }
    }

    /**
     * Ends a one-shot form once the program's pools (the transaction log's, threads named pool-N-thread-M)
     * have done what they were handed, as a server that stops lets its work finish; 10 s at the most.
     */
    private static void exit(int status) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (int idle = 0; idle < 3 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.getName().startsWith("pool-") && thread.getState() == Thread.State.RUNNABLE;
            }
            idle = busy ? 0 : idle + 1;
        }
        System.exit(status);
    }

    /** The one-shot form `activity`: one activity run in the started host; its return code and variables printed. */
    public static ActivityRun activity(String[] args, java.io.PrintStream out) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ActivityRun run = new ActivityRun(args[1]).arguments(args, 2);
            try {
                run.run();
            } finally {
                run.print(out);
            }
            return run;
        } finally {
            launcher.stop();
        }
    }

    /** Opens the database (creating it when empty) and runs each startup class of the settings. */
    public void start() throws Exception {
        ApplicationContext context = new ApplicationContext();
        context.onStartup();
        started.add(context);
        String names = PropertyManagerImpl.getInstance().getStringProperty(ApplicationContext.GROUP, "StartupClasses");
        if (names != null) {
            for (String name : names.split(",")) {
                if (name.trim().length() == 0) {
                    continue;
                }
                StartupClass startup = (StartupClass) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
                logger.info("Startup class " + name.trim());
                startup.onStartup();
                started.add(startup);
            }
        }
        eventListener = EventListener.start(!serving);
        if (serving) {
            fileListeners.start();
        }
    }

    /** Runs onShutdown of everything started, last first. */
    public void stop() {
        if (eventListener != null) {
            eventListener.stop();
        }
        fileListeners.stop();
        List<StartupClass> reverse = new ArrayList<StartupClass>(started);
        Collections.reverse(reverse);
        for (StartupClass startup : reverse) {
            try {
                startup.onShutdown();
            } catch (RuntimeException e) {
                logger.error("onShutdown of " + startup.getClass().getName() + " failed", e);
            }
        }
        started.clear();
    }
}
