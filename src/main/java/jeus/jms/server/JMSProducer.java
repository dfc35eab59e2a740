/*
 * Server-side producer bound to one session. Each message either goes to its local destination
 * manager or is routed: to the client when the destination is temporary, or to another broker.
 * Transacted work is enlisted in the session instead of being applied at once. A failed admin
 * packet gets a reply carrying the exception. A failed data message goes to failedMessage, which
 * also marks a transacted session's transaction failed. The constructor registers the MBean, so
 * the producer's stats sit in the session's from creation until destroyMBean.
 */
package jeus.jms.server;

import javax.jms.JMSException;

import jeus.jms.common.destination.DestinationIdentity;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.server.manager.ClusterManager;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DestinationUtil;
import jeus.jms.server.message.ServerMessage;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.util.logging.JeusLevel;

public class JMSProducer extends AbstractProducer {

	private final JMSSession session;

	JMSProducer(JMSSession session, String destinationName, long shiftedID,
			int producerID) throws JMSException {
		super(destinationName, shiftedID, producerID);
		this.session = session;

		// For example, session "S1" and producer 3 give "S1.P3".
		producerName = new StringBuffer().append(session).append(".P").append(
				producerID).toString();

		// This must come after the session is assigned, because the override below adds the stats
		// to the session.
		registerMBean();
	}
	public void handleException(MessageContainer packet, JMSException ex) {
		// Admin packets are answered with an admin reply holding the exception. Any other packet
		// is treated as a ServerMessage and goes through the failed-message path.
		if (packet.isAdminMessage()) {
			sendFailure(packet, ex);
		} else {
			failedMessage((ServerMessage) packet, ex);
		}
	}
	
	void deliverDestination(ServerMessage message) throws JMSException {
		DestinationIdentity identity = message.getDestination();
		// The manager is looked up from the message's own destination identity.
		DestinationManager manager = DestinationUtil.getDestinationManager(identity);

		if (message.isTransacted()) {
			session.enlistProducer(message, manager);
		} else {
			manager.produce(message);
		}

		// Reached in both branches, once the message is enlisted or produced. If either step
		// throws, it is skipped.
		succeededMessage(message);
	}

	void clientRouting(ServerMessage message) throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(
					" ---- [JMSProducer/clientRouting] ").append(message)
					.toString());
		}
		prepareClientRouting(message);
		
		// A transacted message bound for the client is enlisted as a temporary producer and
		// acknowledged now. A non-transacted one is sent as a routing request through the session.
		if (message.isTransacted()) {
			session.enlistTemporaryProducer(message);
			acknowledge(message.getMetaHeader(), message.getMessageID());
		} else {
			session.sendRoutingRequest(this, message);
		}
	}

	void serverRouting(ServerMessage message) throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(
					" ---- [JMSProducer/serverRouting] ").append(message)
					.toString());
		}
		prepareServerRouting(message);
		session.sendRoutingRequest(this, message);
		if (message.isTransacted()) {
		}
	}

	void checkMessageRouting(ServerMessage message) throws JMSException {
		DestinationIdentity identity = message.getDestination();
		// Client routing applies exactly when the destination is temporary.
		message.setClientRouting(identity.isTemporary());

		String brokerName = identity.getBrokerName();
		// Server routing is set unless the broker name is empty or equals the local broker name.
		// For example, "" gives false and a different broker's name gives true.
		message.setServerRouting(!"".equals(brokerName) && !ClusterManager.LOCAL_BROKER_NAME.equals(brokerName));
	}

	void failedMessage(ServerMessage message, JMSException ex) {
		// The session's transaction is marked failed before the base class handles the message.
		if (message.isTransacted()) {
			session.failedTransaction();
		}
		super.failedMessage(message, ex);
	}	

	void registerMBean() throws JMSException {
		super.registerMBean();

		session.addJMSProducerStats(stats);
	}

	void destroyMBean() {
		super.destroyMBean();
		session.removeJMSProducerStats(stats);
	}
	
	void stopProducer(AdminMessage message) {
		// A reply goes out only when the admin message was a request.
		if (message.isRequestMessage()) sendReplyMessage(message);		
	}
	
	void closeProducer(AdminMessage message) {
		// The producer is shut down and removed from the session before any reply is sent.
		shutdown();
		session.removeProducer(producerID);

		if (message.isRequestMessage()) sendReplyMessage(message);
	}	

	void increateMessageCounter() {
		super.increateMessageCounter();
		
		// Every counted message is also counted by the session.
		session.increaseMessage();
	}	

	void sendReplyMessage(AdminMessage message) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(
					" ---- [JMSProducer/sendReplyMessage] ").append(
					message).toString());
		}

		// Clearing the request flag sends the message back as a reply.
		message.setRequestFlag(false);
		session.sendMessage(message);
	}

	J2EEManagedObject getParentMBeanObject() {
		return session.getMBeanObject();
	}

	private void sendFailure(MessageContainer message,
			JMSException exception) {
		// The reply is built from the failing packet's meta header.
		AdminMessage reply = MessageUtil.createAdminMessage(message.getMetaHeader());
		reply.setException(exception);
		sendReplyMessage(reply);
	}	
}
