/*
 * Checks StartProcessListener in a Spring context. Refresh starts every ProcessorEvent bean, and a
 * bean whose start throws does not keep the other from starting. Close stops both beans, the
 * failed one included.
 */
package com.ls.athena.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

class StartProcessListenerTest {

	@Test
	void refreshStartsEveryProcessorEvenPastAFailingOneAndCloseStopsThem() {
		// Records its start and then throws, so the test can tell that start was reached for this
		// bean before the failure.
		RecordingProcessor failing = new RecordingProcessor(null) {
			public void start() {
				super.start();
				throw new IllegalStateException("启动失败");
			}
		};
		RecordingProcessor other = new RecordingProcessor(null);
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean(StartProcessListener.class);
		context.registerBean("failing", RecordingProcessor.class, () -> failing);
		context.registerBean("other", RecordingProcessor.class, () -> other);

		context.refresh();
		assertEquals(Arrays.asList("start"), failing.events);
		assertEquals(Arrays.asList("start"), other.events);

		context.close();
		assertEquals(Arrays.asList("start", "stop"), failing.events);
		assertEquals(Arrays.asList("start", "stop"), other.events);
	}
}
