/*
 * A topic subscription that outlives its consumer. It is built from a DurableSubscriptionConfig,
 * registers a management bean keyed by durable name and client ID, and installs a
 * DurableSubscriptionMessageManager so message states are persisted. On restart, recoveredConsume
 * rebuilds the queued and unacknowledged messages from each stored state code. Closing the
 * consumer returns unacknowledged messages to the queue, while unsubscribe acknowledges
 * everything, detaches from the topic manager and shuts down.
 */
package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.MessageInfo;
import jeus.jms.common.message.selector.MessageCheck;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.server.config.DurableSubscriptionConfig;
import jeus.jms.server.mbean.JMSDurableSubscriberResource;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.util.Entity;
import jeus.util.logging.JeusLevel;
import jeus.util.message.JeusMessage_JMS;

public class DurableTopicSubscriptionManager extends TopicSubscriptionManager {

	private final boolean admin;
	private final String clientID;
	private final String durableName;
	private final String durableID;
	public JMSDurableSubscriberResource resource;

	public DurableTopicSubscriptionManager(
		TopicManager manager, DurableSubscriptionConfig config) throws JMSException {
		
		super(config.getEntityID(), manager,
			config.getSelector(), config.isNolocal(), config.isCluster());
		admin = config.isAdmin();
		clientID = config.getClientID();
		durableName = config.getDurableName();
		// For example, durable name "d" and client ID "c1" give "d-c1". This key names the bean,
		// so a second subscription with the same pair fails to register.
		durableID = durableName + "-" + clientID;
		
		// The bean is registered before initialize, so a duplicate name throws before the message
		// manager is built.
		registerMBean();
		initialize();
	}

	void initialize() {
        // The durable message manager is assigned before super.initialize() runs.
        messages = new DurableSubscriptionMessageManager(entityID);
        
		super.initialize();
	}

	void updateConfiguration(DurableSubscriptionConfig config, TopicManager manager) throws JMSException {

		// The new configuration only has to pass checkUpdatable while a consumer is active.
		if (isActive())
			checkUpdatable(config);
		
		updateSelector(config.getSelector());

		// When moving to another topic manager, the subscriber is first removed from the old
		// manager, still held in this.manager, and only then is the field replaced.
		if (!this.manager.equals(manager)) {
			this.manager.removeSubscriber(entityID);
			
			manager.addDurableSubscriber(this);
			this.manager = manager;
		}
	}

    
	public void recoveredConsume(ServerMessage msg, int status) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug((new StringBuffer()).append(" ---- [DurableTopicSubscriptionManager/recoveredMessage] ").append(Entity.getRelation(status)).append(" : ").append(msg).toString());

		switch (status) {
		// prepared or rolled back: back to the unacknowledged messages as redelivered
		case 97 :
		case 100 :
			{
				// The queued copy is reused when there is one; otherwise the message is copied.
				// Either way it is marked redelivered and restored as awaiting acknowledgment.
				ServerMessage _m = msgQueue.removeMessage(msg.getMessageID());
				if (_m == null)
					_m = copyRecoveredMessage(msg);

				_m.setJMSRedelivered(true);
				restoredAcknowledge(_m);
			}
			
			break;

		// committed: drop it from the queue
		case 99 :
			// The reference is released only when a queued copy was actually removed.
			if (msgQueue.removeMessage(msg.getMessageID()) != null)
				msg.decreaseReference();

			break;

		// arrived: restore it unless already queued
		case 113 :
			// Skipping IDs that are already queued avoids restoring the same message twice.
			if (!msgQueue.containsMessage(msg.getMessageID())) {
				ServerMessage clone = copyRecoveredMessage(msg);
				restoredMessage(clone);
			}

			break;

		default :
			logger.log(Level.INFO, (new StringBuffer()).append("invalid state ").append(status).append(" for message ").append(msg).toString());
		}
	}

	public void startDistribution() {
	}

	public boolean isAdmin() {
		return admin;
	}

	public boolean isDurable() {
		return true;
	}
	
	public String getClientID() {
		return clientID;
	}

	public String getDurableName() {
		return durableName;
	}

	public boolean isClientIDActivity() {
		return ConnectionManager.isClientIDActive(clientID);
	}

	public void consumerClosed() {
		super.consumerClosed();
		// Unacknowledged messages go back to the queue, so the next consumer of this durable
		// subscription receives them again.
		msgQueue.returnUnackedMessages();
	}

	public void shutdown() {
		super.shutdown();
		
		unregisterMBean();
	}

	public void registerMBean() throws JMSException {
		try {
			ObjectName onParent = manager.getObjectName();
			resource = JMSDurableSubscriberResource.createMBean(durableID, onParent, this);
		} catch (InstanceAlreadyExistsException e) {
			// A duplicate bean name is reported to the client as a resource allocation failure.
			throw new ResourceAllocationException("durable consumer "+durableID+" is already exists");
		}
	}

	public void unregisterMBean() {
		if (resource != null) {
			resource.destroyMBean();
		}
		// Nulling the field makes a repeated unregister do nothing.
		resource = null;
	}
	
	public void unsubscribe() throws JMSException {
		// Both checks run before any state changes; checkConsumer throws while a consumer is
		// active.
		checkTransaction();
		checkConsumer();

		msgQueue.acknowledgeAll();

		manager.removeSubscriber(entityID);
		shutdown();
	}

	public List getMessageInfo(String selector) throws JMSException {

		// The selector is parsed once, and each queued message is then tested against it.
		MessageCheck mcheck = new MessageCheck(selector);
		List result = new ArrayList();
		
		List eMsgs = msgQueue.getQueue();
		Iterator iter = eMsgs.iterator();

		while (iter.hasNext()) {
			ServerMessage msg = (ServerMessage)iter.next();
			if (mcheck.isSelectedMessage(msg))
				result.add(MessageInfo.createMessageInfo(msg));
		}

		return result;
	}

	public int removeAllMessage() {
		return msgQueue.clearAll();
	}

	public void removeMessage(String messageID) throws JMSException {
		MessageID mid = MessageID.parseMessageID(messageID);
		// parseMessageID handles the text form; a null removal result means no queued message had
		// that ID, and that is reported as an error.
		Object msg = msgQueue.removeMessage(mid);

		if (msg == null)
			throw new JMSException("not existing message "+mid);
	}
	
	public String getDigest() {
		return subscriberName;
	}

	private void checkConsumer() throws JMSException {
		if (isActive())
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4167);
	}

	String createName() {
		StringBuffer buf = new StringBuffer(96);
		// For example, a non-cluster subscription with reference 5, destination T, client c1, name
		// d, noLocal on connection 7 and no consumer gives "DTSM[5:T:c1-d:NC7][---]".
		buf.append(cluster ? "CDTSM[" : "DTSM[")
			.append(entityID.getReferenceID()).append(':')
			.append(destination).append(':');
		buf.append(clientID).append('-').append(durableName)
			.append(noLocal ? ":NC" + connectionID : "")
			.append(']');

		buf.append('[')
			.append(consumer == null ? "---" : consumer.toString())
			.append(']');
		return buf.toString();
	}
}
