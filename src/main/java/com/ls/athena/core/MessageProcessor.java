package com.ls.athena.core;

/**
 * 消息处理者
 */
public interface MessageProcessor {

	/**
	 * Processes the message.
	 * @param context the message
	 * @return the name of the next processor, or null when there is none
	 * @throws Exception
	 */
	String process(MessageContext context) throws Exception;
}
