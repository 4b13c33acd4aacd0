// Database stand-in support: H2's dialect, reading whole-number results of native SQL as BigDecimal, as Oracle's NUMBER gives them.
package com.minozo.mdw.host;

import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.dialect.H2Dialect;

/**
 * Oracle has no BIGINT or INTEGER: a COUNT(*) or a sequence value comes back as NUMBER, which the
 * code casts to BigDecimal. H2 gives such results as BIGINT or INTEGER; here they are read as
 * BigDecimal too.
 */
public class H2OracleDialect extends H2Dialect {

    public H2OracleDialect() {
        super();
        registerHibernateType(Types.BIGINT, Hibernate.BIG_DECIMAL.getName());
        registerHibernateType(Types.INTEGER, Hibernate.BIG_DECIMAL.getName());
    }
}
