/*
 * Tests ExPoolMessageProcessor, which hands each message to a pool thread and returns its own
 * forward name at once. One test runs a static and a dynamic pool and checks the threads' names
 * and what stop does. The other overrides getProcessor to pick a processor for each message.
 */
package com.ls.athena.core.asynchronous;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.RecordingProcessor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.RejectedExecutionException;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

class ExPoolMessageProcessorTest {

	@ParameterizedTest(name = "dynamic={0}")
	@ValueSource(booleans = { false, true })
	void runsTheWrappedProcessorOnPoolThreadsAndStopClosesThePoolFirst(boolean dynamic) throws Exception {
		RecordingProcessor wrapped = new RecordingProcessor(null);
		ExPoolMessageProcessor pool = new ExPoolMessageProcessor(wrapped, 1, 2, dynamic);
		pool.setPoolName("athena");
		pool.setForwardName("next");
		pool.start();
		for (int i = 0; i < 6; i++) {
			// The call returns the pool's forward name "next" at once, not the wrapped processor's
			// null, because processing happens later on a pool thread.
			assertEquals("next", pool.process(new MessageContext("m" + i)));
		}
		pool.stop();

		// The first entry is the wrapped start and the last is stop, with all six process entries
		// between them. So stop lets queued messages finish before it stops the wrapped processor.
		// The six are compared as a set because pool threads may take them in any order.
		assertEquals("start", wrapped.events.get(0));
		assertEquals(new HashSet<String>(Arrays.asList("process m0", "process m1", "process m2", "process m3", "process m4", "process m5")),
				new HashSet<String>(wrapped.events.subList(1, 7)));
		assertEquals("stop", wrapped.events.get(7));
		for (String thread : wrapped.threads) {
			// ThreadPool names each thread as the pool name, a dash and a counter, so "athena"
			// gives "athena-1", "athena-2" and so on.
			assertTrue(thread.startsWith("athena-"), thread);
		}
		// Once stopped, the pool's executor is shut down and refuses new work.
		assertThrows(RejectedExecutionException.class, () -> pool.process(new MessageContext("late")));
	}

	@Test
	void runsTheProcessorASubclassChoosesAndGoesOnPastOneThatThrows() throws Exception {
		RecordingProcessor wrapped = new RecordingProcessor(null);
		RecordingProcessor chosen = new RecordingProcessor(null);
		// Built without start, which is why the wrapped events hold no "start" entry.
		ExPoolMessageProcessor pool = new ExPoolMessageProcessor(wrapped, 1) {
			protected MessageProcessor getProcessor(MessageContext context) {
				if ("fail".equals(context.getContent())) {
					// A processor that throws is logged by the worker, and the messages queued
					// after it are still processed.
					return c -> {
						throw new IllegalStateException("处理失败");
					};
				}
				return "chosen".equals(context.getContent()) ? chosen : wrapped;
			}
		};
		pool.process(new MessageContext("fail"));
		pool.process(new MessageContext("chosen"));
		pool.process(new MessageContext("plain"));
		pool.stop();

		assertEquals(Arrays.asList("process chosen"), chosen.events);
		// Only the wrapped processor gets "stop"; the one getProcessor picked for a single message
		// does not.
		assertEquals(Arrays.asList("process plain", "stop"), wrapped.events);
	}
}
