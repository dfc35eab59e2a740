/*
 * Server-side consumer bound to one client session. It sends dispatched messages out through that
 * session, and it either hands acknowledgements to the session's transaction or acknowledges them
 * at once. Its statistics and lifecycle are mirrored into the same session. destroyMBean removes
 * the stats object that registerMBean added, so it expects registerMBean to have run first.
 */
package jeus.jms.server;

import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;

import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.mbean.JMSConsumerResource;
import jeus.util.logging.JeusLevel;

public class JMSMessageConsumer extends JMSConsumer {

	private final JMSSession session;

	public JMSMessageConsumer(SubscriptionManager manager,
			JMSSession session, long peerShiftedID, int consumerID) {
		super(manager, peerShiftedID, consumerID);
		this.session = session;

		// The session's string form plus ".C" plus the id: a session printing as "S1" and consumer
		// 7 give "S1.C7". registerMBean uses this as the MBean name.
		consumerName = new StringBuffer().append(session).append(".C").append(
				consumerID).toString();
	}

	public void handleException(
			MessageContainer packet, JMSException jmsException) {
		super.handleException(packet, jmsException);
		// After the base handling, the packet is read as an admin message. Only for operations 50
		// and 66 with the boolean flag set is the session's transaction marked failed.
		checkTransacted((AdminMessage) packet);
	}

	private void checkTransacted(AdminMessage adminMessage) {
		switch (adminMessage.getOperationID()) {
		case 50:
		case 66:
			boolean transacted = adminMessage.getBooleanFlag();
			if (transacted)
				session.failedTransaction();
			break;
		default:
		}
	}

	void handleAcknowlege(boolean transacted, MessageID messageID) throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(
					" ------ [JMSConsumer/handleAcknowlege] ")
					.append((transacted) ? "Transacted " : "")
					.append("ack : ").append(messageID).toString());
		}
		
		// A transacted acknowledgement goes to the session together with this consumer's
		// subscription manager, rather than being acknowledged at once.
		if (transacted) {
			session.enlistConsumer(messageID, manager);
		} else {
			acknowledge(messageID);
		}
	}
	

	public void closeConsumer() {
		// The consumer is shut down before the session drops it by id.
		shutdown();
		session.removeConsumer(consumerID);
	}

	void registerMBean() throws JMSException {
		try {
			mbean = JMSConsumerResource.createMBean(consumerName, session.getMBeanObject(), this);
		} catch (InstanceAlreadyExistsException e) {
			// A name already registered as an MBean surfaces as a ResourceAllocationException.
			throw new ResourceAllocationException(new StringBuffer().append(
					"exception occurred creating mbean for ").append(this)
					.toString());
		}

		stats = mbean.getInitialStats();
		// The session collects every consumer's stats, so destroyMBean must remove the same
		// object.
		session.addJMSConsumerStats(stats);
	}
	

	void destroyMBean() {
		super.destroyMBean();
		session.removeJMSConsumerStats(stats);
	}
	
	void sendData(MessageContainer message) {
		// Target and consumer ids are stamped on the message before the session sends it.
		message.setTargetID((byte) 31);
		message.setConsumerID(consumerID);

		session.sendMessage(message);				
	}	
}
