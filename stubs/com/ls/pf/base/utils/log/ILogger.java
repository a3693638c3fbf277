/*
 * Stand-in for the logger of the library com.ls.pf.base.utils, which no registry serves:
 * only the members this project calls.
 */
package com.ls.pf.base.utils.log;

public interface ILogger {

	boolean isInfoEnabled();

	void info(String message);

	boolean isDebugEnabled();

	void error(String message);
}
