/*
 * Checks that every named HQL and native query declared on CommonQueries prepares against the test
 * database, and collects each failure rather than stopping at the first. HQL is compiled to SQL
 * through Hibernate's query plan cache. Both kinds of query pass through
 * H2OracleSqlInterceptor.toH2 before prepareStatement, so the check sees the SQL the database
 * receives.
 */
package com.minozo.epwf.model;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.ejb.HibernateEntityManagerFactory;
import org.hibernate.engine.SessionFactoryImplementor;
import org.junit.Test;

import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.H2OracleSqlInterceptor;

/**
 * Every named query compiles against the entities (the persistence unit starts) and its SQL
 * prepares against the DDL, as Hibernate hands it to the database: a missing table or column fails it.
 */
public class CommonQueriesTest {

	@Test
	public void everyNamedQueryPreparesOnTheSchema() throws Exception {
		// The session factory is reached through the JPA factory, so HQL compiles with the
		// persistence unit's own mappings.
		SessionFactoryImplementor sessionFactory = (SessionFactoryImplementor) ((HibernateEntityManagerFactory) ApplicationContext
				.getEntityManagerFactory()).getSessionFactory();
		List<String> failures = new ArrayList<String>();
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			for (NamedQuery query : CommonQueries.class.getAnnotation(NamedQueries.class).value()) {
				try {
					// One HQL query can yield several SQL strings. Each is prepared and closed at
					// once, so nothing executes.
					for (String sql : sessionFactory.getQueryPlanCache()
							.getHQLQueryPlan(query.query(), false, Collections.EMPTY_MAP).getSqlStrings()) {
						con.prepareStatement(H2OracleSqlInterceptor.toH2(sql)).close();
					}
				} catch (Exception e) {
					// Only the text before the first semicolon of the message is kept, which keeps
					// the report to one short line per query.
					failures.add(query.name() + ": " + e.getMessage().split(";")[0]);
				}
			}
			for (NamedNativeQuery query : CommonQueries.class.getAnnotation(NamedNativeQueries.class).value()) {
				// JPA positional markers such as ?1 or ?12 become plain JDBC ? markers, so 'where
				// ID = ?1 and X = ?2' becomes 'where ID = ? and X = ?'.
				String sql = query.query().replaceAll("\\?\\d+", "?");
				try {
					con.prepareStatement(H2OracleSqlInterceptor.toH2(sql)).close();
				} catch (Exception e) {
					failures.add(query.name() + ": " + e.getMessage().split(";")[0]);
				}
			}
		} finally {
			con.close();
		}
		// The failure list is the assertion message, so a failing run names every broken query
		// with its error.
		assertEquals(failures.toString(), 0, failures.size());
	}
}
