/*
 * Turns the annotations of a session bean class and its methods into SessionBeanInfo entries.
 * processClass does its work only once per processor. It reads the business views, interceptors,
 * transaction management, concurrency, startup, dependencies and timeout, plus the EJB 2.x
 * callbacks when the class implements SessionBean. processMethod is called per method and records
 * remove, init and asynchronous methods and per-method lock attributes. Method lock entries start
 * from the lock table's default, so processClass must run first for a class-level @Lock or
 * @AccessTimeout to shape that default.
 */
package jeus.ejb.metadata.annotation;

import java.io.Externalizable;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ejb.AccessTimeout;
import javax.ejb.Asynchronous;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Init;
import javax.ejb.Local;
import javax.ejb.LocalBean;
import javax.ejb.LocalHome;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.PostActivate;
import javax.ejb.PrePassivate;
import javax.ejb.Remote;
import javax.ejb.RemoteHome;
import javax.ejb.Remove;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.Startup;
import javax.ejb.StatefulTimeout;

import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.InjectionInfo;
import jeus.container.namingenv.NamingEnvironment;
import jeus.container.namingenv.ResourceRef;
import jeus.deploy.ValidationException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.LockAttr;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;

/**
 * Reads the annotations of a session bean class: its business views (@Local, @Remote,
 * @LocalBean, the implemented interfaces, EJB 2.x homes), remove and init methods, concurrency
 * management and locks, startup and dependencies, stateful timeout, and the EJB 2.x callbacks of
 * a class that implements javax.ejb.SessionBean.
 */
public class SessionAnnotationProcessor extends EJBAnnotationProcessor {
	/**
	 * After the first call, later processClass calls return at once, so views and DependsOn names
	 * are not added twice.
	 */
	private boolean classProcessed;

	public SessionAnnotationProcessor(ModuleInfo moduleInfo, BeanInfo beanInfo) {
		super(moduleInfo, beanInfo);
	}

	/**
	 * The cast fails with ClassCastException if the processor was built with a BeanInfo of another
	 * kind.
	 */
	private SessionBeanInfo session() {
		return (SessionBeanInfo) beanInfo;
	}

	@Override
	public void processClass(Class cls) throws ValidationException {
		if (classProcessed)
			return;
		classProcessed = true;
		SessionBeanInfo info = session();
		processViews(cls, info);
		processClassLevelInterceptors(cls, beanInfo);
		processTransactionManagement(cls, beanInfo);

		ConcurrencyManagement cm = (ConcurrencyManagement) cls.getAnnotation(ConcurrencyManagement.class);
		// Only BEAN changes the flag; CONTAINER or no annotation leaves it as it was.
		if (cm != null && cm.value() == ConcurrencyManagementType.BEAN)
			info.setBeanManagedConcurrency(true);
		Lock lock = (Lock) cls.getAnnotation(Lock.class);
		AccessTimeout timeout = (AccessTimeout) cls.getAnnotation(AccessTimeout.class);
		// Class-level @Lock and @AccessTimeout adjust the table default. The result of each
		// with-call is stored back as the new default.
		if (lock != null || timeout != null) {
			LockAttr def = info.getLockTable().getDefault();
			if (lock != null)
				def = def.withLockType(lock.value());
			if (timeout != null)
				def = def.withTimeout(timeout.value(), timeout.unit());
			info.getLockTable().setDefault(def);
		}
		if (cls.isAnnotationPresent(Startup.class))
			info.setInitOnStartup(true);
		DependsOn dependsOn = (DependsOn) cls.getAnnotation(DependsOn.class);
		if (dependsOn != null) {
			// Names are appended in annotation order and are not checked for repeats.
			for (String name : dependsOn.value())
				info.getDependsOn().add(name);
		}
		StatefulTimeout st = (StatefulTimeout) cls.getAnnotation(StatefulTimeout.class);
		if (st != null)
			info.setSessionTimeout(st.value(), st.unit());
		if (SessionBean.class.isAssignableFrom(cls))
			processSessionBeanCallbacks(cls, info);
	}

	private void processViews(Class cls, SessionBeanInfo info) throws ValidationException {
		ClassLoader loader = cls.getClassLoader();
		Local local = (Local) cls.getAnnotation(Local.class);
		Remote remote = (Remote) cls.getAnnotation(Remote.class);
		List<Class> candidates = new ArrayList<Class>();
		for (Class intf : cls.getInterfaces()) {
			// Marker interfaces and javax.ejb types are not business views. A class implementing
			// SessionBean, Serializable and Foo has the single candidate Foo.
			if (intf == Serializable.class || intf == Externalizable.class || intf.getName().startsWith("javax.ejb."))
				continue;
			candidates.add(intf);
		}
		if (local != null) {
			Class[] values = local.value();
			// An empty @Local value takes the class's one candidate interface. With zero or
			// several candidates, nothing is added here.
			if (values.length == 0 && candidates.size() == 1)
				values = new Class[] { candidates.get(0) };
			for (Class c : values)
				info.addLocalBusinessInterface(c);
		}
		if (remote != null) {
			Class[] values = remote.value();
			if (values.length == 0 && candidates.size() == 1)
				values = new Class[] { candidates.get(0) };
			for (Class c : values)
				info.addRemoteBusinessInterface(c);
		}
		// Interfaces that carry @Local or @Remote themselves are added even without a class-level
		// annotation.
		for (Class intf : candidates) {
			if (intf.isAnnotationPresent(Local.class))
				info.addLocalBusinessInterface(intf);
			else if (intf.isAnnotationPresent(Remote.class))
				info.addRemoteBusinessInterface(intf);
		}
		if (cls.isAnnotationPresent(LocalBean.class))
			info.setLocalBean(true);

		RemoteHome remoteHome = (RemoteHome) cls.getAnnotation(RemoteHome.class);
		if (remoteHome != null)
			setRemoteHome(info, remoteHome.value());
		LocalHome localHome = (LocalHome) cls.getAnnotation(LocalHome.class);
		if (localHome != null)
			setLocalHome(info, localHome.value());

		// With no view found, a default is chosen. One candidate becomes the local business
		// interface, no candidates makes a no-interface view, and several candidates are an error.
		boolean hasView = !info.getLocalBusinessInterfaces().isEmpty() || !info.getRemoteBusinessInterfaces().isEmpty()
				|| info.isLocalBean() || info.hasRemoteEjbHome() || info.hasLocalEjbHome();
		if (!hasView) {
			if (candidates.size() == 1)
				info.addLocalBusinessInterface(candidates.get(0));
			else if (candidates.isEmpty())
				info.setLocalBean(true);
			else
				throw new ValidationException("The session bean " + cls.getName()
						+ " implements several interfaces and names none as its business interface.");
		}
	}

	/** The EJB 2.x remote view: the home interface and the component interface its create methods return. */
	private static void setRemoteHome(SessionBeanInfo info, Class home) {
		// The component interface is the return type of the first method whose name starts with
		// "create", in getMethods order. If there is none, no EJBObject class name is set.
		info.setEJBHomeClassName(home.getName());
		for (Method m : home.getMethods()) {
			if (m.getName().startsWith("create")) {
				info.setEJBObjectClassName(m.getReturnType().getName());
				break;
			}
		}
	}

	/**
	 * Same rule as setRemoteHome, for the local home and local component interface.
	 */
	private static void setLocalHome(SessionBeanInfo info, Class home) {
		info.setEJBLocalHomeClassName(home.getName());
		for (Method m : home.getMethods()) {
			if (m.getName().startsWith("create")) {
				info.setEJBLocalObjectClassName(m.getReturnType().getName());
				break;
			}
		}
	}

	/**
	 * ejbCreate() runs as PostConstruct of a stateless bean, ejbRemove as PreDestroy, ejbActivate
	 * and ejbPassivate as PostActivate and PrePassivate; setSessionContext gets the context.
	 */
	private void processSessionBeanCallbacks(Class cls, SessionBeanInfo info) throws ValidationException {
		try {
			// getMethod finds only public methods, including inherited ones. A missing
			// setSessionContext, ejbRemove, ejbActivate or ejbPassivate ends in a
			// ValidationException wrapping NoSuchMethodException.
			Method setContext = cls.getMethod("setSessionContext", SessionContext.class);
			NamingEnvironment env = info.getBeanNamingEnvironment();
			// An injection already recorded for the setter is kept. Otherwise the SessionContext
			// is registered as a resource entry under the setter's default name and injected
			// through it.
			if (env.getInjectionInfo(setContext) == null) {
				String name = EnvironmentAnnotationProcessor.getDefaultEntryName(setContext);
				ResourceRef entry = new ResourceRef(name, SessionContext.class);
				InjectionInfo injection = new InjectionInfo(name, setContext);
				injection.setJndiExportName(entry.getJndiExportName());
				env.addEntry(cls, entry);
				env.addInjectionInfoForName(injection);
			}
			info.getBeanClassInterceptorInfo().addCallbackMethod(CallbackType.PRE_DESTROY, cls.getMethod("ejbRemove"));
			info.getBeanClassInterceptorInfo().addCallbackMethod(CallbackType.POST_ACTIVATE, cls.getMethod("ejbActivate"));
			info.getBeanClassInterceptorInfo().addCallbackMethod(CallbackType.PRE_PASSIVATE, cls.getMethod("ejbPassivate"));
		} catch (NoSuchMethodException e) {
			throw new ValidationException(e);
		}
		// Only stateless and singleton beans map a no-argument ejbCreate to PostConstruct; a
		// missing ejbCreate is accepted.
		if (info.isStateless() || info.isSingleton()) {
			try {
				info.getBeanClassInterceptorInfo().addCallbackMethod(CallbackType.POST_CONSTRUCT, cls.getMethod("ejbCreate"));
			} catch (NoSuchMethodException ignored) {
			}
		}
	}

	@Override
	public void processMethod(Method m) throws ValidationException {
		// The base processing runs before any session-specific handling.
		super.processMethod(m);
		SessionBeanInfo info = session();
		Remove remove = m.getAnnotation(Remove.class);
		if (remove != null)
			info.addRemoveMethod(m, remove.retainIfException());
		Init init = m.getAnnotation(Init.class);
		if (init != null)
			info.addInitMethod(m, init.value());
		// @Asynchronous on the declaring class makes each method processed from that class
		// asynchronous.
		if (m.isAnnotationPresent(Asynchronous.class) || m.getDeclaringClass().isAnnotationPresent(Asynchronous.class))
			info.addAsynchronousMethod(m);
		// On a bean that is not stateful, a PrePassivate or PostActivate method returns here,
		// after remove, init and async are recorded but before lock handling.
		if (m.isAnnotationPresent(PrePassivate.class) || m.isAnnotationPresent(PostActivate.class)) {
			if (!info.isStateful())
				return;
		}
		// Locks apply only to public methods. A method annotation overrides the one on its
		// declaring class, which may be a superclass of the bean.
		if (Modifier.isPublic(m.getModifiers())) {
			Lock lock = m.getAnnotation(Lock.class);
			AccessTimeout timeout = m.getAnnotation(AccessTimeout.class);
			if (lock == null)
				lock = m.getDeclaringClass().getAnnotation(Lock.class);
			if (timeout == null)
				timeout = m.getDeclaringClass().getAnnotation(AccessTimeout.class);
			if (lock != null || timeout != null) {
				LockAttr attr = info.getLockTable().getDefault();
				// Without @Lock, the default lock type is kept; the timeout is replaced only when
				// an @AccessTimeout was found. The entry is keyed by method name and parameter
				// types.
				attr = attr.withLockType(lock != null ? lock.value() : attr.getLockType());
				if (timeout != null)
					attr = attr.withTimeout(timeout.value(), timeout.unit());
				info.getLockTable().set(m.getName(), m.getParameterTypes(), null, attr);
			}
		}
	}

	/**
	 * Converts with the unit, e.g. 2 SECONDS gives 2000.
	 */
	static long toMillis(long value, TimeUnit unit) {
		return unit.toMillis(value);
	}

	/**
	 * True only for WRITE; READ gives false.
	 */
	static boolean isWrite(LockType type) {
		return type == LockType.WRITE;
	}
}
