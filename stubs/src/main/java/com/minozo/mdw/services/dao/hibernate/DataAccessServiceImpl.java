// Stand-in for the workflow framework's data-access service base (host program, not rebuilt): it keeps the user name.
package com.minozo.mdw.services.dao.hibernate;

import com.minozo.mdw.services.dao.DataAccessService;

public class DataAccessServiceImpl implements DataAccessService {

    private String userName;

    protected DataAccessServiceImpl() {
    }

    protected DataAccessServiceImpl(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
