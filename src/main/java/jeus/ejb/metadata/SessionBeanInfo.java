/*
 * Holds the metadata of one session bean. It records the session kind, the local and remote
 * business views, the remove, init and asynchronous methods, the singleton lock table, the startup
 * flags and the stateful timeout. The annotation processor fills it through the add and set
 * methods; the container then reads it through queries such as hasRemoteView and the JNDI name
 * builders. Those queries combine the business interfaces with the EJB 2.x homes kept by BeanInfo.
 */
package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jeus.ejb.EnterpriseBeanType;

/**
 * The metadata of a stateless, stateful or singleton session bean: its business views, remove
 * methods, concurrency locks and life-cycle settings.
 */
public class SessionBeanInfo extends BeanInfo {
	public enum SessionType {
		STATELESS, STATEFUL, SINGLETON
	}

	private SessionType sessionType;
	/**
	 * Both view sets keep interfaces in the order they were added, so JNDI registration sees them
	 * in that order.
	 */
	private final Set<BusinessInterface> localBusinessInterfaces = new LinkedHashSet<BusinessInterface>();
	private final Set<BusinessInterface> remoteBusinessInterfaces = new LinkedHashSet<BusinessInterface>();
	private boolean localBean;
	/** remove method -> retainIfException */
	private final Map<Method, Boolean> removeMethods = new HashMap<Method, Boolean>();
	private final LockAttrTable lockTable = new LockAttrTable();
	private boolean beanManagedConcurrency;
	private boolean initOnStartup;
	private final List<String> dependsOn = new ArrayList<String>();
	/** Stateful session timeout in milliseconds; negative for none (the bean's default). */
	private long sessionTimeout = -1;
	private final Set<Method> asynchronousMethods = new LinkedHashSet<Method>();
	private final Map<Method, String> initMethods = new HashMap<Method, String>();

	public SessionBeanInfo(String beanName, Class beanClass, SessionType sessionType) {
		super(beanName, beanClass, EnterpriseBeanType.SESSION);
		this.sessionType = sessionType;
		// Stateful instances are bound to one client, so the pool size inherited from BeanInfo is
		// set to zero.
		if (sessionType == SessionType.STATEFUL)
			ejbBeanPoolSize = 0;
	}

	public SessionType getSessionType() {
		return sessionType;
	}

	/**
	 * Changing the type here leaves ejbBeanPoolSize as the constructor set it.
	 */
	public void setSessionType(SessionType sessionType) {
		this.sessionType = sessionType;
	}

	public boolean isStateless() {
		return sessionType == SessionType.STATELESS;
	}

	public boolean isStateful() {
		return sessionType == SessionType.STATEFUL;
	}

	public boolean isSingleton() {
		return sessionType == SessionType.SINGLETON;
	}

	// business views

	public Set<BusinessInterface> getLocalBusinessInterfaces() {
		return localBusinessInterfaces;
	}

	public Set<BusinessInterface> getRemoteBusinessInterfaces() {
		return remoteBusinessInterfaces;
	}

	public void addLocalBusinessInterface(Class intf) {
		localBusinessInterfaces.add(new BusinessInterface(intf, false));
	}

	public void addRemoteBusinessInterface(Class intf) {
		remoteBusinessInterfaces.add(new BusinessInterface(intf, true));
	}

	public boolean isLocalBean() {
		return localBean;
	}

	public void setLocalBean(boolean localBean) {
		this.localBean = localBean;
	}

	@Override
	public boolean hasRemoteView() {
		// A remote view exists when there is any remote business interface or an EJB 2.x remote
		// home.
		return !remoteBusinessInterfaces.isEmpty() || hasRemoteEjbHome();
	}

	@Override
	public boolean hasLocalView() {
		// The no-interface view (localBean) also counts as a local view.
		return !localBusinessInterfaces.isEmpty() || localBean || hasLocalEjbHome();
	}

	/** The JNDI name of one remote business interface: the export name, "#interface" when there are several. */
	public String getRemoteBusinessJndiName(Class intf) {
		// A home counts as another view. One remote interface and no home gives the bare export
		// name, e.g. "X". Two interfaces, or one plus a home, give "X#" plus the interface class
		// name.
		if (remoteBusinessInterfaces.size() <= 1 && !hasRemoteEjbHome())
			return getExportName();
		return getExportName() + "#" + intf.getName();
	}

	public String getLocalBusinessJndiName(Class intf) {
		// The no-interface view counts as one view. One local interface plus localBean gives 2, so
		// each name gets the "#" suffix.
		int views = localBusinessInterfaces.size() + (localBean ? 1 : 0);
		if (views <= 1 && !hasLocalEjbHome())
			return getLocalExportName();
		return getLocalExportName() + "#" + intf.getName();
	}

	// stateful remove methods

	public void addRemoveMethod(Method m, boolean retainIfException) {
		// A second call for the same method replaces its retainIfException flag.
		removeMethods.put(m, Boolean.valueOf(retainIfException));
	}

	public Set<Method> getRemoveMethods() {
		// Returns a new set, so changes by callers do not touch the map; its order is the
		// HashMap's iteration order.
		return new LinkedHashSet<Method>(removeMethods.keySet());
	}

	public boolean isRemoveMethod(Method m) {
		return removeMethods.containsKey(m);
	}

	public boolean retainIfException(Method m) {
		Boolean retain = removeMethods.get(m);
		// A method that is not a remove method yields false.
		return retain != null && retain.booleanValue();
	}

	public long getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(long timeout, TimeUnit unit) {
		// Any negative timeout becomes -1 whatever the unit. For example, 30 SECONDS is stored as
		// 30000 and 0 stays 0.
		this.sessionTimeout = timeout < 0 ? -1 : unit.toMillis(timeout);
	}

	public void addInitMethod(Method m, String createMethodName) {
		initMethods.put(m, createMethodName);
	}

	public Map<Method, String> getInitMethods() {
		// Returns the live map, not a copy.
		return initMethods;
	}

	// singleton

	public LockAttrTable getLockTable() {
		return lockTable;
	}

	public boolean isBeanManagedConcurrency() {
		return beanManagedConcurrency;
	}

	public void setBeanManagedConcurrency(boolean b) {
		this.beanManagedConcurrency = b;
	}

	public boolean isInitOnStartup() {
		return initOnStartup;
	}

	public void setInitOnStartup(boolean initOnStartup) {
		this.initOnStartup = initOnStartup;
	}

	public List<String> getDependsOn() {
		// Returns the live list; the processor appends @DependsOn names to it directly.
		return dependsOn;
	}

	public void addAsynchronousMethod(Method m) {
		asynchronousMethods.add(m);
	}

	public boolean isAsynchronous(Method m) {
		return asynchronousMethods.contains(m);
	}
}
