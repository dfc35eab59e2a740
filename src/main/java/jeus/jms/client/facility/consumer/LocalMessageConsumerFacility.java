package jeus.jms.client.facility.consumer;

import jeus.jms.common.message.ClientMessage;

/**
 * A consumer on a temporary destination of its own connection, served in-process. The
 * destination's manager offers each message to it and hands it over only if it is acceptable.
 */
public interface LocalMessageConsumerFacility extends MessageConsumerFacility {
	public boolean isAcceptable(ClientMessage message);
}
