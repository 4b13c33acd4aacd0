// Stand-in for the workflow framework's data-access service type (host program, not rebuilt).
package com.minozo.mdw.services.dao;

public interface DataAccessService {
}
