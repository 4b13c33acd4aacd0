package com.minozo.epwf.services;

import javax.annotation.Resource;
import javax.ejb.SessionContext;

/**
 * Abstract class for epwf Beans with common methods
 */
public abstract class EPWFBeanBase implements IEPWFBean {
	private SessionContext sctx;

	/**
	 * @param sctx
	 *            The sctx to set.
	 */
	@Resource
	public void setSessionContext(final SessionContext sctx) {
		this.sctx = sctx;
	}

	/**
	 * @return Returns the sctx.
	 */
	public SessionContext getSessionContext() {
		return sctx;
	}

}
