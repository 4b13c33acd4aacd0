/*
 * Exercises InputChannelDefDao, whose entities are keyed by a composite of input channel code and
 * source application code. setUp fetches the DAO through the inherited service locator. test_All
 * runs the findAll check, which prints each row and asserts that the list is non-null. Exceptions
 * are printed and converted to test failures, and the base-class find, persist and delete hooks
 * have empty bodies.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.model.InputChannelDef;
import com.minozo.epwf.model.InputChannelDefPK;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.InputChannelDefDao;

import java.util.List;

/**
 * Junit test class for unit testing of InputChannelDef Bean
 */
public class InputChannelDefBeanTest extends ServiceBeanTestBase {

	private InputChannelDef inputChannelDef = null;
	private InputChannelDefDao inputChannelDefDao = null;

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Look up the InputChannelDefDao EJB
		inputChannelDefDao = (InputChannelDefDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.InputChannelDefDao");
	}

	@Override
	public void test_All() {
		this.run_FindAllApplicationCdDefs();
	}

	public void run_FindApplicationDefByApplicationCd() {
		// The lookup uses the full composite key, channel "MA_PAY" under source application
		// "TCAT", but only the channel part is compared afterwards.
		InputChannelDefPK pk = new InputChannelDefPK();
		pk.setInputChannelCd("MA_PAY");
		pk.setSourceApplicationCd("TCAT");
		try {
			inputChannelDef = inputChannelDefDao.findEntityById(pk);
			System.out.println(inputChannelDef.toString());
			assertEquals(pk.getInputChannelCd(), inputChannelDef.getInputChannelDefPK().getInputChannelCd());
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	public void run_FindAllApplicationCdDefs() {
		try {
			// Catching Exception means a null list, which throws in the loop below, also becomes a
			// test failure instead of escaping.
			List<InputChannelDef> inputChannelCdDefs = inputChannelDefDao.findAll();
			for (InputChannelDef inputChannelCdDef : inputChannelCdDefs) {
				System.out.println("inputChannelCdDef = " + inputChannelCdDef.toString());
			}
			assertNotNull(null, inputChannelCdDefs);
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
