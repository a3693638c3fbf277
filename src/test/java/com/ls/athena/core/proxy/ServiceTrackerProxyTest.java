/*
 * Tests ServiceTrackerProxy and the decorators DecoratedProxyProcessor and
 * DecoratedChainProxyProcessor against a Felix framework started fresh before each test and
 * stopped after it. Each test makes a proxy for a service type, with an optional serviceType
 * filter, and gives it the framework's bundle context. It opens the proxy directly or through a
 * decorator, then registers or unregisters services. The assertions check what the proxy returns,
 * what it tells its owner, and which lifecycle calls reach the tracked processors.
 */
package com.ls.athena.core.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ls.athena.core.ForwardNameAwareProcessor;
import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.athena.core.ProcessorFactory;
import com.ls.athena.core.RecordingProcessor;
import com.ls.athena.core.ServiceChangeAware;
import com.ls.athena.core.chain.ChainMessageProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

/**
 * The OSGi service jobs in an embedded Felix framework; services are registered on its system
 * bundle as another bundle would register them.
 */
class ServiceTrackerProxyTest {

	/**
	 * The type name used both to register the test services and as the type the proxies track.
	 */
	private static final String FORWARD = ForwardNameAwareProcessor.class.getName();

	private Felix framework;
	private BundleContext context;

	/**
	 * Records what a proxy tells its owner.
	 */
	static class Owner implements ServiceChangeAware {

		final List<String> events = new CopyOnWriteArrayList<String>();

		public void serviceSet(String name) {
			events.add("set " + name);
		}

		public void serviceUnSet(String name) {
			events.add("unset " + name);
		}
	}

	@BeforeEach
	void startFramework() throws Exception {
		Map<String, Object> config = new HashMap<String, Object>();
		// A storage folder under target, cleaned when the framework first initializes, so each run
		// starts with no bundles left from the last one.
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-test");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = new Felix(config);
		framework.start();
		context = framework.getBundleContext();
	}

	@AfterEach
	void stopFramework() throws Exception {
		framework.stop();
		// The wait is capped at ten seconds, so a framework that does not stop cannot hold up the
		// test run.
		framework.waitForStop(10000);
	}

	/**
	 * properties are read in pairs, key then value, so ("serviceName", "a") puts serviceName=a
	 * into the registration's dictionary.
	 */
	private ServiceRegistration<?> register(String type, Object service, String... properties) {
		Hashtable<String, Object> dictionary = new Hashtable<String, Object>();
		for (int i = 0; i < properties.length; i += 2) {
			dictionary.put(properties[i], properties[i + 1]);
		}
		return context.registerService(type, service, dictionary);
	}

	/**
	 * In these tests a null serviceType admits services with and without a serviceType property.
	 */
	private ServiceTrackerProxy proxy(String type, String serviceType) {
		ServiceTrackerProxy proxy = new ServiceTrackerProxy(type, serviceType);
		proxy.setBundleContext(context);
		return proxy;
	}

	/**
	 * The owner is set before open, so it is already in place when open finds services that are
	 * registered beforehand.
	 */
	private ServiceTrackerProxy open(ServiceTrackerProxy proxy) {
		proxy.setOwner(new Owner());
		proxy.open();
		return proxy;
	}

	/**
	 * The forward name is set before start, and the service events show "forward next" before
	 * "start". So the decorator passes its forward name to each processor it gets and then starts
	 * it.
	 */
	private <T extends DecoratedProxyProcessor> T decorate(T decorator, ServiceTrackerProxy proxy) throws Exception {
		decorator.setServiceProxy(proxy);
		decorator.setForwardName("next");
		decorator.start();
		return decorator;
	}

	@Test
	void theDecoratorStartsTheArrivingServiceDelegatesToItAndStopsIt() throws Exception {
		// Trace: the service arrives after the decorator has started, so it gets "forward next"
		// and "start". process delegates to it and returns its "result", and the decorator's stop
		// stops it.
		DecoratedProxyProcessor decorator = decorate(new DecoratedProxyProcessor(), proxy(FORWARD, null));
		RecordingProcessor service = new RecordingProcessor("result");
		register(FORWARD, service);
		assertEquals("result", decorator.process(new MessageContext("m")));
		decorator.stop();
		// With the tracker closed, a service arriving later no longer restarts the processor.
		register(FORWARD, new RecordingProcessor(null), "serviceName", "late");
		assertEquals(Arrays.asList("forward next", "start", "process m", "stop"), service.events);
	}

	@Test
	void aProcessorFactoryServiceIsUsedThroughTheProcessorItMakes() throws Exception {
		RecordingProcessor made = new RecordingProcessor("result");
		// The factory is registered before the proxy opens, so the proxy finds it already present.
		// The made processor, not the factory, gets the forward name, the start and the message.
		register(ProcessorFactory.class.getName(), (ProcessorFactory) () -> made);
		DecoratedProxyProcessor decorator = decorate(new DecoratedProxyProcessor(), proxy(ProcessorFactory.class.getName(), null));
		assertEquals("result", decorator.process(new MessageContext("m")));
		assertEquals(Arrays.asList("forward next", "start", "process m"), made.events);
	}

	@Test
	void servicesAreFoundByNameTheUnnamedOneIsTheDefaultAndNullNeedsExactlyOne() {
		ServiceTrackerProxy proxy = proxy(FORWARD, null);
		Owner owner = new Owner();
		proxy.setOwner(owner);
		proxy.open();
		// With no service tracked, a null name has nothing to return and throws.
		assertThrows(RuntimeException.class, () -> proxy.getService(null));

		MessageProcessor a = new RecordingProcessor(null), b = new RecordingProcessor(null);
		register(FORWARD, a, "serviceName", "a");
		// A single tracked service is returned for a null name even though it has a name of its
		// own.
		assertSame(a, proxy.getService(null));
		register(FORWARD, b, "serviceName", "b");
		register(FORWARD, new RecordingProcessor(null));
		// With three services tracked, a null name matches more than one and throws.
		assertThrows(RuntimeException.class, () -> proxy.getService(null));
		assertSame(a, proxy.getService("a"));
		assertSame(b, proxy.getService("b"));
		// The owner gets each service's serviceName as it arrives, and null for the one registered
		// without a name.
		assertEquals(Arrays.asList("set a", "set b", "set null"), owner.events);
	}

	@Test
	void filterServiceNamesAndServiceTypeLeaveOtherServicesOut() {
		ServiceTrackerProxy byName = proxy(FORWARD, null);
		// Set before open. The assertions below show that the filter "A" admits the service named
		// "a" and leaves "b" out.
		byName.setFilterServiceNames(Arrays.asList("A"));
		ServiceTrackerProxy byType = open(proxy(FORWARD, "x"));
		ServiceTrackerProxy nullType = open(proxy(FORWARD, "NULL"));
		ServiceTrackerProxy emptyType = open(proxy(FORWARD, ""));
		open(byName);

		MessageProcessor a = new RecordingProcessor(null);
		register(FORWARD, a, "serviceName", "a", "serviceType", "x");
		register(FORWARD, new RecordingProcessor(null), "serviceName", "b", "serviceType", "y");
		assertEquals(Arrays.asList(a), new ArrayList<Object>(byName.getServices()));
		assertEquals(Arrays.asList(a), new ArrayList<Object>(byType.getServices()));
		// "NULL" and the empty string filter nothing, so both services are tracked.
		assertEquals(2, nullType.getServices().size());
		assertEquals(2, emptyType.getServices().size());
	}

	@Test
	void aNewServiceUnderANameInUseStopsTheOldProcessorAndStartsTheNewOne() throws Exception {
		ServiceTrackerProxy proxy = proxy(FORWARD, null);
		// This test relies on removeWhenStop being true; the parameterized test below shows what
		// unregistering does without it.
		proxy.setRemoveWhenStop(true);
		DecoratedProxyProcessor decorator = decorate(new DecoratedProxyProcessor(), proxy);
		RecordingProcessor old = new RecordingProcessor("old");
		RecordingProcessor replacement = new RecordingProcessor("new");
		ServiceRegistration<?> oldRegistration = register(FORWARD, old, "serviceName", "a");
		// A second service under the name "a" replaces the first. The old processor is stopped and
		// the new one is set up and started in its place.
		register(FORWARD, replacement, "serviceName", "a");
		// The replaced service leaving takes nothing with it.
		oldRegistration.unregister();
		// The old processor got no second "stop" when it was unregistered.
		assertEquals(Arrays.asList("forward next", "start", "stop"), old.events);
		assertEquals("new", decorator.process(new MessageContext("m")));
		assertEquals(Arrays.asList("forward next", "start", "process m"), replacement.events);
	}

	@ParameterizedTest(name = "removeWhenStop={0}")
	@ValueSource(booleans = { true, false })
	void unregisteringUnsetsTheServiceOnlyWithRemoveWhenStop(boolean removeWhenStop) throws Exception {
		ServiceTrackerProxy proxy = proxy(FORWARD, null);
		proxy.setRemoveWhenStop(removeWhenStop);
		decorate(new DecoratedProxyProcessor(), proxy);
		RecordingProcessor service = new RecordingProcessor(null);
		register(FORWARD, service).unregister();
		if (removeWhenStop) {
			assertEquals(Arrays.asList("forward next", "start", "stop"), service.events);
			assertEquals(0, proxy.getServices().size());
		} else {
			assertEquals(Arrays.asList("forward next", "start"), service.events);
			assertEquals(1, proxy.getServices().size());
		}
	}

	@Test
	void theChainAwareDecoratorHandsItsChainOnAfterTheForwardName() throws Exception {
		// A chain with no processors, needed only as an object the decorator hands on.
		ChainMessageProcessor chain = new ChainMessageProcessor("first") {
			protected MessageProcessor doGetProcessor(String name) {
				return null;
			}

			protected void putProcessor(String forwardName, MessageProcessor processor) {
			}
		};
		DecoratedChainProxyProcessor decorator = new DecoratedChainProxyProcessor();
		decorator.setChainProcessor(chain);
		decorate(decorator, proxy(FORWARD, null));
		RecordingProcessor service = new RecordingProcessor(null);
		register(FORWARD, service);
		// The chain reaches the service after the forward name and before start.
		assertEquals(Arrays.asList("forward next", "chain", "start"), service.events);
		assertSame(chain, service.chain);
	}
}
