package jeus.container.namingenv;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.spi.NamingManager;

import jeus.jndi.JNSContextFactory;
import jeus.util.ReflectionUtils;
import jeus.util.logging.JeusLogger;

/**
 * Puts a component's environment to work: binds its entries under the component's naming root
 * (the JNS name that java:comp/env of the component resolves to), injects the entries into
 * instances and runs their PostConstruct and PreDestroy methods.
 */
public class NamingEnvManager {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.container");

	private NamingEnvironment env;
	private String envRoot;
	private ApplicationNamingEnvManager appNamingEnvManager;
	private JndiEnvironmentMappingGroup environmentMapping;
	/** entry name -> object bound (or to be bound) for it */
	private final Map<String, Object> bindingObjects = new LinkedHashMap<String, Object>();
	private boolean bound;

	public NamingEnvManager() {
		this(new NamingEnvironment(), null);
	}

	public NamingEnvManager(NamingEnvironment env, String envRoot) {
		this.env = env == null ? new NamingEnvironment() : env;
		this.envRoot = envRoot;
	}

	public NamingEnvironment getNamingEnvironment() {
		return env;
	}

	public void setNamingEnvironment(NamingEnvironment env) {
		this.env = env;
	}

	public String getEnvRoot() {
		return envRoot;
	}

	public void setEnvRoot(String envRoot) {
		this.envRoot = envRoot;
	}

	public ApplicationNamingEnvManager getAppNamingEnvManager() {
		return appNamingEnvManager;
	}

	public void setAppNamingEnvManager(ApplicationNamingEnvManager appNamingEnvManager) {
		this.appNamingEnvManager = appNamingEnvManager;
	}

	public JndiEnvironmentMappingGroup getEnvironmentMapping() {
		return environmentMapping;
	}

	public void setEnvironmentMapping(JndiEnvironmentMappingGroup mapping) {
		this.environmentMapping = mapping;
	}

	/** The object bound for an entry, made once. */
	public synchronized Object getBindingObject(EnvRef entry) throws NamingException {
		Object obj = bindingObjects.get(entry.getName());
		if (obj == null && !bindingObjects.containsKey(entry.getName())) {
			obj = entry.getBindingObject(this);
			bindingObjects.put(entry.getName(), obj);
		}
		return obj;
	}

	private static Context jns() throws NamingException {
		return JNSContextFactory.getInternalInitialContext(new Hashtable());
	}

	/**
	 * Binds every boundable entry under the naming root. An entry that cannot be bound is logged
	 * and skipped, so that the others are still bound.
	 */
	public synchronized void bindEntries() throws NamingException {
		if (envRoot == null)
			throw new NamingException("no naming root for the environment " + env);
		Context ctx = jns();
		createSubcontexts(ctx, envRoot);
		for (EnvRef entry : env.getEntries()) {
			if (!entry.isBoundable())
				continue;
			try {
				Object obj = getBindingObject(entry);
				if (obj == null)
					continue;
				String name = entry.getName().startsWith("java:") ? entry.getName() : envRoot + "/" + entry.getName();
				if (!name.startsWith("java:")) {
					int slash = name.lastIndexOf('/');
					if (slash > 0)
						createSubcontexts(ctx, name.substring(0, slash));
				}
				ctx.rebind(name, obj);
			} catch (Exception e) {
				logger.log(java.util.logging.Level.WARNING, "cannot bind the environment entry " + entry, e);
			}
		}
		bound = true;
	}

	/** Unbinds the entries bound by bindEntries and forgets their objects. */
	public synchronized void unbindEntries() {
		if (bound && envRoot != null) {
			try {
				Context ctx = jns();
				for (EnvRef entry : env.getEntries()) {
					try {
						if (!entry.getName().startsWith("java:"))
							ctx.unbind(envRoot + "/" + entry.getName());
					} catch (NamingException ignored) {
					}
				}
			} catch (NamingException ignored) {
			}
		}
		for (Object obj : bindingObjects.values())
			EnvObjectFactory.release(obj);
		bindingObjects.clear();
		bound = false;
	}

	private static void createSubcontexts(Context ctx, String path) throws NamingException {
		StringBuilder sb = new StringBuilder();
		for (String part : path.split("/")) {
			if (part.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append('/');
			sb.append(part);
			try {
				ctx.createSubcontext(sb.toString());
			} catch (NameAlreadyBoundException ignored) {
			}
		}
	}

	/** Binds the entries of the class and its superclasses into a context of the caller's own. */
	public synchronized void rebindClassEntries(Class cls, Context envContext) throws NamingException {
		for (EnvRef entry : env.getEntries(cls)) {
			if (!entry.isBoundable() || entry.getName().startsWith("java:"))
				continue;
			Object obj = getBindingObject(entry);
			if (obj == null)
				continue;
			String name = entry.getName();
			int slash = name.lastIndexOf('/');
			if (slash > 0)
				createSubcontexts(envContext, name.substring(0, slash));
			envContext.rebind(name, obj);
		}
	}

	/**
	 * Injects the entries into the fields and setter methods of the instance declared by the class
	 * and its superclasses. An env-entry without a value is not injected.
	 */
	public void resolveInjections(Class cls, Object target) throws InjectionException {
		List<InjectionInfo> injections = env.getInjectionInfos(cls);
		for (InjectionInfo injection : injections) {
			Object value;
			try {
				value = resolve(injection);
			} catch (NameNotFoundException e) {
				EnvRef entry = env.getEntry(injection.getEnvName());
				if (entry instanceof SimpleEnvEntry)
					continue;
				throw new InjectionException("cannot find the value to inject into " + injection.getMember()
						+ ": " + e.getMessage(), e);
			} catch (Exception e) {
				throw new InjectionException("cannot resolve the injection " + injection + ": " + e, e);
			}
			if (value == null)
				continue;
			injection.inject(target, value);
		}
	}

	private Object resolve(InjectionInfo injection) throws Exception {
		String lookupName = injection.getLookupName();
		EnvRef entry = env.getEntry(injection.getEnvName());
		if (entry == null && lookupName != null && lookupName.length() > 0)
			return new InitialContext().lookup(lookupName);
		if (entry == null)
			return lookupEnv(injection.getEnvName());
		Object obj = getBindingObject(entry);
		if (obj == null)
			throw new NameNotFoundException(injection.getEnvName());
		return resolveObject(obj, entry.getName());
	}

	private Object lookupEnv(String name) throws NamingException {
		if (envRoot != null) {
			try {
				return jns().lookup(envRoot + "/" + name);
			} catch (NamingException e) {
				// fall back to the java: name space of the thread
			}
		}
		return new InitialContext().lookup("java:comp/env/" + name);
	}

	private static Object resolveObject(Object obj, String name) throws Exception {
		if (obj instanceof LinkRef)
			return new InitialContext().lookup(((LinkRef) obj).getLinkName());
		if (obj instanceof Reference)
			return NamingManager.getObjectInstance(obj, null, null, null);
		return obj;
	}

	public void invokePostConstructCallbacks(Object target) throws Exception {
		invoke(env.getPostConstructMethods(target.getClass()), target);
	}

	public void invokePreDestroyCallbacks(Object target) throws Exception {
		invoke(env.getPreDestroyMethods(target.getClass()), target);
	}

	/** The post-construct callbacks that cls and its superclasses declare, run on target. */
	public void invokePostConstructCallbacks(Class cls, Object target) throws Exception {
		invoke(env.getPostConstructMethods(cls), target);
	}

	/** The pre-destroy callbacks that cls and its superclasses declare, run on target. */
	public void invokePreDestroyCallbacks(Class cls, Object target) throws Exception {
		invoke(env.getPreDestroyMethods(cls), target);
	}

	private static void invoke(List<Method> methods, Object target) throws Exception {
		for (Method m : methods) {
			if (!m.isAccessible())
				ReflectionUtils.setAccessible(m, true);
			try {
				m.invoke(target);
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				if (t instanceof Exception)
					throw (Exception) t;
				if (t instanceof Error)
					throw (Error) t;
				throw e;
			}
		}
	}
}
