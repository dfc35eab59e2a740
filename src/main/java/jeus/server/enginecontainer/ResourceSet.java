/*
 * Holds the managed resources opened during one invocation, in insertion order, with a flag
 * telling whether that invocation was stateless.
 */
package jeus.server.enginecontainer;

import java.util.Iterator;
import java.util.LinkedList;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.trace.ManagedResource;

public class ResourceSet {
	
	private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus");
	
	private final LinkedList resources = new LinkedList();
	private final boolean stateless;
	
	public ResourceSet(boolean stateless) {
		this.stateless = stateless;
	}
	
	public boolean isStateless() {
		return this.stateless;
	}
	
	public synchronized void add(ManagedResource resource) {
		resources.addLast(resource);
	}
	
	public synchronized void remove(ManagedResource resource) {
		// LinkedList.remove drops only the first equal element, so a resource added twice needs
		// two removals.
		resources.remove(resource);
	}
	
	public synchronized boolean isEmpty() {
		return resources.isEmpty();
	}
	
	public synchronized void releaseAll() {
		// Non-stateless sets are left untouched here; only a direct shutdownAll closes them.
		if(!stateless) return;
		shutdownAll();
	}
	
	public synchronized void shutdownAll() {
		Iterator it = resources.iterator();
		while(it.hasNext()) {
			// Each close failure is logged with the whole set, and the loop goes on to the next
			// resource.
			try {
				ManagedResource resource = (ManagedResource) it.next();
				resource.close();
			} catch(Throwable t) {
				logger.log(JeusMessage_Manager._108_LEVEL, JeusMessage_Manager._108, resources, t);
			}
		}
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer(64);
		Iterator it = resources.iterator();
		while(it.hasNext()) buffer.append("[").append(it.next()).append("]");
		return buffer.toString();
	}
}
