/*
 * Combines ConsumerFacility with the JMS MessageConsumer and adds calls to recover, acknowledge or
 * clear consumed messages.
 */
package jeus.jms.client.facility.consumer;

import javax.jms.MessageConsumer;

public interface MessageConsumerFacility extends ConsumerFacility,
                                                 MessageConsumer {
    public void recoverConsumed();
    public void acknowledgeConsumed(boolean transacted);
    public void clearConsumed(boolean transacted);
}
