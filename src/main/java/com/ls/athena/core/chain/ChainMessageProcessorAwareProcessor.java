package com.ls.athena.core.chain;

import com.ls.athena.core.ForwardNameAwareProcessor;

/**
 * A processor that is told the chain it belongs to.
 */
public interface ChainMessageProcessorAwareProcessor extends ForwardNameAwareProcessor {

	/**
	 * The chain decorator calls this after setForwardName and before start.
	 */
	void setChainProcessor(ChainMessageProcessor chainProcessor);
}
