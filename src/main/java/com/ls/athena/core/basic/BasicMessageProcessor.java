/*
 * Base class for message processors that keeps the name of the next step, which is null until set.
 * It gives empty start and stop hooks for subclasses to override.
 */
package com.ls.athena.core.basic;

import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.ProcessorEvent;

/**
 * 业务处理类，处理消息的基类。
 * @see MessageProcessor
 */
public abstract class BasicMessageProcessor implements MessageProcessor,ProcessorEvent {
	
	private String forwardName;
	
	/**
	 * 设置消息处理者的下一流程名字
	 * @param forwardName
	 */
	public void setForwardName(String forwardName) {
		this.forwardName = forwardName;
	}
	
	
	/**
	 * 取得消息处理者的下一流程名字
	 * @return 下一流程名字
	 */
	public String getForwardName() {
		return forwardName;
	}
	
	public void start() throws Exception{
	}
	
	public void stop() throws Exception {
	}
}
