package jeus.ejb.client;

/**
 * Home of the business objects of one session bean, bound in JNDI. Local callers get the
 * server-side home itself, remote callers a RemoteBusinessHomeClientHandler that forwards each
 * call to it.
 */
public interface BusinessHome {
	/** Creates a business object and returns its client proxy for the named business interface. */
	Object create(String interfaceName);

	/** Finds the stateful session object with the given session id (used on failover). */
	Object findByInstanceKey(String interfaceName, String sessionID);

	/** Checks that the bean can serve calls; throws when it cannot. */
	void ping();
}
