/*
 * A proxy processor whose resolved service also belongs to a chain. It keeps the chain processor
 * and passes it on, with the forward name, each time a service is set.
 */
package com.ls.athena.core.proxy;

import com.ls.athena.core.chain.ChainMessageProcessor;
import com.ls.athena.core.chain.ChainMessageProcessorAwareProcessor;

/**
 * 装饰者,通过装饰真正的能完成业务处理的易用处理者，最大化的封装OSGi服务
 * @see ServiceTrackerProxy 能使用的的服务代理，封现基于ServiceTracker的OSGi服务；
 * <br>最大化的封装OSGi服务，提供OSGi功能。
 * @see ForwardNameAwareProcessor
 */
public class DecoratedChainProxyProcessor extends DecoratedProxyProcessor implements ChainMessageProcessorAwareProcessor {

	private ChainMessageProcessor chainProcessor;
		
	public final ChainMessageProcessor getChainProcessor() {
		return chainProcessor;
	}

	protected void onChainProcessorChanging(ChainMessageProcessor oldProcessor, ChainMessageProcessor newProcessor) {
		
	}
	
	/**
	 * The hook sees the old value because the field is changed after it.
	 */
	final public void setChainProcessor(ChainMessageProcessor chainProcessor) {
		onChainProcessorChanging(this.chainProcessor, chainProcessor);
		this.chainProcessor = chainProcessor;
	}
	
	@Override
	protected ChainMessageProcessorAwareProcessor getProcessor() {
		// The cast throws ClassCastException if the resolved service does not implement
		// ChainMessageProcessorAwareProcessor.
		return (ChainMessageProcessorAwareProcessor) super.getProcessor();
	}
	
	@Override
	protected void onProcessorSet() {
		super.onProcessorSet();

		// This runs after the forward name is passed on. If the chain processor was not set before
		// the service arrived, null is passed.
		getProcessor().setChainProcessor(chainProcessor);
	}
}
