// Stand-in for the workflow framework's persistent-object base (host program, not rebuilt).
package com.minozo.mdw.services.dao.hibernate;

public abstract class BasePersistableImpl {

    protected BasePersistableImpl() {
    }
}
