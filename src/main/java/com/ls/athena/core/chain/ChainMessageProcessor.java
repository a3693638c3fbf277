/*
 * Runs a chain of named steps. Starting from a name, it looks up that step's processor and runs
 * it, then uses the returned string as the next name until a step returns null. It then returns
 * the chain's own forward name.
 */
package com.ls.athena.core.chain;

import com.ls.athena.core.ForwardNameAwareProcessor;
import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.basic.BasicMessageProcessor;

import org.springframework.beans.factory.BeanNameAware;

public abstract class ChainMessageProcessor extends BasicMessageProcessor implements ForwardNameAwareProcessor, BeanNameAware {

	private String beanName;
	
	private String defaultName;
	
	public ChainMessageProcessor(String defaultName) {
		this.defaultName = defaultName;
	}
 	
	protected abstract MessageProcessor doGetProcessor(String name) throws Exception;
	
	protected abstract void putProcessor(String forwardName,MessageProcessor processor);
	
	/**
	 * Example: start at "a", step a returns "b", step b returns null, so the loop ends and
	 * getForwardName() is returned. A null lookup result makes this throw NullPointerException.
	 */
	final protected String doProcess(String name, MessageContext context) throws Exception {
		while (name != null) {
			name = doGetProcessor(name).process(context);
		}
		return getForwardName();
	}
	
	/**
	 * Starts from the default name given to the constructor.
	 */
	final public String process(MessageContext context) throws Exception {
		return doProcess(defaultName,context);
	}

	final public String process(String name,MessageContext context) throws Exception {
		return doProcess(name, context);
	}
	public String getBeanName() {
		return beanName;
	}
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
}
