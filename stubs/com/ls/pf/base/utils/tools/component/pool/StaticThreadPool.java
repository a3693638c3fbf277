/*
 * Stand-in for the thread pools of the library com.ls.pf.base.utils, which no registry serves.
 */
package com.ls.pf.base.utils.tools.component.pool;

/**
 * Keeps maxThreadCount threads from the start.
 */
public class StaticThreadPool extends ThreadPool {

	public StaticThreadPool(int maxThreadCount, Class<? extends PoolWorker> workerClass, Object param) {
		this(null, maxThreadCount, workerClass, param);
	}

	public StaticThreadPool(String name, int maxThreadCount, Class<? extends PoolWorker> workerClass, Object param) {
		super(name, maxThreadCount, workerClass, param);
		executor.prestartAllCoreThreads();
	}
}
