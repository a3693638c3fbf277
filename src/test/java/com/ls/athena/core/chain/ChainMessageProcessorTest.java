/*
 * Tests how ChainMessageProcessor follows processor names. MapChainProcessor gives it a map:
 * putProcessor stores a processor under a name and doGetProcessor looks it up.
 */
package com.ls.athena.core.chain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.RecordingProcessor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ChainMessageProcessorTest {

	/**
	 * The library's caller supplies where the chain's processors come from.
	 */
	static class MapChainProcessor extends ChainMessageProcessor {

		private final Map<String, MessageProcessor> processors = new HashMap<String, MessageProcessor>();

		MapChainProcessor(String defaultName) {
			super(defaultName);
		}

		protected MessageProcessor doGetProcessor(String name) {
			return processors.get(name);
		}

		protected void putProcessor(String forwardName, MessageProcessor processor) {
			processors.put(forwardName, processor);
		}
	}

	@Test
	void followsTheNamesUntilNullAndReturnsItsOwnForwardName() throws Exception {
		RecordingProcessor first = new RecordingProcessor("second");
		RecordingProcessor second = new RecordingProcessor(null);
		MapChainProcessor chain = new MapChainProcessor("first");
		chain.putProcessor("first", first);
		chain.putProcessor("second", second);
		chain.setForwardName("after");

		// Trace: with no name given, the chain starts at its default "first". That returns
		// "second", which returns null, so the chain ends and returns its own forward name
		// "after".
		assertEquals("after", chain.process(new MessageContext("m1")));
		// Given a starting name, the chain begins there, so "first" never sees m2.
		assertEquals("after", chain.process("second", new MessageContext("m2")));
		assertEquals(Arrays.asList("process m1"), first.events);
		assertEquals(Arrays.asList("process m1", "process m2"), second.events);
	}
}
