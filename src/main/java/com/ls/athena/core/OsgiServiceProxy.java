package com.ls.athena.core;

import java.util.Collection;

/**
 * Tracks OSGi services for an owner, which is told of their arrival and departure when it is a
 * ServiceChangeAware.
 */
public interface OsgiServiceProxy {

	void setOwner(Object owner);

	/**
	 * @param name the service name, or null for the only service tracked
	 */
	Object getService(String name);

	Collection<Object> getServices();

	/**
	 * The tests set the owner before open, so every arrival reaches it.
	 */
	void open();

	void close();
}
