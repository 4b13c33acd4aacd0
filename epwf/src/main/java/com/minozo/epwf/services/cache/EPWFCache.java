package com.minozo.epwf.services.cache;

/**
 * The Cache interface is used by the classes that implemented the same to load the cache 
 * and reload the cache.
 */
public interface EPWFCache {

	/** This operation is used to clear the cache data. */
	public void clearCache() throws Exception;

	/** This operation is used to load the cache data. */
	public void loadCache() throws Exception;

	/** This operation is used to Reload the cache data. */
	public void reLoadCache() throws Exception;

}
