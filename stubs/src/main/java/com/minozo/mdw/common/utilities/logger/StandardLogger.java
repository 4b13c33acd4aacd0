// Stand-in for the workflow framework's logger interface.
package com.minozo.mdw.common.utilities.logger;

public interface StandardLogger {

    void debug(String msg);

    void info(String msg);

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    void severeException(String msg, Throwable t);
}
