package jeus.container;

import jeus.util.ExecutionContext;

/**
 * Access to the container entries of the thread's ExecutionContext, which the deployers and the
 * containers push around the work they do for a module.
 */
public final class ContainerExecutionContext {
	public static final String EXECUTION_MODULE = "jeus.container.execution-module";

	private ContainerExecutionContext() {
	}

	/** The module the current thread works for, or null outside any module. */
	public static ExecutionModule getExecutionModule() {
		ExecutionContext context = ExecutionContext.getExecutionContext();
		if (context == null)
			return null;
		return (ExecutionModule) context.get(EXECUTION_MODULE);
	}
}
