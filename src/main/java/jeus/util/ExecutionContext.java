package jeus.util;

import java.util.ArrayList;
import java.util.Map;

import jeus.security.SecurityContext;

/**
 * What the current thread runs for: the naming environment root (name), the security context, and
 * a stack of parameter maps that the containers push when they call into an application (the
 * application and module names, the web context, the context class loader...). get(key) searches
 * the maps from the top down. A thread started from a thread with a context starts with a copy of
 * it.
 */
public class ExecutionContext {

	/** The key under which a container hands on the application's naming environment. */
	public static final String APPLICATION_NAMING_ENVIRONMENT = "jeus.container.application-naming-env";

	private static final JeusInheritableThreadLocal current = new JeusInheritableThreadLocal();

	private String name;
	private SecurityContext securityContext;
	private final ArrayList<Map> contextStack;

	public ExecutionContext() {
		contextStack = new ArrayList<Map>();
	}

	private ExecutionContext(ExecutionContext parent) {
		name = parent.name;
		securityContext = parent.securityContext;
		contextStack = new ArrayList<Map>(parent.contextStack);
	}

	/** The context of the current thread, made on first use. */
	public static ExecutionContext getExecutionContext() {
		ExecutionContext context = (ExecutionContext) current.get();
		if (context == null) {
			context = new ExecutionContext();
			current.set(context);
		}
		return context;
	}

	/** Replaces the context of the current thread; null drops it (a fresh one is made on next use). */
	public static void setExecutionContext(ExecutionContext context) {
		if (context == null)
			current.remove();
		else
			current.set(context);
	}

	public static void push(Map map) {
		getExecutionContext().contextStack.add(map);
	}

	public static Map pop() {
		ArrayList<Map> stack = getExecutionContext().contextStack;
		return stack.isEmpty() ? null : stack.remove(stack.size() - 1);
	}

	/** The value of key in the topmost pushed map that holds it. */
	public static Object getFromContextStacks(String key) {
		return getExecutionContext().get(key);
	}

	public Object get(Object key) {
		for (int i = contextStack.size() - 1; i >= 0; i--) {
			Map map = contextStack.get(i);
			if (map != null && map.containsKey(key))
				return map.get(key);
		}
		return null;
	}

	/** Puts into the topmost map, pushing a new one when there is none. */
	public Object put(Object key, Object value) {
		if (contextStack.isEmpty())
			contextStack.add(new java.util.HashMap());
		return contextStack.get(contextStack.size() - 1).put(key, value);
	}

	public int getStackDepth() {
		return contextStack.size();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SecurityContext getSecurityContext() {
		return securityContext;
	}

	public void setSecurityContext(SecurityContext securityContext) {
		this.securityContext = securityContext;
	}

	public String getApplicationName() {
		Object value = get("ApplicationName");
		if (value == null)
			value = get("jeus.jndi.app.name");
		return (String) value;
	}

	public String getModuleName() {
		Object value = get("jeus.jndi.module.name");
		return value != null ? (String) value : getApplicationName();
	}

	/** The naming root of the running component (an EJB's or a web module's environment). */
	public String getComponentName() {
		return name;
	}

	public Object getApplicationNamingEnvironment() {
		return get(APPLICATION_NAMING_ENVIRONMENT);
	}

	public Object getWebContext() {
		return get("WEB_CONTEXT");
	}

	/** A child thread starts with a copy of its parent's context. */
	private static class JeusInheritableThreadLocal extends InheritableThreadLocal {
		protected Object childValue(Object parentValue) {
			return parentValue == null ? null : new ExecutionContext((ExecutionContext) parentValue);
		}
	}
}
