/*
 * Seeds APPLICATION_DEF and STATE_NPA_VIEW rows over a plain JDBC connection, then checks the
 * reference caches. Starting the Launcher must load an application still in effect and skip one
 * whose end date has passed, and stopping must empty the cache. reLoadCache must reflect a row
 * deleted after the last load. Rows are inserted before start, so the load can see them.
 */
package com.minozo.epwf.services.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.Test;

import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.Launcher;

/**
 * The program's start as the launcher does it: the startup classes of the settings run, and the
 * reference caches hold the current rows of the database; the stop clears them.
 */
public class StartupTest {

	@Test
	public void startLoadsTheCachesFromTheDatabaseAndStopClearsThem() throws Exception {
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			// Effective since yesterday, with a null end date, so it is in effect now.
			insertApplication(con, "TESTAPP", daysAgo(1), null);
			// Effective ten days ago and ended yesterday, so it must not be cached.
			insertApplication(con, "ENDEDAPP", daysAgo(10), daysAgo(1));
		} finally {
			con.close();
		}
		Launcher launcher = new Launcher();
		launcher.start();
		try {
			assertEquals("Test application", ApplicationDefCache.getInstance().getApplicationDef("TESTAPP").getApplicationDesc());
			assertNull(ApplicationDefCache.getInstance().getApplicationDef("ENDEDAPP"));
		} finally {
			// Stop runs in finally, so a failed assertion still shuts the launcher down. The check
			// after it relies on stop having cleared the cache.
			launcher.stop();
		}
		assertNull(ApplicationDefCache.getInstance().getApplicationDef("TESTAPP"));
	}

	@Test
	public void reloadDropsACompressedNpaRemovedFromTheDatabase() throws Exception {
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			con.createStatement().executeUpdate("INSERT INTO STATE_NPA_VIEW (NPA, COMPRESSED_NPA, STATE) VALUES ('909', 'Q', 'CO')");
			// The first reload proves the row is picked up. A null after the second reload
			// therefore means the delete was dropped, not that the row was never loaded.
			StateNPAViewCache.getInstance().reLoadCache();
			assertEquals("909", StateNPAViewCache.getNpaByCompressedNpa("Q"));
			con.createStatement().executeUpdate("DELETE FROM STATE_NPA_VIEW WHERE NPA = '909'");
		} finally {
			con.close();
		}
		StateNPAViewCache.getInstance().reLoadCache();
		assertNull(StateNPAViewCache.getNpaByCompressedNpa("Q"));
	}

	private static Timestamp daysAgo(int days) {
		// One day is 86400000 ms. The long literal makes the product a long, so large day counts
		// do not overflow int: daysAgo(10) is 864000000 ms back.
		return new Timestamp(System.currentTimeMillis() - days * 86400000L);
	}

	private static void insertApplication(Connection con, String code, Timestamp effective, Timestamp end) throws Exception {
		// Description, type and audit values are fixed; only the code and the dates vary. END_DT
		// is bound as null for an open-ended row.
		PreparedStatement insert = con.prepareStatement("INSERT INTO APPLICATION_DEF (APPLICATION_CD, APPLICATION_DSC, APPLICATION_TYPE_CD, "
				+ "EFFECTIVE_DT, END_DT, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM) VALUES (?, 'Test application', 'BILLING', ?, ?, SYSDATE, 'TEST')");
		insert.setString(1, code);
		insert.setTimestamp(2, effective);
		insert.setTimestamp(3, end);
		insert.executeUpdate();
		insert.close();
	}
}
