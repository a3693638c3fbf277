package com.ls.athena.example;

import com.ls.athena.core.ForwardNameAwareProcessor;
import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.basic.BasicMessageProcessor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.eclipse.gemini.blueprint.context.support.BundleContextAwareProcessor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Does the host's part: starts an embedded Felix framework, registers a processor service on it as
 * another bundle would, and builds the Spring context of example.xml with the framework's bundle
 * context handed to BundleContextAware beans. Each line of standard input, {@code <type> <text>},
 * goes to the router.
 */
public class Example {

	/**
	 * Prints which processor handled which text, on which thread.
	 */
	public static class PrintingProcessor extends BasicMessageProcessor implements ForwardNameAwareProcessor {

		private final String name;

		public PrintingProcessor(String name) {
			this.name = name;
		}

		public String process(MessageContext context) {
			System.out.println(name + " handled \"" + context.getContent() + "\" on thread " + Thread.currentThread().getName());
			return getForwardName();
		}
	}

	public static void main(String[] args) throws Exception {
		Map<String, Object> config = new HashMap<String, Object>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-example");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Felix framework = new Felix(config);
		framework.start();
		BundleContext bundleContext = framework.getBundleContext();
		// Null properties, so the service has no serviceName.
		bundleContext.registerService(ForwardNameAwareProcessor.class, new PrintingProcessor("OSGi service"), null);

		GenericXmlApplicationContext context = new GenericXmlApplicationContext();
		// Added before load and refresh, so that BundleContextAware beans get the bundle context
		// when they are created.
		context.getBeanFactory().addBeanPostProcessor(new BundleContextAwareProcessor(bundleContext));
		context.load("classpath:com/ls/athena/example/example.xml");
		context.refresh();

		MessageProcessor router = context.getBean("router", MessageProcessor.class);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			// Splits at the first run of whitespace: "a hello  world" gives type "a" and text
			// "hello  world", with its spaces kept.
			String[] words = line.trim().split("\\s+", 2);
			// A blank line gives one empty word and is skipped.
			if (words[0].isEmpty()) {
				continue;
			}
			// A line with only a type sends empty text.
			MessageContext message = new MessageContext(words.length > 1 ? words[1] : "");
			message.setProperty("type", words[0]);
			try {
				System.out.println(line + " -> forward name " + router.process(message));
			} catch (Exception e) {
				// A failing message is reported and the loop goes on.
				System.out.println(line + " -> " + e.getMessage());
			}
		}
		// The context closes first, so its processors stop before the framework that holds their
		// services.
		context.close();
		framework.stop();
		framework.waitForStop(10000);
	}
}
