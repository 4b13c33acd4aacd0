// Stand-in for the workflow framework's evaluation activity: execute() runs evaluate(), which picks the
// branch by setting the return code (host program, not rebuilt).
package com.minozo.mdw.workflow.activity.impl;

import com.minozo.mdw.workflow.activity.ControlledActivityException;

public abstract class ControlledEvaluationActivityImpl extends ControlledActivityImpl {

    private static final long serialVersionUID = 1L;

    public abstract void evaluate() throws ControlledActivityException;

    public void execute() throws ControlledActivityException {
        evaluate();
    }
}
