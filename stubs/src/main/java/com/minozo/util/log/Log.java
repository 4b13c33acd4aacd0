// Stand-in for the message-bus library's log switch: notes each level turned on in the host's log.
package com.minozo.util.log;

import org.apache.commons.logging.LogFactory;

public class Log {

    public static void startLogging(String level) {
        LogFactory.getLog("bus").info("bus logging on: " + level);
    }
}
