// Stand-in for the workflow framework's notification activity: its parameters (the process variables) are the
// model of the mail that the subclass sends (host program, not rebuilt).
package com.minozo.mdw.workflow.activity.impl;

import java.util.Map;

public abstract class NotificationActivity extends ControlledActivityImpl {

    private static final long serialVersionUID = 1L;

    protected Map<String, Object> getParams() {
        return getVariables();
    }
}
