package com.minozo.epwf.batch;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Base for batch processors keyed by T. A subclass must bind T to a concrete class so the
 * constructor can read it by reflection.
 */
public abstract class EPWFBatchProcessorBase<T> {
	
	// Returns the values to process, grouped by key
	abstract public Map<T, ArrayList<String>> getKeyValues();
	
	// The subclass needs to provide the main business logic for this
	abstract public void processBatch(Map<T, String> postProcessing);
	
	// Holds the generic parameterized class
	protected Class<T> supportedKeyClass;
	
	// Initializes the supportedKeyClass...
	@SuppressWarnings("unchecked")
	public EPWFBatchProcessorBase() {
		// determine the supported key class (e.g.,  Long, String...)
		Type genericSuperclass = this.getClass().getGenericSuperclass();
		// A plain Class means another subclass sits in between, so T is read one level up. For
		// example, C extends B and B extends EPWFBatchProcessorBase<Long> gives Long.
		if (genericSuperclass instanceof Class) {
			Type parametrizedType = ((ParameterizedType)((Class)genericSuperclass).getGenericSuperclass()).getActualTypeArguments()[0];
			this.supportedKeyClass = (Class) parametrizedType;
		} else if (genericSuperclass instanceof ParameterizedType){
			// This is a direct subclass binding T. If neither branch matches, supportedKeyClass
			// stays null.
			this.supportedKeyClass = (Class) ((ParameterizedType)this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		}
	}
	
}
