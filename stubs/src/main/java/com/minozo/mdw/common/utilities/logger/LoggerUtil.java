// Stand-in for the workflow framework's logger factory: hands out a StandardLogger over commons-logging.
package com.minozo.mdw.common.utilities.logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggerUtil {

    private static final Log log = LogFactory.getLog("MDW");

    public static StandardLogger getStandardLogger() {
        return new StandardLogger() {
            public void debug(String msg) {
                log.debug(msg);
            }

            public void info(String msg) {
                log.info(msg);
            }

            public boolean isDebugEnabled() {
                return log.isDebugEnabled();
            }

            public boolean isInfoEnabled() {
                return log.isInfoEnabled();
            }

            public void severeException(String msg, Throwable t) {
                log.error(msg, t);
            }
        };
    }
}
