package jeus.jms.client.facility.consumer;

import jeus.jms.client.facility.ClientFacility;

/**
 * A consumer registered with its connection under its consumer ID, so that the messages the
 * server addresses to that ID reach it.
 */
public interface ConsumerFacility extends ClientFacility {
}
