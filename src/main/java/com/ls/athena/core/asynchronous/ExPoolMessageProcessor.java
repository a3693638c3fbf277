/*
 * Passes each message to a thread pool whose workers are built around a wrapped processor. The
 * pool is built lazily on the first exProcess call. The isDynamic flag chooses a dynamic or a
 * static pool, and poolName, if set by then, names it. start and stop forward to the wrapped
 * processor when it is a ProcessorEvent, and stop also closes the pool once it exists.
 */
package com.ls.athena.core.asynchronous;

import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.ProcessorEvent;
import com.ls.athena.core.basic.UnsettledMessageProcessor;
import com.ls.pf.base.utils.tools.component.pool.DynamicThreadPool;
import com.ls.pf.base.utils.tools.component.pool.StaticThreadPool;
import com.ls.pf.base.utils.tools.component.pool.ThreadPool;

public class ExPoolMessageProcessor extends UnsettledMessageProcessor {

	MessageProcessor processor;
	int minThreadCount;
	int maxThreadCount;
	boolean isDynamic;
	private volatile ThreadPool pool;
	private String poolName;
	
	/**
	 * The minimum thread count defaults to 0.
	 */
	public ExPoolMessageProcessor(MessageProcessor processor,int maxThreadCount) {
		this(processor, 0,maxThreadCount);
	}
	/**
	 * Without the flag a static pool is used.
	 */
	public ExPoolMessageProcessor(MessageProcessor processor,int minThreadCount,int maxThreadCount) {
		this(processor, minThreadCount, maxThreadCount, false);
	}
	public ExPoolMessageProcessor(MessageProcessor processor,int minThreadCount,int maxThreadCount,boolean isDynamic) {
		this.processor = processor;
		this.minThreadCount = minThreadCount;
		this.maxThreadCount = maxThreadCount;
		this.isDynamic = isDynamic;
	}
	
		
	public String getPoolName() {
		return poolName;
	}
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	/**
	 * Double-checked locking on the volatile field lets concurrent first callers build only one
	 * pool. setPoolName has effect only if called before this first runs.
	 */
	private ThreadPool getPool() throws Exception {
		if (pool == null) {
			synchronized (this) {
				if (pool == null) {
					if (isDynamic) {
						if (poolName == null) {
							pool = new DynamicThreadPool(maxThreadCount,MessageProcessPoolWorker.class, processor);
						} else {
							pool = new DynamicThreadPool(poolName,maxThreadCount,MessageProcessPoolWorker.class, processor);
						}
					}else{
						if (poolName == null){
							pool = new StaticThreadPool(maxThreadCount, MessageProcessPoolWorker.class, processor);
						}else{
							pool = new StaticThreadPool(poolName,maxThreadCount, MessageProcessPoolWorker.class, processor);
						}
					}
					
				}
			}
		}
		return pool;
	}
	
	
	/**
	 * Subclasses can override this to pick a processor per message, while the pool stays built
	 * around the wrapped one.
	 */
	protected MessageProcessor getProcessor(MessageContext context) throws Exception{
		return processor;
	}
	
	/**
	 * Final and always true, so every message is accepted here.
	 */
	final protected boolean doCanProcess(MessageContext context) throws Exception {
		return true;
	}
	
	public int exProcess(MessageContext context) throws Exception {
		// When the chosen processor is the wrapped one, the bare context goes to the pool.
		// Otherwise it is paired with its processor in a PoolProcessObject.
		if (getProcessor(context).equals(processor)) {
			return getPool().performWork(context);
		} else {
			return getPool().performWork(new PoolProcessObject(getProcessor(context), context));
		}
	}
			
	@Override
	public void start() throws Exception {
		super.start();
		if (processor instanceof ProcessorEvent) {
			((ProcessorEvent)processor).start();
		}
	}
	
	@Override
	public void stop() throws Exception {
		super.stop();
		// The pool is still null if no message was ever processed, so there is nothing to close.
		if (pool != null) {
			pool.close();
		}
		if (processor instanceof ProcessorEvent) {
			((ProcessorEvent)processor).stop();
		}
	}
	
}
