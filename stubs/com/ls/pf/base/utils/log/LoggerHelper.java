/*
 * Stand-in for the logger of the library com.ls.pf.base.utils, which no registry serves:
 * hands on to java.util.logging, debug being FINE.
 */
package com.ls.pf.base.utils.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LoggerHelper {

	private LoggerHelper() {
	}

	public static ILogger getLogger(Class<?> type) {
		final Logger logger = Logger.getLogger(type.getName());
		return new ILogger() {
			public boolean isInfoEnabled() {
				return logger.isLoggable(Level.INFO);
			}

			public void info(String message) {
				logger.logp(Level.INFO, logger.getName(), null, message);
			}

			public boolean isDebugEnabled() {
				return logger.isLoggable(Level.FINE);
			}

			public void error(String message) {
				logger.logp(Level.SEVERE, logger.getName(), null, message);
			}
		};
	}
}
