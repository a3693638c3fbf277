/*
 * Test processor that adds one entry to events for each call of process, setForwardName,
 * setChainProcessor, start or stop, and for process also notes the thread's name. Tests compare
 * these lists to check which calls arrived, in what order and on which thread.
 */
package com.ls.athena.core;

import com.ls.athena.core.basic.BasicMessageProcessor;
import com.ls.athena.core.chain.ChainMessageProcessor;
import com.ls.athena.core.chain.ChainMessageProcessorAwareProcessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records what is done to it, and returns the name it was given from process.
 */
public class RecordingProcessor extends BasicMessageProcessor implements ChainMessageProcessorAwareProcessor {

	/**
	 * Copy-on-write lists, so pool threads and OSGi callbacks can add entries while the test
	 * thread reads them.
	 */
	public final List<String> events = new CopyOnWriteArrayList<String>();
	public final List<String> threads = new CopyOnWriteArrayList<String>();
	public ChainMessageProcessor chain;
	private final String result;

	public RecordingProcessor(String result) {
		this.result = result;
	}

	/**
	 * Returns the constructor's result and not the forward name, so each test decides which name a
	 * chain or decorator sees next.
	 */
	public String process(MessageContext context) throws Exception {
		events.add("process " + context.getContent());
		threads.add(Thread.currentThread().getName());
		return result;
	}

	public void setForwardName(String forwardName) {
		events.add("forward " + forwardName);
		// Passes the name on to the base class as well as recording it.
		super.setForwardName(forwardName);
	}

	public void setChainProcessor(ChainMessageProcessor chain) {
		events.add("chain");
		this.chain = chain;
	}

	public void start() {
		events.add("start");
	}

	public void stop() {
		events.add("stop");
	}
}
