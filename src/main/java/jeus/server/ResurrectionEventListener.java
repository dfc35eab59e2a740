package jeus.server;

/**
 * Told when a node of the cluster that had failed comes back (see JeusServer.resurrectEventListeners).
 */
public interface ResurrectionEventListener {
	void resurrectionEventOccurred(String nodeName);
}
