/*
 * Routes each message to one of several named processors, picking the one named by a context
 * property under the configured key. process reads that name, looks it up in the map given at
 * construction and delegates, falling back to this processor's own forward name when the delegate
 * returns null. start and stop call the superclass first, then pass the event to each delegate
 * implementing ProcessorEvent. Without setSelectProperty every message fails.
 */
package com.ls.athena.core.single;

import com.ls.athena.core.ForwardNameAwareProcessor;
import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.ProcessorEvent;
import com.ls.athena.core.basic.BasicMessageProcessor;
import com.ls.pf.base.utils.log.ILogger;
import com.ls.pf.base.utils.log.LoggerHelper;

import java.util.Map;

/**
 * 单一的消息处理类
 * 
 * 由用户定义handler type属性自动选择调用
 * 
 * 
 */
public class SingleMessageProcessor extends BasicMessageProcessor implements ForwardNameAwareProcessor{

	/**
	 * Keys must match the values carried in the selected context property.
	 */
	private Map<String, MessageProcessor> processors = null;
	private String selectProperty = null;

	private final ILogger logger = LoggerHelper.getLogger(getClass());
	
	public SingleMessageProcessor(Map<String, MessageProcessor> processors) {
		super();
		this.processors = processors;
	}
	
	public void setSelectProperty(String selectProperty) {
		this.selectProperty = selectProperty;
	}

	/**
	 * 获取处理类的名称
	 * 
	 * @param context MessageContext
	 * @return String
	 * @throws Exception
	 */
	protected String getProcessorName(MessageContext context) throws Exception {
		String name = null;
		if (selectProperty != null) {// 如果设置了判断属性
			// A non-String property value makes this cast throw ClassCastException.
			name = (String) context.getProperty(selectProperty);
		}
		return name;
	}

	@Override
	public String process(MessageContext context) throws Exception {
		
		// 获取处理类的名字
		String name = getProcessorName(context);
		
		// 如果未找到处理类
		if (name == null) {
			// Only the payload's class name is logged, to identify the unroutable message.
			logger.error(context.getContent().getClass().getSimpleName());
			throw new RuntimeException("找不到处理类! 请检查配置或者检查发送的数据");
		}
		
		// 获取具体的处理类
		MessageProcessor processor = this.processors.get(name);
		if (processor == null) {
			logger.error(context.getContent().getClass().getSimpleName());
			throw new RuntimeException("找不到名称为："+ name +"的处理类，请检查配置或者检查发送的数据");
		}
		
		String forwardName = processor.process(context);
		// A null result means the delegate chose no route, so this processor's configured forward
		// name is used.
		if(forwardName==null)
			forwardName = this.getForwardName();
		
		return forwardName;
	}
	
	@Override
	public void start() throws Exception {
		// 如果不成功，则抛出异常，阻止应用启动
		super.start();
		
		 // An exception from any delegate ends the loop and propagates, so startup fails.
		 for(MessageProcessor p: this.processors.values()) {
			 if(p instanceof ProcessorEvent) {
				 ((ProcessorEvent) p).start();
			 }
		 }
		
	}
	

	@Override
	public void stop() throws Exception {
		super.stop();
		 // Delegates stop only after the superclass stop has returned normally.
		 for(MessageProcessor p: this.processors.values()) {
			 if(p instanceof ProcessorEvent) {
				 ((ProcessorEvent) p).stop();
			 }
		 }
	}
}
