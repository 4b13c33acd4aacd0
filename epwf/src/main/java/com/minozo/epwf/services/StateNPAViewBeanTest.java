/*
 * Looks up the state-NPA view DAO and, from test_All, lists every row via findAll. A second check
 * fetches one row by its NPA key and asserts the key round-trips.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.model.StateNPAView;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StateNPAViewDao;

import java.util.List;

public class StateNPAViewBeanTest extends ServiceBeanTestBase {
	
	private StateNPAViewDao stateNPAViewDao;
	private StateNPAView stateNPAView;

	public StateNPAViewBeanTest() {
		super();
	}

	protected void setUp() throws Exception {
		super.setUp();
		stateNPAViewDao = (StateNPAViewDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.StateNPAViewDao");
	}

	public void test_All() {
		run_FindAllNPAs();
	}

	public void run_FindById() {
	}

	public void run_Persist() {
	}

	public void run_delete() {
	}
	
	public void run_FindStateNPAByNPA() {
		String npa = "458";
		try {
			stateNPAView = stateNPAViewDao.findEntityById(npa);
			System.out.println(stateNPAView.toString());
			// Checks that the row fetched with key "458" reports that same NPA; a null result
			// fails earlier, at toString, with an uncaught NullPointerException.
			assertEquals(npa, stateNPAView.getNpa());
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}
	
	public void run_FindAllNPAs() {
		List<StateNPAView> stateNPAViews = null;
		try {
		
			stateNPAViews = this.stateNPAViewDao.findAll();
			// An empty list skips the loop and still passes the final not-null check.
			for (final StateNPAView stateNPAView : stateNPAViews) {
				System.out.println("stateNPAView = "+stateNPAView.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
		assertNotNull(null, stateNPAViews);
	}
}
