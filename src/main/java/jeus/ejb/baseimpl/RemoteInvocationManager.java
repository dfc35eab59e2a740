package jeus.ejb.baseimpl;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.ejb.container.AbstractContainer;

/**
 * Brackets the remote calls a container serves: while a call runs, the thread's context class
 * loader is the container's, and the number of calls in progress is kept.
 */
public class RemoteInvocationManager {
	private final AbstractContainer container;
	private final AtomicInteger activeCalls = new AtomicInteger();
	private final ThreadLocal<Deque<ClassLoader>> savedLoaders = new ThreadLocal<Deque<ClassLoader>>() {
		protected Deque<ClassLoader> initialValue() {
			return new ArrayDeque<ClassLoader>();
		}
	};

	public RemoteInvocationManager(AbstractContainer container) {
		this.container = container;
	}

	public void beforeInvoke() {
		Thread t = Thread.currentThread();
		savedLoaders.get().push(t.getContextClassLoader() == null ? ClassLoader.getSystemClassLoader() : t.getContextClassLoader());
		if (container.getClassLoader() != null)
			t.setContextClassLoader(container.getClassLoader());
		activeCalls.incrementAndGet();
	}

	public void afterInvoke() {
		activeCalls.decrementAndGet();
		Deque<ClassLoader> stack = savedLoaders.get();
		if (!stack.isEmpty())
			Thread.currentThread().setContextClassLoader(stack.pop());
	}

	public int getActiveCalls() {
		return activeCalls.get();
	}
}
