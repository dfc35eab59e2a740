/*
 * A stack of ResourceSets, one per push. Resources are added to or removed from only the top set.
 * While the stack is empty, adds and removes are ignored and pop returns a fresh
 * ResourceSet(false). All methods lock this instance.
 */
package jeus.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jeus.server.enginecontainer.ResourceSet;
import jeus.util.trace.ManagedResource;

public class InvocationStack {
	private final List stack;

	public InvocationStack() {
		stack = new ArrayList();
	}

	public synchronized void push(boolean stateless) {
		ResourceSet resources = new ResourceSet(stateless);
		stack.add(resources);
	}

	public synchronized ResourceSet pop() {
		if (stack.isEmpty()) {
			return new ResourceSet(false);
		} else {
			return (ResourceSet) stack.remove(stack.size() - 1);
		}
	}

	public synchronized void addResource(ManagedResource res) {
		if (stack.isEmpty()) {
			return;
		} else {
			ResourceSet rs = (ResourceSet) stack.get(stack.size() - 1);
			rs.add(res);
		}
	}

	public synchronized void removeResource(ManagedResource res) {
		if (stack.isEmpty()) {
			return;
		} else {
			ResourceSet rs = (ResourceSet) stack.get(stack.size() - 1);
			rs.remove(res);
		}
	}

	/**
	 * Shuts down every set from bottom to top but leaves them on the stack, so later pops still
	 * return those sets.
	 */
	public synchronized void releaseAllResourcesForcibly() {
		Iterator it = stack.iterator();
		while (it.hasNext()) {
			ResourceSet rs = (ResourceSet) it.next();
			rs.shutdownAll();
		}
	}
}
