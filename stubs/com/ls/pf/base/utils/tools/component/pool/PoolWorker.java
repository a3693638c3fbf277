/*
 * Stand-in for the thread pools of the library com.ls.pf.base.utils, which no registry serves:
 * the worker each pool thread makes from the pool's worker class.
 */
package com.ls.pf.base.utils.tools.component.pool;

public interface PoolWorker {

	/**
	 * Given the pool's param once, when the worker is made.
	 */
	void setParam(Object param);

	void doWork(Object work);
}
