package jeus.jms.server.manager;

/**
 * Package-private holder whose fields are read and written directly, with no synchronization.
 */
class ClientIDInfo {

	/**
	 * The client id
	 */
	String clientID;

	boolean isActive;
}
