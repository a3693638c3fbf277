/*
 * Forwards process calls to a processor obtained from an OsgiServiceProxy and caches it. When the
 * proxy reports a service set, the cached processor gets this object's forward name and is
 * started. When a service is unset, it is stopped and the cache is cleared, so the next call
 * resolves again. start opens the proxy, and stop stops the current processor before closing the
 * proxy.
 */
package com.ls.athena.core.proxy;

import com.ls.athena.core.ForwardNameAwareProcessor;
import com.ls.athena.core.MessageContext;
import com.ls.athena.core.OsgiServiceProxy;
import com.ls.athena.core.ProcessorFactory;
import com.ls.athena.core.ServiceChangeAware;
import com.ls.athena.core.basic.BasicMessageProcessor;

/**
 * 装饰者,通过装饰真正的能完成业务处理的易用处理者，最大化的封装OSGi服务
 * @see ServiceTrackerProxy 能使用的的服务代理，封现基于ServiceTracker的OSGi服务；
 * <br>最大化的封装OSGi服务，提供OSGi功能。
 * @see ForwardNameAwareProcessor
 */
public class DecoratedProxyProcessor extends BasicMessageProcessor implements ServiceChangeAware {

	private OsgiServiceProxy serviceProxy = null;
	private volatile ForwardNameAwareProcessor processor = null;
	
	public OsgiServiceProxy getServiceProxy() {
		return serviceProxy;
	}
	/**
	 * Registers this object as owner so the proxy can call serviceSet and serviceUnSet. It must
	 * run before any other method, since they use serviceProxy and getProcessor locks on it.
	 */
	public void setServiceProxy(OsgiServiceProxy serviceProxy) {
		this.serviceProxy = serviceProxy;
		this.serviceProxy.setOwner(this);
	}
	
	/**
	 * Double-checked locking on the volatile field. getService(null) asks for the default service,
	 * and a ProcessorFactory result is replaced by the processor it makes.
	 */
	protected ForwardNameAwareProcessor getProcessor(){
		if (processor == null) {
			synchronized (serviceProxy) {
				if (processor == null) {
					Object obj = serviceProxy.getService(null);
					if (obj instanceof ProcessorFactory) {
						processor = (ForwardNameAwareProcessor)((ProcessorFactory)obj).getProcessor();
					}else {						
						processor = (ForwardNameAwareProcessor)obj;
					}
				}
			}
		}
		return processor;
	}
	
	protected void onProcessorSet() {
		getProcessor().setForwardName(getForwardName());
	}

	protected void onProcessorUnset() {
		// Clearing the cache makes the next call resolve the service again. The lock keeps a
		// resolution under way from caching the old processor after the clear.
		synchronized (serviceProxy) {
			processor = null;
		}
	}
	
	@Override
	public String process(MessageContext context) throws Exception {
		ForwardNameAwareProcessor processor = getProcessor();
		// A null resolution is reported as a RuntimeException instead of a NullPointerException.
		if (processor != null) {
			return processor.process(context);
		} else {
			throw new RuntimeException("需要使用的服务没有注册，或者没有启动!");
		}
	}

	@Override
	public final void start() throws Exception {
		serviceProxy.open();
	}

	@Override
	public final void stop() throws Exception{
		// Errors from stopping the processor are discarded so that the proxy is always closed.
		try {
			ForwardNameAwareProcessor processor = getProcessor();
			if (processor != null) {
				processor.stop();
			}
		} catch (Exception e) {}
		serviceProxy.close();
	}
	
	@Override
	public final void serviceSet(String name) {
		// Resolves and caches the new processor before the forward name is passed on. Any failure
		// in set-up or start is rethrown unchecked.
		ForwardNameAwareProcessor processor = getProcessor();
		try {
			onProcessorSet();
			processor.start();
		} catch (Exception e) {
			throw new RuntimeException("启动失败!",e);
		}	
	}

	@Override
	public final void serviceUnSet(String name) {
		// The processor is stopped before the cache is cleared, so the instance stopped is the one
		// that was cached.
		ForwardNameAwareProcessor processor = getProcessor();
		try {
			processor.stop();
			onProcessorUnset();
		} catch (Exception e) {
			throw new RuntimeException("关闭失败!",e);
		}
	}
}
