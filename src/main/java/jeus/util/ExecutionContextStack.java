package jeus.util;

import java.util.Map;

/**
 * The parameter map stack of the current thread's ExecutionContext.
 */
public class ExecutionContextStack {
	public static void push(Map map) {
		ExecutionContext.push(map);
	}

	public static Map pop() {
		return ExecutionContext.pop();
	}

	public static Object get(Object key) {
		return ExecutionContext.getExecutionContext().get(key);
	}
}
