package com.ls.athena.core;

/**
 * Lifecycle of a processor; StartProcessListener starts it when the context is refreshed and stops
 * it when the context is closed.
 */
public interface ProcessorEvent {

	/**
	 * A start that throws does not keep other processors from starting.
	 */
	void start() throws Exception;

	void stop() throws Exception;
}
