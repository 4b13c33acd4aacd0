// Stand-in for the workflow framework's startup hook: the host runs each configured class at start and stop.
package com.minozo.mdw.common.utilities.startup;

import com.minozo.mdw.common.exception.StartupException;

public interface StartupClass {

    void onStartup() throws StartupException;

    void onShutdown();
}
