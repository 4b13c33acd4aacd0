/*
 * Abstract base for EPWF persistent entities that adds an action code to what BasePersistableImpl
 * already provides to subclasses.
 */
package com.minozo.epwf.services.dao.impl.hibernate;

import com.minozo.mdw.model.data.Persistable;
import com.minozo.mdw.services.dao.hibernate.BasePersistableImpl;

public abstract class EPWFPersistableImpl extends BasePersistableImpl
        implements Persistable
{
	private static final long serialVersionUID = 1L;

	protected EPWFPersistableImpl() {
    }

    /**
     * Starts as null because no constructor sets it, so readers must handle an unset code.
     */
    private Integer actionCode;
    public Integer getActionCode() {
        return actionCode;
    }
    public void setActionCode(Integer pCode) {
        this.actionCode =  pCode;
    }
}
