/*
 * Tracks OSGi services by interface name, and optionally by serviceType property, keeping them in
 * a map keyed by each service's name property. When a service arrives under a name that holds
 * another object, the owner is told of an unset and then a set. With removeWhenStop on, removal of
 * the current service for a name unsets and removes it. The tracker is built in setBundleContext
 * and is opened by open only when an owner has been set. getService(null) returns the single
 * tracked service.
 */
package com.ls.athena.core.proxy;

import com.ls.athena.core.OsgiServiceProxy;
import com.ls.athena.core.ServiceChangeAware;
import com.ls.pf.base.utils.log.ILogger;
import com.ls.pf.base.utils.log.LoggerHelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.gemini.blueprint.context.BundleContextAware;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.springframework.beans.factory.BeanNameAware;

/**
 * 能使用的的服务代理，封现基于ServiceTracker的OSGi服务
 * 
 */
public final class ServiceTrackerProxy
								implements BundleContextAware,OsgiServiceProxy,BeanNameAware{

	private final ILogger logger = LoggerHelper.getLogger(ServiceTrackerProxy.class);
	
	/**
	 * Key for services with no name property. For these the owner is notified with a null name.
	 */
	private static final String DEFAULT_NAME = "_DEFAULT_NAME_";

	private String proxyClassName = null;
	private String serviceType = null;
	private String beanName = null;
	
	//service name
	private String serviceNameKey = "serviceName";
	/**
	 * While false, removed services stay in the map and the owner is not told of the removal.
	 */
	private boolean removeWhenStop = false;
	
	/**
	 * Null accepts every name. Otherwise a name must match one entry, ignoring case.
	 */
	private List<String> filterServiceNames = null;
	//servicetracker支持，启动关闭
	private Object owner = null;
	
	private ServiceTracker tracker = null;
	/**
	 * A concurrent map, so tracker callbacks and getService readers can use it at the same time.
	 */
	private Map<String, Object> proxyMap = null;
	
	
	public ServiceTrackerProxy(String proxyClassName) {
		this(proxyClassName,null);
	}
	
	public ServiceTrackerProxy(String proxyClassName,String serviceType) {
		this.proxyMap = new ConcurrentHashMap<String, Object>();
		this.proxyClassName = proxyClassName;
		this.serviceType = serviceType;
	}
	
	/**
	 * Null is ignored and the default key "serviceName" is kept.
	 */
	public void setServiceNameKey(String serviceNameKey) {
		if (serviceNameKey != null) {
			this.serviceNameKey = serviceNameKey;
		}
	}
	
	public void setFilterServiceNames(List<String> filterServiceNames) {
		this.filterServiceNames = filterServiceNames;
	}
	
	public void setRemoveWhenStop(boolean removeWhenStop) {
		this.removeWhenStop = removeWhenStop;
	}
	
	private boolean isValidValue(String serviceName) {
		if (filterServiceNames == null) {
			return true;
		}
		
		for (String value : filterServiceNames) {
			if (value.equalsIgnoreCase(serviceName)) {
				return true;
			}
		}
		return false;
	}

	private String getServiceType() {
		// Null, empty or "NULL" in any case all mean no serviceType filter.
		if (serviceType == null || "".equals(serviceType) || "NULL".equalsIgnoreCase(serviceType)) {
			return null;
		} else {
			return serviceType;
		}
	}
	
	private String getServiceName(String serviceName) {
		// String.valueOf on a missing property gives "null", which this maps to DEFAULT_NAME.
		if (serviceName == null || "null".equalsIgnoreCase(serviceName)) {
			return DEFAULT_NAME;
		} else {
			return serviceName;
		}
	}
	
	@Override
	public void setBundleContext(BundleContext context) {
		String type = getServiceType();
		Filter filter = null;
		try {
			if (type == null) {
				filter = context.createFilter("(objectClass=" + proxyClassName + ")");
			} else {
				// For interface X and type T the filter is (&(objectClass=X)(serviceType=T)).
				filter = context.createFilter("(&(objectClass=" + proxyClassName + ")(serviceType=" + type + "))");
			}
			// No customizer is passed; the overridden callbacks below handle adds and removals.
			this.tracker = new ServiceTracker(context, filter, null) {
				@SuppressWarnings("rawtypes")
				@Override
				public Object addingService(ServiceReference reference) {
					String serviceName = getServiceName(String.valueOf(reference.getProperty(serviceNameKey)));

					if (logger.isInfoEnabled()) {
						logger.info("当前bundle：" + this.context.getBundle().getSymbolicName() + "，bean:"
								+ beanName + "，有服务注入，服务接口：" + proxyClassName + "，服务类型：" + serviceType
								+ "，服务名称：" + serviceName);
					}

					// The service object is fetched here and returned so the tracker tracks it.
					// This happens even when the name is filtered out.
					Object proxyService = super.addingService(reference);
					// Services whose names fail the filter are tracked but never put in the map.
					if (isValidValue(serviceName)) {
						// 重复处理
						Object oldService = proxyMap.get(serviceName);
						// The same object arriving again causes no notification. Otherwise the
						// owner is told of the old service's unset before the new one is stored
						// and set.
						if (oldService != proxyService) {
							boolean hasName = !DEFAULT_NAME.equals(serviceName);
							if (oldService != null && owner instanceof ServiceChangeAware) {
								((ServiceChangeAware) owner).serviceUnSet(hasName ? serviceName : null);
							}

							proxyMap.put(serviceName, proxyService);
							if (proxyService != null && owner instanceof ServiceChangeAware) {
								((ServiceChangeAware) owner).serviceSet(hasName ? serviceName : null);
							}
						}
					}
					if (logger.isInfoEnabled()) {
						logger.info("当前bundle：" + this.context.getBundle().getSymbolicName() + "，bean:"
								+ beanName + "有服务注入,服务接口：" + proxyClassName + "，服务类型：" + serviceType
								+ "，服务名称：" + serviceName + ",服务成功注入!");
					}
					return proxyService;
				}

				@SuppressWarnings("rawtypes")
				@Override
				public void removedService(ServiceReference reference, Object service) {
					super.removedService(reference, service);
					if (removeWhenStop) {
						String serviceName = getServiceName(String.valueOf(reference.getProperty(serviceNameKey)));

						// Only the service that is leaving is unset and removed; a newer one under
						// the same name stays.
						Object oldService = proxyMap.get(serviceName);
						if (oldService == service) {
							if (owner instanceof ServiceChangeAware) {
								boolean hasName = !DEFAULT_NAME.equals(serviceName);
								((ServiceChangeAware) owner).serviceUnSet(hasName ? serviceName : null);
							}
						}
						// A two-argument remove deletes the entry only if it still maps to this
						// service.
						proxyMap.remove(serviceName, service);
					}
				}
			};
		} catch (InvalidSyntaxException e) {
			throw new RuntimeException("接口为：" + proxyClassName + ",服务类型为：" + type + "的服务代理监听失败!", e);
		}
	}
	
	public void close() {
		// Throws NullPointerException if setBundleContext has not run.
		tracker.close();
	}

	@Override
	public Object getService(String name) {
		if (name == null) {
			// Example: with services "a" and "b", a null name throws. With exactly one service, it
			// is returned whatever its name.
			if (proxyMap.size() == 1) {
				Object result = null;
				for (Object obj : proxyMap.values()) {
					result = obj;
				}
				return result;
			} else {
				throw new RuntimeException("要获取默认的服务超过1个或者没有!");
			}
		} else {
			return proxyMap.get(name);
		}
	}

	@Override
	public Collection<Object> getServices() {
		// Returns the map's live value view, so it reflects later adds and removals.
		return proxyMap.values();
	}
	public void open() {
		// Without an owner the tracker is never opened, so no services are tracked or reported.
		if (owner != null) {
			this.tracker.open();
			if(logger.isInfoEnabled()){
				logger.info("bean:" + beanName + " 启动监听!");
			}
		}
	}
	public void setOwner(Object owner) {
		this.owner = owner;
	}
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	
}
