package com.minozo.epwf.services.dao;

import com.minozo.mdw.services.dao.DataAccessException;

/**
 * Common class to deal with EPWF DAO layer specific vertical exceptions, as
 * well as legacy vital DataAccessException.
 */
public class EPWFDAOException extends DataAccessException {
	
	/**
	 * The serialization id is fixed. This exception crosses the remote EJB boundary, so changing
	 * the id can break deserialization between client and server.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new ePWDAO exception.
	 * @param pMessage the p message
	 */
	public EPWFDAOException(String pMessage) {
		super(pMessage);
	}

	/**
	 * Instantiates a new ePWDAO exception.
	 * 
	 * @param pCode
	 *            the p code
	 * @param pMessage
	 *            the p message
	 */
	public EPWFDAOException(int pCode, String pMessage) {
		super(pCode, pMessage);
	}

	/**
	 * Instantiates a new ePWDAO exception.
	 * 
	 * @param pCode
	 *            the p code
	 * @param pMessage
	 *            the p message
	 * @param pTh
	 *            the p th
	 */
	public EPWFDAOException(int pCode, String pMessage, Throwable pTh) {
		super(pCode, pMessage, pTh);
	}
}
