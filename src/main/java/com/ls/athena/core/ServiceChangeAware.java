package com.ls.athena.core;

/**
 * Told by an OsgiServiceProxy when a service is set or unset; the name is null for the default
 * service.
 */
public interface ServiceChangeAware {

	/**
	 * An owner gets one call per arriving service, in the order they register.
	 */
	void serviceSet(String name);

	void serviceUnSet(String name);
}
