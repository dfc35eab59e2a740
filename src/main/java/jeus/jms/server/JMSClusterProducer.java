/*
 * Turns packets received from a cluster entry into server-side produce calls. Packets enter
 * through the inherited handling in handleMessage, and any JMSException it raises is turned into
 * an outcome here. Admin packets get an admin reply carrying the exception, sent back through the
 * entry. Other packets are reported as failed messages. Delivery hands the message to the manager
 * of its own destination, while both routing paths prepare the message and pass it to the entry
 * with this producer as the handler.
 */
package jeus.jms.server;

import javax.jms.JMSException;

import jeus.jms.common.destination.DestinationIdentity;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DestinationUtil;
import jeus.jms.server.message.ServerMessage;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.util.logging.JeusLevel;

public class JMSClusterProducer extends AbstractProducer {
	
	/**
	Related JMSClusterEntry.
	*/
	protected JMSClusterEntry entry;
	
	/**
	 * The producer name is assigned before registerMBean runs; an entry named E1 with connectionID
	 * 7 gives the name E1.P7. The third argument passed to the parent constructor is fixed at -1.
	 */
	public JMSClusterProducer(String destName, JMSClusterEntry entry, long connectionID) throws JMSException {
		super(destName, connectionID, -1);
		this.entry = entry;
		producerName = entry.getEntryName()
			+".P"+connectionID;
		registerMBean();
	}
	
	/**
	 * Catches every JMSException from the inherited handling and routes it to handleException, so
	 * the caller never sees the failure.
	 */
	public void handleMessage(MessageContainer packet) {
		try {
			super.handleMessage(packet);
		} catch (JMSException e) {
			handleException(packet, e);
		}
	}
	
	/**
	 * Admin packets get a fresh admin message built from their meta header, carrying the
	 * exception, so the peer receives an error reply. Any other packet is cast to ServerMessage
	 * and reported through failedMessage.
	 */
	public void handleException(MessageContainer packet, JMSException exception) {
		if (packet.isAdminMessage()) {
			AdminMessage reply = MessageUtil.createAdminMessage(packet.getMetaHeader());
			reply.setException(exception);
			sendReplyMessage(reply);
		} else {
			failedMessage((ServerMessage)packet, exception);
		}
	}
	
	/**
	 * The message is marked for local consumption before it is produced. succeededMessage runs
	 * only after produce returns, so a JMSException from the destination manager skips it and
	 * propagates.
	 */
	void deliverDestination(ServerMessage message) throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [JMSClusterProducer/deliverDestination] "+message);	
		}
		message.setLocalConsume(true);		
		DestinationIdentity destination = message.getDestination();
		DestinationManager manager = DestinationUtil.getDestinationManager(destination);		
		manager.produce(message);
		succeededMessage(message);
	}
	
	/**
	 * Differs from serverRouting only in the preparation step; both hand the message to the entry
	 * with this producer as the handler.
	 */
	void clientRouting(ServerMessage message) throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [JMSClusterProducer/serverRouting] "+message);	
		}
		prepareClientRouting(message);	
		entry.handleRoutingRequest(this, message);
	}
	
	void serverRouting(ServerMessage message) throws JMSException {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [JMSClusterProducer/serverRouting] "+message);	
		}
		prepareServerRouting(message);
		entry.handleRoutingRequest(this, message);
	}
	
	/**
	 * The target ID is stamped on the reply just before it leaves through the entry, so every
	 * reply sent from here carries it.
	 */
	void sendReplyMessage(AdminMessage reply) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [JMSClusterProducer/sendReplyMessage] "+reply);
		}
		reply.setTargetID((byte) 3);				
		entry.sendReplyMessage(reply);
	}
	
	void stopProducer(AdminMessage message) {}
	
	/**
	 * The admin message is ignored; closing only shuts the producer down.
	 */
	void closeProducer(AdminMessage message) {
		shutdown();
	}
	
	/**
	 * The entry's MBean object is used as this producer's parent MBean.
	 */
	J2EEManagedObject getParentMBeanObject() {
		return entry.getMBeanObject();
	}
}
