/*
 * Stand-in for the thread pools of the library com.ls.pf.base.utils, which no registry serves.
 */
package com.ls.pf.base.utils.tools.component.pool;

/**
 * Starts threads as work comes, up to maxThreadCount, and lets a thread that stays idle end.
 */
public class DynamicThreadPool extends ThreadPool {

	public DynamicThreadPool(int maxThreadCount, Class<? extends PoolWorker> workerClass, Object param) {
		this(null, maxThreadCount, workerClass, param);
	}

	public DynamicThreadPool(String name, int maxThreadCount, Class<? extends PoolWorker> workerClass, Object param) {
		super(name, maxThreadCount, workerClass, param);
		executor.allowCoreThreadTimeOut(true);
	}
}
