/*
 * Base for subscription managers that take messages from a destination. It holds the compiled
 * selector that filters messages, equality by entity ID, and a weighted load counter that lets a
 * caller hand out up to weight loads before the counter resets.
 */
package jeus.jms.server.manager;

import javax.jms.InvalidSelectorException;

import jeus.jms.common.message.UserMessage;
import jeus.jms.common.message.selector.MessageCheck;
import jeus.jms.server.persistent.EntityID;

public abstract class AbstractSubscriptionManager implements MessageSink {
	public static final int LOCAL_SUBSCRIPTIONS = -1;
	
	private String selector;
	private MessageCheck msgCheck;

	protected boolean topic;
	protected boolean cluster;
	
	protected String subscriberName;
	protected final DestinationManager destination;
	protected final String destName;
	protected final EntityID entityID;
	
	private int weight = 1;
	private int loaded;
	
	protected AbstractSubscriptionManager(EntityID entityID, DestinationManager destination, boolean cluster) {
		this.entityID = entityID;
		this.destination = destination;
		this.cluster = cluster;
		this.destName = destination.getDestinationName();
	}

	public boolean isSelectedMessage(UserMessage message) {
		return msgCheck == null || msgCheck.isSelectedMessage(message);
	}
	
	public EntityID getEntityID() {
		return entityID;
	}

	public boolean isGroupManager() {
		// A reference ID of -1, the same value as LOCAL_SUBSCRIPTIONS, marks a group manager.
		return entityID.getReferenceID() == -1;
	}
	
	public void setInitialWeight(int weight) {
		this.weight = weight; 
	}
	
	public void setWeight(int weight) {
		this.weight = weight; 
	}
	
	public void increaseLoaded() {
		loaded++; 
	}
	
	public boolean checkLoadable() {
		// With weight 2, a check after zero or one increaseLoaded call returns true; after two it
		// returns false and resets loaded to 0, so the next check is true again.
		boolean loadable = loaded < weight;
		if (!loadable) resetLoaded();
		return loadable; 
	}

	public void resetLoaded() {
		loaded = 0; 
	}
	
	public String getDestinationName() {
		return destName;
	}
	
	public final String getSelector() {
		return selector;
	}

	void setSelector(String selector) throws InvalidSelectorException {
		// The MessageCheck is built before any field changes, so an invalid selector throws and
		// leaves both the old selector and its check in place.
		msgCheck = (selector == null) ? null : new MessageCheck(selector);
		this.selector = selector;
	}

	void updateSelector(String selector) throws InvalidSelectorException {
		// Rebuilds only when the selector changes; with no current selector it always calls
		// setSelector, even for null.
		if (this.selector == null || !this.selector.equals(selector))
			setSelector(selector);
	}
	
	public abstract void shutdown();
	
	public int hashCode() {
		return entityID.hashCode();
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof AbstractSubscriptionManager)) return false;
		AbstractSubscriptionManager another = (AbstractSubscriptionManager)obj;
		return this.entityID.equals(another.entityID);
	}
}
