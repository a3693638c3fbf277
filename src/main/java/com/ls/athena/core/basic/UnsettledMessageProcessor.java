package com.ls.athena.core.basic;

import com.ls.athena.core.MessageContext;

/**
 * A processor that first asks whether it can process a message, and always returns its forward
 * name.
 */
public abstract class UnsettledMessageProcessor extends BasicMessageProcessor {

	protected abstract boolean doCanProcess(MessageContext context) throws Exception;

	public abstract int exProcess(MessageContext context) throws Exception;

	public String process(MessageContext context) throws Exception {
		if (doCanProcess(context)) {
			// The int result is ignored; the forward name is returned whether or not the message
			// was processed.
			exProcess(context);
		}
		return getForwardName();
	}
}
