package jeus.util;

/**
 * The ports of a node, all derived from its base port (jeus.baseport, 9736 by default):
 * JNDI and the TM range start at the base, the security port is base + 6, the remote security
 * port base + 7, the session server base + 9. Engine containers sit from base + 15 on.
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

	/** The node controller is one process per machine, so its port does not follow the base. */
	public static int NodeController =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.nodecontroller.port", 7730);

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
	}
}
