package jeus.server;

import jeus.server.enginecontainer.InvocationManager;
import jeus.server.enginecontainer.ResourceSet;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.trace.ManagedResource;

/**
 * Tracks, per thread, the resources opened during each invocation (EJB and MDB calls), and
 * reports or closes what an invocation leaves open, as the engine container's invocation
 * manager action says (NOTHING, WARNING or SHUTDOWN).
 */
public class ResourceLeakManager {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");

	private static final ThreadLocal<InvocationStack> stacks = new ThreadLocal<InvocationStack>() {
		protected InvocationStack initialValue() {
			// a base frame for the resources used outside any invocation
			InvocationStack stack = new InvocationStack();
			stack.push(false);
			return stack;
		}
	};

	private static boolean isTracking() {
		return InvocationManager.getAction() >= InvocationManager.WARNING;
	}

	public static InvocationStack getCurrentStack() {
		return stacks.get();
	}

	public static void preInvoke(boolean stateless) {
		if (isTracking())
			stacks.get().push(stateless);
	}

	public static void postInvoke() {
		if (!isTracking())
			return;
		try {
			ResourceSet set = stacks.get().pop();
			if (set.isEmpty())
				return;
			if (InvocationManager.getAction() == InvocationManager.WARNING) {
				if (logger.isLoggable(JeusMessage_Manager._396_LEVEL))
					logger.log(JeusMessage_Manager._396_LEVEL, JeusMessage_Manager._396, set);
			} else {
				set.releaseAll();
			}
		} catch (Throwable t) {
			logger.log(JeusMessage_Manager._105_LEVEL, JeusMessage_Manager._105, t);
		}
	}

	public static void addResource(ManagedResource res) {
		if (isTracking())
			stacks.get().addResource(res);
	}

	public static void removeResource(ManagedResource res) {
		if (isTracking())
			stacks.get().removeResource(res);
	}
}
