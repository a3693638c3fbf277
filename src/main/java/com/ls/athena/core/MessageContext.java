package com.ls.athena.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The message being processed: its content and the named properties that processors read and set.
 */
public class MessageContext {

	private final Object content;
	/**
	 * A HashMap: setting a name again replaces its value, a missing name reads as null, and it is
	 * not synchronized.
	 */
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public MessageContext(Object content) {
		this.content = content;
	}

	public Object getContent() {
		return content;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
