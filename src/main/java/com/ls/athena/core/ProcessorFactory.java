package com.ls.athena.core;

/**
 * An OSGi service that makes the processor to use in its place.
 */
public interface ProcessorFactory {

	/**
	 * The decorator sets the forward name on the processor this returns, then starts it and calls
	 * it.
	 */
	MessageProcessor getProcessor();
}
