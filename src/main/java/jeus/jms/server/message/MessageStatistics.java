package jeus.jms.server.message;

/**
 * Receives the events of the messages of a destination or subscription, to keep its statistics.
 */
public interface MessageStatistics {
	public void messageArrived(ServerMessage message);

	public void messageExpired(ServerMessage message);

	public void messageDispatched(ServerMessage message);

	public void messageDelivered(ServerMessage message);

	public void messageFailed(ServerMessage message);
}
