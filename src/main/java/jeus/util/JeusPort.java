package jeus.util;

/**
 * The ports of a node, all derived from its base port (jeus.baseport, 9736 by default):
 * JNDI and the TM range start at the base, the security port is base + 6, the remote security
 * port base + 7, the session server base + 9, the node controller the base itself. Engine containers sit from base + 15 on.
 * setBasePort moves them all.
 */
public class JeusPort {
	public static final int DEFAULT_BASE_PORT = 9736;

	/** The offset of the security service from the base port. */
	public static final int Security_ID = 6;

	public static int JeusBase;
	public static int JeusBaseSSL;
	public static int JNDI;
	public static int TMBase;
	public static int Beacon;
	public static int ClassFTP;
	public static int SystemEngine;
	public static int JMS;
	public static int Security;
	public static int RemoteSecurity;
	public static int SessionServer;

	/** The node controller answers on the node's one port (OnePortServer) unless jeus.nodecontroller.port names another. */
	public static int NodeController;

	static {
		setBasePort(JeusBootstrapPropertyValues.getIntSystemProperty("jeus.baseport", DEFAULT_BASE_PORT));
	}

	public static synchronized void setBasePort(int basePort) {
		JeusBase = basePort;
		JNDI = basePort;
		TMBase = basePort;
		Beacon = basePort + 1;
		ClassFTP = basePort + 2;
		SystemEngine = basePort + 3;
		JeusBaseSSL = basePort + 4;
		JMS = basePort + 5;
		Security = basePort + Security_ID;
		RemoteSecurity = basePort + 7;
		SessionServer = basePort + 9;
		NodeController = JeusBootstrapPropertyValues.getIntSystemProperty("jeus.nodecontroller.port", basePort);
	}
}
