/*
 * Exercises CardTypeDefDao, which setUp fetches by its interface name through the inherited
 * service locator. test_All runs the findAll check, which prints every card type and asserts that
 * the list is non-null. A lookup by "MASTERCARD" asserts that the entity returned has the same
 * code. Exceptions are printed and turned into failures, and the base-class find, persist and
 * delete hooks have empty bodies.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.model.CardTypeDef;
import com.minozo.epwf.services.dao.CardTypeDefDao;
import com.minozo.epwf.services.dao.EPWFDAOException;

import java.util.List;

/**
 * Junit test class for unit testing of CardTypeDefBean
 */
public class CardTypeDefBeanTest extends ServiceBeanTestBase {

	private CardTypeDefDao cardTypeDefDao;
	private CardTypeDef cardTypeDef;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Look up the CardTypeDefDao EJB
		cardTypeDefDao = (CardTypeDefDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.CardTypeDefDao");
	}

	@Override
	public void test_All() {
		this.run_FindAllCardTypeDefs();
	}

	public void run_FindCardTypeDefById() {
		String cardTypeCd = "MASTERCARD";
		try {
			// A null entity would make toString throw NullPointerException, which escapes the
			// catch below because it handles only EPWFDAOException.
			cardTypeDef = cardTypeDefDao.findEntityById(cardTypeCd);
			System.out.println(cardTypeDef.toString());
			assertEquals(cardTypeCd, cardTypeDef.getCardTypeCd());
		} catch (EPWFDAOException e) {
			e.printStackTrace();
			assertTrue("Exception", false);
		}
	}

	public void run_FindAllCardTypeDefs() {
		try {
			List<CardTypeDef> cardTypeDefs = cardTypeDefDao.findAll();
			for (CardTypeDef cardTypeDef : cardTypeDefs) {
				System.out.println("cardTypeDef = " + cardTypeDef.toString());
			}
			assertNotNull(null, cardTypeDefs);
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
