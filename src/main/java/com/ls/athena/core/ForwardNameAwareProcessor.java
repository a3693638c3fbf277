package com.ls.athena.core;

/**
 * A processor with a lifecycle that is told the name of the next processor.
 */
public interface ForwardNameAwareProcessor extends MessageProcessor, ProcessorEvent {

	/**
	 * The decorators set this on a service before starting it.
	 */
	void setForwardName(String forwardName);
}
