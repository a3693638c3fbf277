/*
 * Stand-in for the thread pools of the library com.ls.pf.base.utils, which no registry serves:
 * real threads, handed on to java.util.concurrent.
 */
package com.ls.pf.base.utils.tools.component.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queues works to at most maxThreadCount threads; each thread runs them with its own worker, made
 * from the worker class and given param.
 */
public abstract class ThreadPool {

	protected final ThreadPoolExecutor executor;
	private final ThreadLocal<PoolWorker> workers;

	protected ThreadPool(String name, int maxThreadCount, final Class<? extends PoolWorker> workerClass, final Object param) {
		final String threadName = name == null ? workerClass.getSimpleName() : name;
		final AtomicInteger count = new AtomicInteger();
		this.executor = new ThreadPoolExecutor(maxThreadCount, maxThreadCount, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, threadName + "-" + count.incrementAndGet()));
		this.workers = ThreadLocal.withInitial(() -> {
			try {
				PoolWorker worker = workerClass.newInstance();
				worker.setParam(param);
				return worker;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("无法创建工作者：" + workerClass.getName(), e);
			}
		});
	}

	/**
	 * Queues the work; a closed pool refuses it.
	 * @return how many works wait in the queue
	 */
	public int performWork(Object work) {
		executor.execute(() -> workers.get().doWork(work));
		return executor.getQueue().size();
	}

	/**
	 * Refuses new work, lets queued work finish and waits for the threads to end.
	 */
	public void close() throws InterruptedException {
		executor.shutdown();
		executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
	}
}
