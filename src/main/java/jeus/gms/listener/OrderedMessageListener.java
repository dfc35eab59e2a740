package jeus.gms.listener;

/**
 * Is given the messages sent to its component, in the order each member sent them.
 */
public interface OrderedMessageListener extends GMSListener {

	void processMessage(MessageNotification notification);
}
