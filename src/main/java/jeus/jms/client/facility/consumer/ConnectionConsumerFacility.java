package jeus.jms.client.facility.consumer;

import javax.jms.ConnectionConsumer;

import jeus.jms.client.facility.SessionRegistable;

/**
 * A connection consumer. The server sessions it hands messages to enlist with it while they work
 * for it and delist afterwards.
 */
public interface ConnectionConsumerFacility extends ConsumerFacility, ConnectionConsumer, SessionRegistable {
}
