package com.minozo.epwf.processor;

/**
 * This interface will act as the Base Interface for all the Processor Class
 */
public interface EPWFProcessor<T,U> {
	/**
	 * Implementations receive their input as U. T is not used here; EPWFProcessorBase keeps it as
	 * processData.
	 */
	public abstract void process(U obj) throws EPWFProcessorException;
}
