/*
 * Lets topic consumers report whether their subscription is durable.
 */
package jeus.jms.server.jms;

public interface TopicConsumable {
	public boolean isDurableSubscriber();
}
