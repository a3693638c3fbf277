package com.ls.athena.core.asynchronous;

import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;

/**
 * A message queued with the processor that is to run it.
 */
public class PoolProcessObject {

	/**
	 * The worker runs this processor instead of the one the pool was given.
	 */
	private final MessageProcessor processor;
	private final MessageContext context;

	public PoolProcessObject(MessageProcessor processor, MessageContext context) {
		this.processor = processor;
		this.context = context;
	}

	public MessageProcessor getProcessor() {
		return processor;
	}

	public MessageContext getContext() {
		return context;
	}
}
