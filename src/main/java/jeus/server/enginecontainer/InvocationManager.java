/*
 * Tracks, per thread, which managed resources are opened inside each invocation, and acts on those
 * still open when the invocation ends. init sets the action, creates the thread-local stacks and
 * must run before the other methods. preInvoke pushes a frame, addResource and removeResource
 * update the top frame, and postInvoke pops it. With WARNING the leftover resources are logged,
 * and with SHUTDOWN they are closed if the frame was stateless.
 */
package jeus.server.enginecontainer;

import jeus.servlet.engine.RequestProcessor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.trace.ManagedResource;

public class InvocationManager {
	public static final int NOTHING = 0;
	public static final int WARNING = 1;
	public static final int SHUTDOWN = 2;
	
	/**
	 * Compared numerically: anything under WARNING makes every tracking call return at once,
	 * exactly 1 logs, and any higher value releases.
	 */
	private static int action;
	private static InvocationStacks stacks;
	private static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus");
	
	public static void init(int act) {
		action = act;
		stacks = new InvocationStacks();
	}
	
	public static int getAction() {
		return action;
	}
	
	public static void preInvoke(boolean stateless) {
		if(action < InvocationManager.WARNING) return;
		try {
			InvocationStack myStack = (InvocationStack) stacks.get();
			myStack.push(stateless);
		} catch (Throwable t) {
			// Tracking failures are logged and never propagated to the invocation.
			logger.log(JeusMessage_Manager._105_LEVEL, JeusMessage_Manager._105, t);
		}
	}
	
	public static void addResource(ManagedResource resource) {
		if(action < InvocationManager.WARNING) return;
		try {
			InvocationStack myStack = (InvocationStack) stacks.get();
			myStack.addResource(resource);
		} catch (Throwable t) {
			logger.log(JeusMessage_Manager._105_LEVEL, JeusMessage_Manager._105, t);
		}
	}
	
	public static void removeResource(ManagedResource resource) {
		if(action < InvocationManager.WARNING) return;		
		
		try {
			InvocationStack myStack = (InvocationStack) stacks.get();
			myStack.removeResource(resource);
		} catch (Throwable t) {
			logger.log(JeusMessage_Manager._105_LEVEL, JeusMessage_Manager._105, t);
		}
	}
	
	public static void postInvoke() {
		if(action < InvocationManager.WARNING) return;
		
		try {
			InvocationStack myStack = (InvocationStack) stacks.get();
			ResourceSet set = myStack.pop();
			
			if(set.isEmpty()) return;
			
			if(action == 1) {
				if(logger.isLoggable(JeusMessage_Manager._396_LEVEL)) {
					logger.log(JeusMessage_Manager._396_LEVEL, JeusMessage_Manager._396, set);
				}
				
				Thread currThread = Thread.currentThread();
				// The request URI is added to the warning only when the current thread is a
				// servlet RequestProcessor.
				if(currThread instanceof RequestProcessor) {
					if(logger.isLoggable(JeusMessage_Manager._107_LEVEL)) {
						logger.log(JeusMessage_Manager._107_LEVEL, JeusMessage_Manager._107, ((RequestProcessor)currThread).getRequestURI());
					}
				}
			} else {
				// releaseAll closes resources only if the popped frame was pushed as stateless.
				set.releaseAll();
			}
			
		} catch (Throwable t) {
			logger.log(JeusMessage_Manager._105_LEVEL, JeusMessage_Manager._105, t);
		}
	}
	
	public static InvocationStack getCurrentStack() {
		// Unlike the other methods, this ignores action and needs init to have run, since stacks
		// is null before that.
		return (InvocationStack) stacks.get();
	}
	
	public static class InvocationStacks extends ThreadLocal {

		/**
		 * Each thread's stack starts with one non-stateless base frame, so resources added outside
		 * any preInvoke still land in a frame.
		 */
		public Object initialValue() {
			InvocationStack stack = new InvocationStack();
			stack.push(false);
			return stack;
		}
	}
}
