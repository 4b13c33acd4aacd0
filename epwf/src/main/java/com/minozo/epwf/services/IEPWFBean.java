package com.minozo.epwf.services;

/**
 * EPWFBeanBase implements this, so every bean extending it carries this type.
 */
public interface IEPWFBean
{
	// marker interface for epwf beans
}
