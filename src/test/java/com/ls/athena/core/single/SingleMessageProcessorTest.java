/*
 * Tests SingleMessageProcessor, which reads the "type" property of a message and sends the message
 * to the processor mapped under that value. It returns that processor's result, or its own forward
 * name when the result is null. Start and stop are passed on to the delegates that have a
 * lifecycle.
 */
package com.ls.athena.core.single;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.RecordingProcessor;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SingleMessageProcessorTest {

	private final RecordingProcessor forwarding = new RecordingProcessor("next");
	private final RecordingProcessor ending = new RecordingProcessor(null);
	private final SingleMessageProcessor single = newSingle();

	private SingleMessageProcessor newSingle() {
		Map<String, MessageProcessor> processors = new LinkedHashMap<String, MessageProcessor>();
		processors.put("a", forwarding);
		processors.put("b", ending);
		// A lambda has no start or stop, so the lifecycle test expects calls only on the two
		// recording processors.
		processors.put("plain", context -> null);
		SingleMessageProcessor single = new SingleMessageProcessor(processors);
		single.setSelectProperty("type");
		single.setForwardName("end");
		return single;
	}

	private static MessageContext message(String type, String text) {
		MessageContext context = new MessageContext(text);
		context.setProperty("type", type);
		return context;
	}

	@Test
	void routesByThePropertyAndFallsBackToItsOwnForwardName() throws Exception {
		// Trace: "a" selects forwarding, whose result "next" is returned as it is.
		assertEquals("next", single.process(message("a", "x")));
		// "b" selects ending, which returns null, so the router returns its own forward name
		// "end".
		assertEquals("end", single.process(message("b", "y")));
		assertEquals(Arrays.asList("process x"), forwarding.events);
		assertEquals(Arrays.asList("process y"), ending.events);
	}

	@Test
	void anUnknownNameOrAMissingPropertyThrows() {
		// Both an unmapped type "c" and a message with no type property throw, and no delegate is
		// called.
		assertThrows(RuntimeException.class, () -> single.process(message("c", "x")));
		assertThrows(RuntimeException.class, () -> single.process(new MessageContext("x")));
	}

	@Test
	void startAndStopReachTheDelegatesThatAreProcessorEvents() throws Exception {
		single.start();
		single.stop();
		// Each recording delegate gets both calls, in order, even though the map also holds a
		// processor without a lifecycle.
		assertEquals(Arrays.asList("start", "stop"), forwarding.events);
		assertEquals(Arrays.asList("start", "stop"), ending.events);
	}
}
