/*
 * Holds the chain processor a step belongs to. It calls an overridable hook with the old and new
 * values before each change.
 */
package com.ls.athena.core.chain;

import com.ls.athena.core.basic.UnsettledMessageProcessor;

public abstract class ChainAwareMessageProcessor extends UnsettledMessageProcessor implements ChainMessageProcessorAwareProcessor {
	
	private ChainMessageProcessor chainProcessor;
	
	public final ChainMessageProcessor getChainProcessor() {
		return chainProcessor;
	}

	protected void onChainProcessorChanging(ChainMessageProcessor oldProcessor, ChainMessageProcessor newProcessor) {
		
	}
	
	final public void setChainProcessor(ChainMessageProcessor chainProcessor) {
		// The hook runs before the field changes, so getChainProcessor still returns the old value
		// inside it.
		onChainProcessorChanging(this.chainProcessor, chainProcessor);
		this.chainProcessor = chainProcessor;
	}
	
}
