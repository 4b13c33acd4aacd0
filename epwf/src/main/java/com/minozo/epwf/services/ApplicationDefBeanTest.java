/*
 * Exercises ApplicationDefDao, which setUp fetches by its interface name through the inherited
 * service locator. test_All runs the findAll check, which prints every row and asserts that the
 * list is non-null. A separate lookup by code "TCAT" asserts that the returned entity carries that
 * same code. Exceptions are printed and turned into test failures, and the base-class find,
 * persist and delete hooks have empty bodies.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.model.ApplicationDef;
import com.minozo.epwf.services.dao.ApplicationDefDao;
import com.minozo.epwf.services.dao.EPWFDAOException;

import java.util.List;

/**
 * Junit test class for unit testing of ApplicationDefBean
 */
public class ApplicationDefBeanTest extends ServiceBeanTestBase {

	private ApplicationDefDao applicationDefDao;
	private ApplicationDef applicationDef;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Look up the ApplicationDefDao EJB
		applicationDefDao = (ApplicationDefDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.ApplicationDefDao");
	}

	@Override
	public void test_All() {
		this.run_FindAllApplicationCdDefs();
	}

	public void run_FindApplicationDefByApplicationCd() {
		String applicationCd = "TCAT";
		try {
			applicationDef = applicationDefDao.findEntityById(applicationCd);
			System.out.println(applicationDef.toString());
			assertEquals(applicationCd, applicationDef.getApplicationCd());
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	public void run_FindAllApplicationCdDefs() {
		try {
			// The catch takes Exception rather than only EPWFDAOException, so a null list from
			// findAll, which throws NullPointerException in the loop, is also reported as a test
			// failure.
			List<ApplicationDef> applicationCdDefs = applicationDefDao.findAll();
			for (ApplicationDef applicationCdDef : applicationCdDefs) {
				System.out.println("applicationCdDef = " + applicationCdDef.toString());
			}
			assertNotNull(null, applicationCdDefs);
		} catch (Exception e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	@Override
	public void run_FindById() {
	}

	@Override
	public void run_Persist() {
	}

	@Override
	public void run_delete() {
	}

}
