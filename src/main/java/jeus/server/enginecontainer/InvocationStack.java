/*
 * Holds a per-thread stack of ResourceSet frames, with the top at the end of the list; each frame
 * holds the resources opened during one invocation.
 */
package jeus.server.enginecontainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jeus.util.trace.ManagedResource;

public class InvocationStack {
	
	private final List stack = new ArrayList(); 

	public synchronized void push(boolean stateless) {
		ResourceSet resources = new ResourceSet(stateless);
		stack.add(resources);
	}
	
	/**
	 * An unbalanced pop on an empty stack yields a new empty frame, which postInvoke treats as
	 * nothing to report.
	 */
	public synchronized ResourceSet pop() {
		// handle invalid case
		if(stack.isEmpty()) return new ResourceSet(false);
		
		return (ResourceSet) stack.remove(stack.size() - 1);
	}
	
	public synchronized void addResource(ManagedResource resource) {
		// handle invalid case
		if(stack.isEmpty()) return;
		
		// Resources always go to the top frame, that is, the innermost invocation.
		ResourceSet resources = (ResourceSet) stack.get(stack.size() -1);
		resources.add(resource);
	}
	
	public synchronized void removeResource(ManagedResource resource) {
		// handle invalid case
		if(stack.isEmpty()) return;
		
		ResourceSet resources = (ResourceSet) stack.get(stack.size() - 1);
		resources.remove(resource);
	}

	/**
	 * Closes the resources in every frame, bottom to top, whether or not the frame is stateless.
	 */
	public synchronized void shutdownAll() {
		Iterator it = stack.iterator();
		while(it.hasNext()) {
			ResourceSet resources = (ResourceSet) it.next();
			resources.shutdownAll();
		}
	}
}
